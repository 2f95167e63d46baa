/*
 * Base for ad views: holds the unit, size and type for subclasses to use in loadAd and in resizing
 * to a width. type is lateinit, so reading it before it is set throws.
 */
package io.vallavik.sdk.adnetwork.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.Keep
import b.AdType

@Keep
abstract class BaseAdView(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attributeSet, defStyleAttr) {

    var unitId: Int? = null

    var size: AdSize? = null

    lateinit var type: AdType

    abstract fun loadAd(adRequest: AdRequest)

    abstract fun adaptiveSize(width: Int)
}
