/*
 * What setup returns: Success with data, such as the inventories, or Error with a message.
 */
package io.vallavik.sdk

import androidx.annotation.Keep

@Keep
sealed class VallavikSetupResult<out T> {

    data class Success<T>(val data: T) : VallavikSetupResult<T>()

    data class Error(val error: String) : VallavikSetupResult<Nothing>()
}
