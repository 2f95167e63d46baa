/*
 * Parsed by Gson from the ad endpoint's reply; each field is null when the server leaves it out.
 */
package io.vallavik.sdk.adnetwork.models.bid

import androidx.annotation.Keep

/**
 * The server's answer to an ad request. A video bid's [adMarkup] is the URL of a VAST document, a
 * native bid's the ad's fields as JSON.
 */
@Keep
class Bid(val requestId: String?, val adMarkup: String?, val extension: Extension?) {

    @Keep
    class Extension(val viewableTracker: String?)
}
