/*
 * Blocks until the whole response is read. A non-null body turns on output, which makes the
 * request a POST, and is sent as UTF-8 JSON. A status outside 200..299 throws before the response
 * body is read.
 */
package io.vallavik.sdk.internal

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A GET, or a POST of [body] as JSON: the response's text, or an IOException on an error status. */
internal object Http {

    val gson = Gson()

    fun request(url: String, body: Any? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        if (connection.responseCode !in 200..299) {
            throw IOException("HTTP ${connection.responseCode} from $url")
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
