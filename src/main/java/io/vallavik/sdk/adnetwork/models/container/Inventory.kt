/*
 * One ad unit; as a data class, lists of units compare by value.
 */
package io.vallavik.sdk.adnetwork.models.container

import androidx.annotation.Keep
import b.AdType

@Keep
data class Inventory(val id: Int, val name: String, val type: AdType)
