/*
 * A native ad's destination, its fallback, and the URLs to hit on a click.
 */
package io.vallavik.sdk.adnetwork.models.bid

import androidx.annotation.Keep

@Keep
class Link(val url: String?, val fallbackURL: String?, val clickTrackers: List<String>?)
