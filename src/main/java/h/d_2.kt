/*
 * Logs under one tag and formats the message with String.format first, so a message containing %
 * needs matching args.
 */
package h

import android.util.Log

class d_2(private val tag: String = "Vallavik") {

    fun debug(format: String, vararg args: Any) = Log.d(tag, format.format(*args))

    fun info(format: String, vararg args: Any) = Log.i(tag, format.format(*args))

    fun verbose(format: String, vararg args: Any) = Log.v(tag, format.format(*args))

    fun error(error: Throwable, format: String, vararg args: Any) = Log.e(tag, format.format(*args), error)
}
