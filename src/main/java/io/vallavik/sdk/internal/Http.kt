package io.vallavik.sdk.internal

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The SDK's HTTP calls, on the caller's thread: a GET, or a POST of [body] as JSON. Each returns
 * the response's text, or throws an IOException on an error status.
 */
internal object Http {

    val gson = Gson()

    fun request(url: String, body: Any? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            if (connection.responseCode !in 200..299) {
                throw IOException("HTTP ${connection.responseCode} from $url")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
