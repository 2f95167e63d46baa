/*
 * Callbacks for a video load: the markup URL on success, a message on failure.
 */
package io.vallavik.sdk.adnetwork.ads

import androidx.annotation.Keep

@Keep
interface VideoAdListener {

    fun onVideoAdLoaded(unitId: Int, markupUrl: String)

    fun onVideoAdFailedToLoad(unitId: Int, message: String)
}
