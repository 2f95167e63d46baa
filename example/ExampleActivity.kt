/*
 * Demonstrates each public SDK call from one screen. onCreate builds a Configuration from the
 * "server" extra. A worker thread then runs setup, maps each inventory type to its unit id, sends
 * track, identify and screen, and flushes them. It then hands the video and native unit ids to
 * showAds on the main thread. showAds loads both ads, and three seconds later it prints what each
 * view shows, clicks the native ad and sets shown, which the Robolectric run polls.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import b.AdType
import io.vallavik.sdk.R
import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.adnetwork.ads.*
import io.vallavik.sdk.analytics.Traits
import io.vallavik.sdk.internal.Configuration
import io.vallavik.sdk.internal.Properties
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

/** An app's screen: every public call of the SDK, against the server in its "server" extra. */
class ExampleActivity : Activity(), VideoAdListener {

    /**
     * Set on the main thread only after the delayed checks have run; ExampleRun waits for it to
     * turn true.
     */
    var shown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "server" extra must be present, otherwise the !! throws before anything is set up.
        val configuration = Configuration("key", Configuration.Environment(intent.getStringExtra("server")!!))
        // setup is awaited with runBlocking and the later calls block too, so they run on this
        // thread and not on the main one.
        thread {
            println("setup: " + runBlocking { Vallavik.setup(this@ExampleActivity, configuration) })
            // associate keeps the last id per type, so if two inventories share a type, the later
            // one wins.
            val units = Vallavik.with(this).getAdNetworkInventories().associate { it.type to it.id }
            println("inventories: $units")
            Vallavik.track(this, "Opened", Properties().apply { put("from", "launcher") })
            Vallavik.identify(this, "user-1", Traits().apply { put("plan", "free") })
            Vallavik.screen(this, "Example")
            Vallavik.performFlush(this)
            println("track, identify, screen, performFlush: sent")
            // The views must be built on the main thread; the !! throws if the container lists no
            // VIDEO or NATIVE inventory.
            runOnUiThread { showAds(units[AdType.VIDEO]!!, units[AdType.NATIVE]!!) }
        }
    }

    private fun showAds(videoUnit: Int, nativeUnit: Int) {
        VideoAdLoader.Builder(this, videoUnit, AdSize.VIDEO).build().also { it.listener = this }.loadAd(AdRequest())
        val video = VideoAdView(this, null).apply { unitId = videoUnit; videoAdListener = this@ExampleActivity }
        val native = NativeAdTemplateView(this)
        native.setOnAdClickListener { _, uri -> println("native ad clicked: $uri").let { true } }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(video); addView(native) })
        video.loadAd(AdRequest())
        NativeAdLoader(this, nativeUnit).loadAd(AdRequest(), native)
        // The three-second delay gives both loads time to answer before the views are inspected
        // and the native ad is clicked.
        native.postDelayed({
            println("video view shows a ${video.getChildAt(0)?.javaClass?.simpleName}")
            println("native view shows: " + listOf(R.id.ant_title, R.id.ant_description, R.id.ant_sponsor, R.id.ant_cta)
                .map { native.findViewById<TextView>(it).text })
            native.findViewById<View>(R.id.ant_layout_container).performClick()
            shown = true
        }, 3000)
    }

    override fun onVideoAdLoaded(unitId: Int, markupUrl: String) = println("video ad $unitId loaded: $markupUrl")

    override fun onVideoAdFailedToLoad(unitId: Int, message: String) = println("video ad $unitId failed: $message")
}
