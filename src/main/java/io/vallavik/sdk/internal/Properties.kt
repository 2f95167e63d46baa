/*
 * An ordered map of event or screen properties, sent as the payload's "properties".
 */
package io.vallavik.sdk.internal

import androidx.annotation.Keep

@Keep
class Properties : LinkedHashMap<String, Any?>()
