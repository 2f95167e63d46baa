/*
 * Keeps per-plugin switches in insertion order; integrations() returns a copy, so callers can't
 * change the stored switches.
 */
package io.vallavik.sdk.analytics

import androidx.annotation.Keep

/** A plugin whose key is set to false is left out. */
@Keep
class Options {

    private val integrations = LinkedHashMap<String, Any>()

    fun integrations(): Map<String, Any> = LinkedHashMap(integrations)

    /**
     * Returns this so that several switches can be chained.
     */
    fun setIntegration(key: String, enabled: Boolean): Options {
        integrations[key] = enabled
        return this
    }
}
