/*
 * The native ad that Gson reads from a bid's markup; any field missing there is null. requestId is
 * not in the markup; it is copied from the bid after parsing.
 */
package io.vallavik.sdk.adnetwork.ads

import androidx.annotation.Keep
import io.vallavik.sdk.adnetwork.models.bid.Link

@Keep
class NativeAd(
    val title: String?,
    val description: String?,
    val sponsored: String?,
    val ctaDescription: String?,
    val iconUrl: String?,
    val mainImageUrl: String?,
    val mainImageMetadata: ImageMetadata?,
    val link: Link?,
    var requestId: String? = null,
) {

    @Keep
    class ImageMetadata(val width: Float, val height: Float)
}
