/*
 * Loads a NATIVE bid for its unit and parses the bid's markup into a NativeAd. It passes the ad,
 * or null, to setNativeAd on the main thread, since AdViewController posts the callback there.
 */
package io.vallavik.sdk.adnetwork.ads

import android.content.Context
import androidx.annotation.Keep
import b.AdType
import c.AdResponse
import io.vallavik.sdk.adnetwork.models.bid.Bid
import io.vallavik.sdk.internal.Http

/** Hands a native ad of the unit, or null when the load fails, to a [NativeAdTemplateView]. */
@Keep
class NativeAdLoader(context: Context, private val adUnitID: Int) {

    private val adViewController: AdViewController = AdViewController.getInstance(context)

    fun loadAd(adRequest: AdRequest, adView: NativeAdTemplateView) {
        adViewController.loadAd(
            adUnitID = adUnitID,
            adSize = null,
            adType = AdType.NATIVE,
            adRequest = adRequest
        ) {
            // A Failure, or a Success without a Bid, leaves bid null.
            val bid = (it as? AdResponse.Success)?.value as Bid?
            val nativeAd = runCatching {
                Http.gson.fromJson(bid?.adMarkup, NativeAd::class.java)?.apply { requestId = bid?.requestId }
            }.getOrNull()
            adView.setNativeAd(nativeAd)
        }
    }
}
