/*
 * Environment derives each endpoint by appending a fixed path to the base URL, so a base that ends
 * in a slash gives a double slash.
 */
package io.vallavik.sdk.internal

import androidx.annotation.Keep

/** The analytics write key, the server's endpoints and, if the ad network has its own, its key. */
@Keep
class Configuration(
    val writeKey: String,
    val environment: Environment,
    val writeKeyForAdNetwork: String? = null,
) {

    @Keep
    class Environment(baseUrl: String) {
        val batchEndpoint = "$baseUrl/batch"
        val initContainerEndpoint = "$baseUrl/container"
        val traceEndpoint = "$baseUrl/trace"
        val adEndpoint = "$baseUrl/ad"
    }
}
