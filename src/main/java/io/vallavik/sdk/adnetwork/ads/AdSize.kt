/*
 * The only size, used by video loaders and views; native loads pass null.
 */
package io.vallavik.sdk.adnetwork.ads

import androidx.annotation.Keep

@Keep
enum class AdSize { VIDEO }
