/*
 * Carries a background call's outcome: either its value or the exception it threw.
 */
package c

sealed class AdResponse {

    class Success(val value: Any) : AdResponse()

    class Failure(val error: Throwable) : AdResponse()
}
