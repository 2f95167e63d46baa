/*
 * The ad event kinds; a kind's name goes into the recorded event and the tracker error log.
 */
package io.vallavik.sdk.adnetwork.ads

enum class AdTrackerType { CLICKED, VIEWABLE }
