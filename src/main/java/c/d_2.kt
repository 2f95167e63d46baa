/*
 * Wraps blocking HTTP reads of the trace and of a write key's container in a Result, so callers
 * check isSuccess instead of catching. Any Exception, including Gson parse errors, becomes a
 * failed Result. getInstance keeps the instance built from the first Context it is given.
 */
package c

import android.content.Context
import h.f_2 as SingletonHolder
import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.adnetwork.models.container.Container
import io.vallavik.sdk.internal.Http
import java.net.URLEncoder

/** Reads the trace and the container, synchronously, from the server of setup's environment. */
class d_2 private constructor(private val context: Context) {

    class Result<T>(val data: T?, private val failure: Throwable? = null) {
        val isSuccess: Boolean
            get() = failure == null

        /**
         * Throws on a successful Result, because failure is null there; check isSuccess before
         * reading it.
         */
        val error: Throwable
            get() = failure!!
    }

    fun fetchTrace(): Result<String> = request {
        Http.request(Vallavik.with(context).environment.traceEndpoint)
    }

    fun initContainer(writeKey: String, endpoint: String): Result<Container> = request {
        // The write key is URL-encoded so that reserved characters stay inside the one query
        // parameter.
        val json = Http.request("$endpoint?writeKey=${URLEncoder.encode(writeKey, "UTF-8")}")
        Http.gson.fromJson(json, Container::class.java)
    }

    private fun <T> request(call: () -> T): Result<T> =
        try {
            Result(call())
        } catch (exception: Exception) {
            Result(null, exception)
        }

    companion object : SingletonHolder<d_2, Context>(::d_2)
}
