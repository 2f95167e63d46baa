/*
 * Collects track, identify and screen payloads in a list guarded by the list's own lock. flush
 * swaps the whole list out under that lock, so payloads added meanwhile go into the next batch.
 * The send runs on one thread shared by every instance, so batches leave one at a time in flush
 * order. If a send fails, it is logged and its payloads are not queued again.
 */
package e

import f.c_2 as Plugin
import g.b_2 as Analytics
import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.internal.Http
import java.io.IOException
import java.time.Instant
import java.util.concurrent.Executors

/**
 * The "vallavik.io" plugin: queues each payload; [flush] sends the queue as one batch, with the
 * write key, to the batch endpoint, off the caller's thread.
 */
class b_2(private val writeKey: String, private val batchEndpoint: String) : Plugin() {

    private val queue = mutableListOf<Map<String, Any?>>()

    override fun track(payload: Map<String, Any?>) = enqueue(payload)

    override fun identify(payload: Map<String, Any?>) = enqueue(payload)

    override fun screen(payload: Map<String, Any?>) = enqueue(payload)

    private fun enqueue(payload: Map<String, Any?>) {
        synchronized(queue) { queue.add(payload) }
    }

    override fun flush() {
        val batch = synchronized(queue) { queue.toList().also { queue.clear() } }
        // An empty queue makes no request, so periodic flushes with no events cost nothing.
        if (batch.isEmpty()) return
        sender.execute {
            try {
                Http.request(batchEndpoint, mapOf("writeKey" to writeKey, "batch" to batch,
                    "sentAt" to Instant.now().toString()))
            } catch (exception: IOException) {
                Vallavik.error(exception, "Integration: couldn't send %d payloads", batch.size)
            }
        }
    }

    companion object {
        private val sender = Executors.newSingleThreadExecutor()

        /**
         * This key is the one Options.setIntegration must name to switch this plugin off.
         */
        val FACTORY: Plugin.Factory = object : Plugin.Factory("vallavik.io") {
            override fun create(analytics: Analytics): Plugin = b_2(analytics.writeKey, analytics.batchEndpoint)
        }
    }
}
