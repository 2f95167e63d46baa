/*
 * Renders a native ad into one of three layouts, chosen by the template styleable attribute, and
 * wires clicks to tracking and URL opening. The constructor inflates the layout and looks up the
 * child views. setNativeAd then posts a delayed task on the main looper. That task binds the ad's
 * text and images, installs the click handler on the outer loading layout, and stops the shimmer.
 * bindView may restart the shimmer when the content container was hidden, but the posted task ends
 * with stopLoading in every case. A caller-supplied click listener can consume a click before the
 * default view intent is started.
 */
package io.vallavik.sdk.adnetwork.ads

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.R
import io.vallavik.sdk.adnetwork.common.LoadingFrameLayout
import io.vallavik.sdk.adnetwork.models.bid.Link

@Keep
class NativeAdTemplateView
@JvmOverloads
constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private lateinit var mainLayout: LoadingFrameLayout
    private lateinit var container: ViewGroup
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var error: TextView

    // These views are nullable, unlike the lateinit ones, so binding skips each one wherever
    // findViewById returned null for the inflated layout.
    private var mainImage: ImageView? = null
    private var icon: ImageView? = null
    private var cta: TextView? = null
    private lateinit var sponsor: TextView

    // The listener returns true when it has handled the click; false, or no listener at all, makes
    // the click handler start an ACTION_VIEW intent itself.
    private var onClickListener: ((view: NativeAdTemplateView, uri: Uri) -> Boolean)? = null

    private val adViewController: AdViewController = AdViewController.getInstance(context)

    private lateinit var template: TemplateView

    init {
        with(context.obtainStyledAttributes(attributeSet, R.styleable.NativeAdTemplateView, 0, 0)) {
            // The integer is used as an ordinal into TemplateView, so 0 (also the value when the
            // attribute is unset) is DEFAULT, 1 is MEDIUM and 2 is ARTICLE; it must stay within
            // 0..2.
            val idx = getInteger(R.styleable.NativeAdTemplateView_template, 0)
            template = TemplateView.values()[idx]
            // The TypedArray must be recycled once its values have been read.
            recycle()
        }
        val layoutId = when (template) {
            TemplateView.MEDIUM -> R.layout.ant_medium_template_view
            TemplateView.ARTICLE -> R.layout.ant_article_template_view
            else -> R.layout.ant_default_template_view
        }
        // Inflates with this view as the parent and attaches the result, so the findViewById calls
        // below search the inflated children.
        inflate(context, layoutId, this)

        mainLayout = findViewById(R.id.ant_layout_container)
        container = findViewById(R.id.ant_container)
        title = findViewById(R.id.ant_title)
        description = findViewById(R.id.ant_description)
        error = findViewById(R.id.ant_error)

        icon = findViewById(R.id.ant_icon)
        cta = findViewById(R.id.ant_cta)
        sponsor = findViewById(R.id.ant_sponsor)
        mainImage = findViewById(R.id.ant_main_image)
    }

    @Keep
    enum class TemplateView {
        DEFAULT,
        MEDIUM,
        ARTICLE,
    }

    // A null ad hides the content and shows the error text. Otherwise, if the container was not
    // visible, it is revealed and the shimmer restarted. Then the text, sponsor line, CTA and
    // images are filled, and their backgrounds are set to transparent.
    private fun bindView(nativeAd: NativeAd?) {
        if (nativeAd == null) {
            container.visibility = View.GONE
            error.visibility = View.VISIBLE
            return
        } else if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
            error.visibility = View.GONE
            startLoading()
        }

        val placeholder = ContextCompat.getColor(context, android.R.color.transparent)
        title.setBackgroundColor(placeholder)
        title.text = nativeAd.title ?: ""
        description.setBackgroundColor(placeholder)
        description.text = nativeAd.description

        sponsor.setBackgroundColor(placeholder)
        // The sponsor line appears only when the ad supplies one; otherwise GONE removes it from
        // the layout.
        nativeAd.sponsored?.let {
            sponsor.text = it
            sponsor.visibility = View.VISIBLE
        } ?: run {
            sponsor.visibility = View.GONE
        }

        cta?.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cta_button))
        cta?.text = nativeAd.ctaDescription ?: ""

        // With no icon URL the icon view is not touched, so it keeps whatever content and
        // background it had from before.
        nativeAd.iconUrl?.let {
            icon?.let { imageView ->
                Glide.with(context)
                    .load(it)
                    .into(imageView)
            }
            icon?.setBackgroundColor(placeholder)
        }

        nativeAd.mainImageUrl?.let {
            // Only MEDIUM resizes the main image: its width is this view's current width minus
            // 16dp, and its height is that width times the ratio. Example: at density 2.0 a 720px
            // view gives 720 - 32 = 688px wide, and the default ratio gives 688 * 0.5625 = 387px
            // high.
            if (template == TemplateView.MEDIUM) {
                val width: Float = width.toFloat()
                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics
                )
                val contentWidth = (width - margin).toInt()
                // Falls back to a 16:9 aspect ratio when no image metadata is available
                val ratio: Float = nativeAd.mainImageMetadata?.run {
                    this.height / this.width
                } ?: 0.5625f
                val height = (contentWidth * ratio).toInt()
                // These params replace whatever layout params the image had from XML.
                mainImage?.layoutParams = LinearLayout.LayoutParams(contentWidth, height)
            }

            mainImage?.let { imageView ->
                Glide.with(context)
                    .load(it)
                    .into(imageView)
            }

            mainImage?.setBackgroundColor(placeholder)
        }
    }

    // Sets the listener on the outer loading layout, replacing any earlier one, so only the latest
    // link is used. On click, the first click tracker, if any, is reported as CLICKED. Then
    // link.url is used if it is valid, or else fallbackURL if that is valid. Exceptions from
    // building the URI or starting the activity are logged and not propagated.
    private fun setupAdClicked(link: Link, requestId: String?) {
        mainLayout.setOnClickListener {
            link.clickTrackers?.firstOrNull()?.let { trackerUrl ->
                adViewController.trackEvent(trackerUrl, requestId, AdTrackerType.CLICKED)
            }
            try {
                val urlString = if (URLUtil.isValidUrl(link.url)) link.url
                else if (link.fallbackURL != null && URLUtil.isValidUrl(link.fallbackURL))
                    link.fallbackURL
                else null
                val uri = Uri.parse(urlString)
                // Here this is the NativeAdTemplateView, not the clicked layout, because the click
                // lambda has no receiver.
                val isHandled = onClickListener?.invoke(this, uri) ?: false
                if (!isHandled) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                }
            } catch (exception: Exception) {
                Vallavik.error(
                    exception,
                    format = "NativeAdTemplateView: Couldn't parse Ad clickTracker link"
                )
            }
        }
    }

    // Reverses startLoading: it stops the shimmer animation, turns off its drawing and invalidates
    // the layout so it redraws without the shimmer.
    private fun stopLoading() {
        mainLayout.stoppedShimmerBecauseVisibility = false
        mainLayout.shimmerDrawable.stopShimmer()
        mainLayout.showShimmer = false
        mainLayout.invalidate()
    }

    private fun startLoading() {
        mainLayout.showShimmer = true
        // The animation starts only when the layout is attached to a window; showShimmer is set
        // either way.
        if (mainLayout.isAttachedToWindow) {
            mainLayout.shimmerDrawable.startShimmer()
        }
        mainLayout.invalidate()
    }

    // Each call posts its own task and earlier ones are not cancelled, so several quick calls each
    // bind in turn once the delay has passed.
    internal fun setNativeAd(nativeAd: NativeAd?) {
        // Binds the ad on the main thread after a 2 second delay
        Handler(Looper.getMainLooper()).postDelayed({
            bindView(nativeAd)

            val requestId = nativeAd?.requestId
            // With no link, no click handler is installed, and a handler from an earlier bind
            // stays in place.
            nativeAd?.link?.let { link ->
                setupAdClicked(link, requestId)
            }

            stopLoading()
        }, 2000)
    }

    // Passing null clears the listener, so clicks go back to starting the view intent.
    fun setOnAdClickListener(listener: ((view: NativeAdTemplateView, uri: Uri) -> Boolean)?) {
        this.onClickListener = listener
    }
}
