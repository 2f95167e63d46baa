package io.vallavik.sdk.adnetwork.ads

import android.content.Context

import androidx.annotation.Keep

import b.AdType

import c.AdResponse

import io.vallavik.sdk.adnetwork.models.bid.Bid

/**
 * Use [VideoAdLoader.Builder] to create ad.
 *
 * @property context the [Context] used to obtain the ad controller.
 * @property adUnitID the _Ad unit_ identifier that should be used to load a video ad.
 * @property adSize the Ad size that should be used to load a video ad.
 */
@Keep
class VideoAdLoader(
    context: Context,
    private val adUnitID: Int,
    private val adSize: AdSize?
) {
    /**
     * The [VideoAdListener] that is called when video ad events happen
     */
    var listener: VideoAdListener? = null

    private var adViewController: AdViewController = AdViewController.getInstance(context)

    /**
     * Load the video ad with the specified request.
     *
     * @param adRequest The [AdRequest] which contains information needed to load the ad.
     */
    fun loadAd(adRequest: AdRequest) {
        adViewController.loadAd(
            adUnitID = adUnitID,
            adSize = adSize,
            adType = AdType.VIDEO,
            adRequest = adRequest
        ) {
            // A success is expected to hold a Bid with non-null adMarkup. Otherwise the cast or
            // the !! throws inside this callback.
            if (it is AdResponse.Success) {
                val bid = it.value as Bid
                listener?.onVideoAdLoaded(adUnitID, bid.adMarkup!!)
            } else {
                // Any response that is not a Success is cast to Failure.
                val error = it as AdResponse.Failure
                listener?.onVideoAdFailedToLoad(adUnitID, "Load Ad failed: ${error.error.message}")
            }
        }
    }

    companion object

    /**
     * Factory for constructing a [VideoAdLoader]
     */
    @Keep
    class Builder(
        private val context: Context,
        private val adUnitID: Int,
        private val adSize: AdSize?
    ) {
        /**
         * This forwards its arguments unchanged, so it behaves the same as calling the constructor
         * directly.
         */
        fun build(): VideoAdLoader {
            return VideoAdLoader(
                context,
                adUnitID,
                adSize
            )
        }
    }
}
