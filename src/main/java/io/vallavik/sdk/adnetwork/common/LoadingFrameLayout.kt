/*
 * Uses a shimmer drawable as its foreground and draws it only while showShimmer is true. The
 * animation runs only while the view is attached and visible: it starts on attach and stops on
 * detach. onVisibilityChanged pauses it when this view or an ancestor is hidden and records that
 * in stoppedShimmerBecauseVisibility. Only a shimmer paused that way is restarted when the view is
 * shown again.
 */
package io.vallavik.sdk.adnetwork.common

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerDrawable

/**
 * Draws a shimmer over its children while [showShimmer] is set, from creation until the ad binds.
 */
class LoadingFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    val shimmerDrawable = ShimmerDrawable()

    var showShimmer = true

    var stoppedShimmerBecauseVisibility = false

    init {
        foreground = shimmerDrawable
    }

    override fun onDrawForeground(canvas: Canvas) {
        // Setting showShimmer to false hides the foreground from the next draw on, but doesn't
        // stop the animation itself.
        if (showShimmer) {
            super.onDrawForeground(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (showShimmer) {
            shimmerDrawable.startShimmer()
        }
    }

    override fun onDetachedFromWindow() {
        shimmerDrawable.stopShimmer()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != View.VISIBLE && shimmerDrawable.isShimmerStarted) {
            shimmerDrawable.stopShimmer()
            stoppedShimmerBecauseVisibility = true
        } else if (visibility == View.VISIBLE && stoppedShimmerBecauseVisibility) {
            shimmerDrawable.startShimmer()
            stoppedShimmerBecauseVisibility = false
        }
    }
}
