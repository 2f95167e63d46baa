/*
 * Runs ad requests, markup fetches and tracker hits on one cached thread pool. respond wraps each
 * result or exception in an AdResponse and posts the callback to the main looper, so callbacks may
 * touch views. loadAd needs setup to have stored a container, because that container's id goes
 * into every ad request. trackEvent records the event for the next analytics batch before it hits
 * the tracker URL.
 */
package io.vallavik.sdk.adnetwork.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import b.AdType
import c.AdResponse
import h.f_2 as SingletonHolder
import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.adnetwork.models.bid.Bid
import io.vallavik.sdk.internal.Http
import io.vallavik.sdk.internal.b_2 as BatchController
import java.io.IOException
import java.util.concurrent.Executors

/** Requests ads and markup off the main thread and answers each callback on it. */
class AdViewController private constructor(private val context: Context) {

    /**
     * Gives each concurrent request its own thread and reuses idle threads.
     */
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Answers the [Bid], or a Failure before setup has loaded a container and on a refusal or error.
     */
    fun loadAd(adUnitID: Int, adSize: AdSize?, adType: AdType, adRequest: AdRequest, callback: (AdResponse) -> Unit) {
        respond(callback) {
            val vallavik = Vallavik.with(context)
            // error throws IllegalStateException, which respond turns into a Failure.
            val container = vallavik.adNetworkContainer ?: error("Vallavik isn't set up")
            val request = mapOf("containerId" to container.containerId, "unitId" to adUnitID,
                "size" to adSize, "type" to adType)
            // POSTs the container id, unit, size and type as JSON, then parses the reply as a Bid;
            // a parse error also ends in a Failure.
            Http.gson.fromJson(Http.request(vallavik.environment.adEndpoint, request), Bid::class.java)
        }
    }

    fun fetchAdMarkup(url: String, callback: (AdResponse) -> Unit) {
        respond(callback) { Http.request(url) }
    }

    fun trackEvent(url: String, requestId: String?, type: AdTrackerType) {
        // Recorded synchronously, before the hit, so the event enters the batch even if the
        // tracker request fails.
        BatchController.getInstance(context).record(type, requestId)
        executor.execute {
            try {
                Http.request(url)
            } catch (exception: IOException) {
                Vallavik.error(exception, "AdViewController: couldn't hit the %s tracker", type.name)
            }
        }
    }

    private fun respond(callback: (AdResponse) -> Unit, work: () -> Any) {
        executor.execute {
            val response = try {
                AdResponse.Success(work())
            } catch (exception: Exception) {
                AdResponse.Failure(exception)
            }
            // Posted on failure too, so every call gets exactly one callback, always on the main
            // thread.
            mainHandler.post { callback(response) }
        }
    }

    companion object : SingletonHolder<AdViewController, Context>(::AdViewController)
}
