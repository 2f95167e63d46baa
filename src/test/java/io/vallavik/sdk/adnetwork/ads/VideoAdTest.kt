/*
 * Robolectric tests of the video ad loader and view: listener callbacks are appended to results as
 * strings, await polls until the expected count arrives, and assertions then compare the strings.
 * The cases are a known and an unknown unit, a failed VAST fetch followed by two loads with
 * playback and tracking, and a missing unit id.
 */
package io.vallavik.sdk.adnetwork.ads

import android.app.Activity
import b.VastVideoView
import io.vallavik.sdk.VIDEO_UNIT
import io.vallavik.sdk.await
import io.vallavik.sdk.server
import io.vallavik.sdk.setUp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VideoAdTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Expected success string, where the markup URL is the server's /vast path for this unit.
     */
    private val loaded = "loaded $VIDEO_UNIT ${server.url}/vast/$VIDEO_UNIT"
    private val results = mutableListOf<String>()
    private val listener = object : VideoAdListener {
        override fun onVideoAdLoaded(unitId: Int, markupUrl: String) = results.plusAssign("loaded $unitId $markupUrl")

        override fun onVideoAdFailedToLoad(unitId: Int, message: String) = results.plusAssign("failed $unitId $message")
    }

    @Test
    fun loaderReportsTheMarkupUrlOrTheFailure() {
        setUp()
        for (unit in listOf(VIDEO_UNIT, 99)) {
            VideoAdLoader.Builder(activity, unit, AdSize.VIDEO).build().also { it.listener = listener }.loadAd(AdRequest())
        }
        await { results.size == 2 }
        // Compared as sets because the two loads may finish in either order.
        assertEquals(setOf(loaded, "failed 99 Load Ad failed: HTTP 404 from ${server.url}/ad"), results.toSet())
    }

    @Test
    fun viewPlaysTheVastMediaAndTracksTheViewing() {
        setUp()
        // An empty media entry makes the VAST fetch for unit 3 return 404.
        server.videoUnits[3] = ""
        val view = VideoAdView(activity, null).apply { unitId = 3; videoAdListener = listener }
        view.loadAd(AdRequest())
        await { results.isNotEmpty() }
        view.unitId = VIDEO_UNIT
        // Two loads give two loaded callbacks, yet only one child view is expected below.
        repeat(2) { view.loadAd(AdRequest()) }

        await { results.size == 3 }
        val video = shadowOf(view.getChildAt(0) as VastVideoView)
        assertEquals(listOf("failed 3 Load Ad failed: HTTP 404 from ${server.url}/vast/3", loaded, loaded, 1,
            server.videoUnits[VIDEO_UNIT], ShadowVideoView.START),
            results + view.childCount + video.videoURIString + video.currentVideoState)
        await { server.trackerHits.count { it.startsWith("/track/viewable/$VIDEO_UNIT") } == 2 }
        // Exactly two viewable hits in all, so the failed unit 3 never tracked viewing.
        assertEquals(2, server.trackerHits.count { it.startsWith("/track/viewable/") })
        val requestId = server.trackerHits.last().substringAfter("requestId=")
        // The requestId of the last hit must show up in an event of some received batch.
        await { server.batches.any { it["batch"].asJsonArray.any { event -> event.toString().contains(requestId) } } }
    }

    @Test
    fun viewWithoutUnitIdReportsMinusOne() {
        VideoAdView(activity, null).apply { videoAdListener = listener }.loadAd(AdRequest())
        // Checked without await, so the failure must arrive before loadAd returns.
        assertEquals(listOf("failed -1 Load Ad failed: missing Ad unit ID"), results)
    }
}
