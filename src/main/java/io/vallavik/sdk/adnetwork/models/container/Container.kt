/*
 * Parsed from the container endpoint; containerId stays null until assignContainerId sets it.
 */
package io.vallavik.sdk.adnetwork.models.container

import androidx.annotation.Keep

@Keep
class Container(val inventories: List<Inventory>, val capping: Map<String, Any>?) {

    var containerId: String? = null
        private set

    fun assignContainerId(id: String) {
        containerId = id
    }
}
