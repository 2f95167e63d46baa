/*
 * Holds a write key, an environment, an optional loaded container, and a capping holder whose map
 * starts null.
 */
package io.vallavik.sdk.internal

import android.content.Context
import io.vallavik.sdk.adnetwork.models.container.Container

class a_2(val context: Context, val writeKey: String, val environment: Configuration.Environment) {

    var container: Container? = null

    val cappingController = CappingController()

    class CappingController {
        var capping: Map<String, Any>? = null
    }
}
