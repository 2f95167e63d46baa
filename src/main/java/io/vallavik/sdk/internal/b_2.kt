/*
 * getInstance gives one instance per process and ignores its Context. The constructor schedules a
 * flush every five seconds right away, but nothing is sent until start creates the batch
 * Integration. A record call made before start is dropped. start sets the context before the
 * volatile batch, so any thread that sees batch set also sees the context.
 */
package io.vallavik.sdk.internal

import android.content.Context
import e.b_2 as Integration
import e.e_2 as AnalyticsContext
import h.f_2 as SingletonHolder
import io.vallavik.sdk.adnetwork.ads.AdTrackerType
import java.time.Instant
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Once started, records ad events and sends them in a batch every [INTERVAL_SECONDS] s. */
class b_2 private constructor() {

    @Volatile
    private var batch: Integration? = null
    private lateinit var analyticsContext: AnalyticsContext

    init {
        Executors.newSingleThreadScheduledExecutor()
            .scheduleWithFixedDelay({ batch?.flush() }, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS)
    }

    fun start(writeKey: String, batchEndpoint: String, analyticsContext: AnalyticsContext) {
        this.analyticsContext = analyticsContext
        batch = Integration(writeKey, batchEndpoint)
    }

    fun record(type: AdTrackerType, requestId: String?) {
        // Puts in the context map itself, so a batch sends the context as it stands when the batch
        // is serialized.
        batch?.track(mapOf("type" to "adEvent", "event" to type.name, "requestId" to requestId,
            "context" to analyticsContext, "timestamp" to Instant.now().toString()))
    }

    companion object : SingletonHolder<b_2, Context>({ b_2() }) {
        private const val INTERVAL_SECONDS = 5L
    }
}
