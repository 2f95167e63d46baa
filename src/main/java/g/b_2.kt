/*
 * Turns each public call into one payload. The payload is stamped with the current userId and
 * anonymousId, a snapshot of the context, a time and a fresh message id. send hands that same
 * payload to every enabled plugin, in the order the factories were given. identify stores the
 * merged traits in both the cache and the context, so every later payload carries the new userId.
 */
package g

import android.content.Context
import e.e_2 as AnalyticsContext
import f.c_2 as Plugin
import io.vallavik.sdk.analytics.Options
import io.vallavik.sdk.analytics.Traits
import io.vallavik.sdk.internal.Properties
import java.io.Flushable
import java.time.Instant
import java.util.UUID

/**
 * Builds one payload per call for each plugin that the call's options, else [defaultOptions], enable.
 */
class b_2(
    val context: Context,
    val writeKey: String,
    val batchEndpoint: String,
    tag: String,
    factories: List<Plugin.Factory>,
    val analyticsContext: AnalyticsContext,
    logging: Boolean,
    private val defaultOptions: Options,
    val flushables: List<Flushable>,
    parameters: Map<String, Any>,
    private val traitsCache: Traits.Cache,
) {

    /**
     * Built during construction with this passed to each factory, so factories can read the
     * constructor properties. If two factories share a key, the last one's plugin is kept.
     */
    val plugins: Map<String, Plugin> = factories.associate { it.key to it.create(this) }

    fun track(event: String, properties: Properties?, options: Options?) =
        send(options, mapOf("type" to "track", "event" to event, "properties" to properties)) { track(it) }

    fun identify(userId: String, traits: Traits?, options: Options?) {
        // Starts from the cached traits, which must already be set, and merges the new traits over
        // them.
        val stored = traitsCache.get()!!
        traits?.let { stored.putAll(it) }
        stored["userId"] = userId
        traitsCache.set(stored)
        analyticsContext.putValue("traits", stored)
        send(options, mapOf("type" to "identify", "traits" to stored)) { identify(it) }
    }

    /**
     * Passes null options, so screens always follow defaultOptions.
     */
    fun screen(name: String, properties: Properties?) =
        send(null, mapOf("type" to "screen", "name" to name, "properties" to properties)) { screen(it) }

    private fun send(options: Options?, fields: Map<String, Any?>, deliver: Plugin.(Map<String, Any?>) -> Unit) {
        val traits = analyticsContext["traits"] as Traits
        val payload = fields + mapOf(
            "userId" to traits.userId,
            "anonymousId" to traits.anonymousId,
            "context" to HashMap(analyticsContext),
            "timestamp" to Instant.now().toString(),
            "messageId" to UUID.randomUUID().toString(),
        )
        val integrations = (options ?: defaultOptions).integrations()
        for ((key, plugin) in plugins) {
            // Only an explicit false disables a plugin. For example, {"vallavik.io": false} skips
            // the batch plugin, while {} or any non-false value sends to all.
            if (integrations[key] != false) {
                plugin.deliver(payload)
            }
        }
    }
}
