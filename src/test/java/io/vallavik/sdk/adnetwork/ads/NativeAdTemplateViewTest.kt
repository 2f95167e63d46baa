/*
 * Builds native template views in a Robolectric activity. It checks which child views each
 * template inflates, that a loaded ad fills the text views and routes clicks, and that a failed
 * load shows the error view instead of the content.
 */
package io.vallavik.sdk.adnetwork.ads

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import io.vallavik.sdk.NATIVE_UNIT
import io.vallavik.sdk.R
import io.vallavik.sdk.await
import io.vallavik.sdk.server
import io.vallavik.sdk.setUp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdTemplateViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun view(template: String) =
        NativeAdTemplateView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.template, template).build())

    /**
     * Uses the medium template because it has the icon, CTA and main image, so every field has a
     * view.
     */
    private fun loaded(unit: Int) = view("medium").also {
        setUp()
        NativeAdLoader(activity, unit).loadAd(AdRequest(), it)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun eachTemplateHasItsViews() {
        val found = { view: View -> listOf(R.id.ant_icon, R.id.ant_cta, R.id.ant_main_image).map { view.findViewById<View>(it) != null } }
        // The default template, built without attributes, has an icon and a CTA but no main image;
        // article has only the main image.
        assertEquals(listOf(true, true, false), found(NativeAdTemplateView(activity)))
        assertEquals(listOf(true, true, true), found(view("medium")))
        assertEquals(listOf(false, false, true), found(view("article")))
    }

    @Test
    fun theAdIsShownAndItsClicksHandled() {
        val view = loaded(NATIVE_UNIT)
        // The ad binds asynchronously, so the test waits for the title before reading the texts.
        await { view.text(R.id.ant_title).isNotEmpty() }
        assertEquals(listOf("Title", "Text", "Sponsor", "Install"),
            listOf(R.id.ant_title, R.id.ant_description, R.id.ant_sponsor, R.id.ant_cta).map { view.text(it) })

        val clicked = mutableListOf<Uri>()
        view.setOnAdClickListener { _, uri -> clicked.add(uri) }
        // While a listener is set, the click goes only to it and no activity starts.
        view.findViewById<View>(R.id.ant_layout_container).performClick()
        view.setOnAdClickListener(null)
        // With the listener cleared, the click opens an ACTION_VIEW intent for the link url; only
        // one activity is started in total.
        view.findViewById<View>(R.id.ant_layout_container).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(listOf("https://example.com/app", Intent.ACTION_VIEW, "https://example.com/app", null),
            listOf(clicked.single().toString(), intent.action, intent.dataString, shadowOf(activity).nextStartedActivity))
        // Both clicks hit the click tracker, with or without a listener, so the test waits for at
        // least two hits.
        await { server.trackerHits.count { it.startsWith("/track/click") } >= 2 }
    }

    @Test
    fun aFailedLoadShowsTheErrorView() {
        // The stub has no native ad for unit 99, so the load fails.
        val view = loaded(99)
        await { view.findViewById<View>(R.id.ant_container).visibility == View.GONE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ant_error).visibility)
    }
}
