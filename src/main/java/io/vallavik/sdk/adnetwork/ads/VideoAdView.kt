/*
 * Loads a video ad for this view's unit id and shows it as a VAST video view. loadAd asks the
 * shared AdViewController for a bid. processBid requires the bid's markup to be a valid URL and
 * fetches it. On success it replaces all children with a VastVideoView built from the fetched
 * content, notifies the listener and reports the viewable tracker. Failures, including a missing
 * unit id, are reported through videoAdListener.onVideoAdFailedToLoad.
 */
package io.vallavik.sdk.adnetwork.ads

import android.content.Context
import android.util.AttributeSet
import android.webkit.URLUtil

import androidx.annotation.Keep

import b.AdType
import b.VastVideoView

import c.AdResponse

import io.vallavik.sdk.adnetwork.models.bid.Bid

@Keep
class VideoAdView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : BaseAdView(context, attributeSet, defStyleAttr) {

    /**
     * The [VideoAdListener] that is called when video ad events happen
     */
    var videoAdListener: VideoAdListener? = null

    init {
        // These are fixed at construction, so every request made by this view uses the VIDEO size
        // and type.
        size = AdSize.VIDEO
        type = AdType.VIDEO
    }

    /**
     * This override does nothing with the given width, so the view is not resized.
     */
    override fun adaptiveSize(width: Int) {

    }

    override fun loadAd(adRequest: AdRequest) {
        if (unitId == null) {
            // No unit id is set, so the callback receives -1 as the unit id.
            videoAdListener?.onVideoAdFailedToLoad(
                -1,
                "Load Ad failed: missing Ad unit ID"
            )
            return
        }

        val adController = AdViewController.getInstance(context)
        adController.loadAd(
            adUnitID = unitId!!,
            adSize = size,
            adType = type,
            adRequest = adRequest,
        ) {
            when (it) {
                is AdResponse.Success -> {
                    // The bid's markup is a URL that still has to be fetched; it is not the video
                    // content itself.
                    processBid(it.value as Bid)
                }

                is AdResponse.Failure -> {
                    videoAdListener?.onVideoAdFailedToLoad(
                        unitId!!,
                        "Load Ad failed: ${it.error.message}"
                    )
                }
            }
        }
    }

    private fun processBid(bid: Bid) {
        val adController = AdViewController.getInstance(context)
        if (bid.adMarkup != null) {
            // Markup that is not a valid URL is rejected here and is never treated as inline
            // content.
            if (URLUtil.isValidUrl(bid.adMarkup)) {
                adController.fetchAdMarkup(
                    bid.adMarkup
                ) {
                    when (it) {
                        is AdResponse.Success -> {
                            // The view is attached before the listener is notified; the listener
                            // gets the markup URL, not the fetched content.
                            attachVideoContent(it.value as String)
                            videoAdListener?.onVideoAdLoaded(unitId!!, bid.adMarkup)
                            // Viewable is reported only after a successful fetch, and only when
                            // the bid's extension carries a tracker.
                            bid.extension?.viewableTracker?.let {
                                adController.trackEvent(it, bid.requestId, AdTrackerType.VIEWABLE)
                            }
                        }

                        is AdResponse.Failure -> {
                            videoAdListener?.onVideoAdFailedToLoad(
                                unitId!!, "Load Ad failed: ${it.error.message}"
                            )
                        }
                    }

                }
            } else {
                videoAdListener?.onVideoAdFailedToLoad(
                    unitId!!, "Load Ad failed: AdMarkup is invalid"
                )
            }

        } else {
            videoAdListener?.onVideoAdFailedToLoad(
                unitId!!, "Load Ad failed: AdMarkup is not available"
            )
        }
    }

    /**
     * Removes any earlier children so the view holds a single VastVideoView after each successful
     * load.
     */
    private fun attachVideoContent(vastTagContent: String) {
        val videoView = VastVideoView(context, vastTagContent)
        removeAllViews()
        addView(videoView)
    }

}
