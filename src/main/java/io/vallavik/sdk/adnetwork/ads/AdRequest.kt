/*
 * Has no fields; each loadAd call is given one.
 */
package io.vallavik.sdk.adnetwork.ads

import androidx.annotation.Keep

@Keep
class AdRequest
