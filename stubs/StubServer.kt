/*
 * Runs an HttpServer on a free loopback port whose single handler sends answer's text with 200, or
 * 404 with an empty body when answer gives null. Callers fill the concurrent maps beforehand and
 * read batches and trackerHits afterwards, sharing them with the server thread.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in of the ad/analytics server on 127.0.0.1: serves what its caller puts in, refuses unknown
 * write keys and units, and records the [batches] and [trackerHits] it receives.
 */
class StubServer {

    val containers = ConcurrentHashMap<String, Any>()
    val videoUnits = ConcurrentHashMap<Int, String>()
    val nativeUnits = ConcurrentHashMap<Int, Any>()
    val batches = CopyOnWriteArrayList<JsonObject>()
    val trackerHits = CopyOnWriteArrayList<String>()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val text = answer(exchange)?.toByteArray()
            exchange.sendResponseHeaders(if (text == null) 404 else 200, text?.size?.toLong() ?: -1)
            exchange.responseBody.use { it.write(text ?: byteArrayOf()) }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange): String? {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty()
        val body = exchange.requestBody.bufferedReader().readText()
        return when {
            path == "/trace" -> "ip=${exchange.remoteAddress.address.hostAddress}\nts=${System.currentTimeMillis()}\n"
            path == "/container" -> containers[URLDecoder.decode(query.removePrefix("writeKey="), "UTF-8")]?.let(gson::toJson)
            path == "/batch" -> "{}".also { batches.add(JsonParser.parseString(body).asJsonObject) }
            path == "/ad" -> bid(JsonParser.parseString(body).asJsonObject)?.let(gson::toJson)
            path.startsWith("/vast/") -> videoUnits[path.removePrefix("/vast/").toInt()]?.takeIf(String::isNotEmpty)?.let {
                "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile><![CDATA[$it]]></MediaFile>" +
                    "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
            }
            path.startsWith("/track/") -> "".also { trackerHits.add("$path?$query") }
            else -> null
        }
    }

    private fun bid(request: JsonObject): Map<String, Any>? {
        if (request["containerId"].asString !in containers.keys) return null
        val unit = request["unitId"].asInt
        val requestId = UUID.randomUUID().toString()
        return when (request["type"].asString) {
            "VIDEO" -> videoUnits[unit]?.let {
                mapOf("requestId" to requestId, "adMarkup" to "$url/vast/$unit",
                    "extension" to mapOf("viewableTracker" to "$url/track/viewable/$unit?requestId=$requestId"))
            }
            else -> nativeUnits[unit]?.let { mapOf("requestId" to requestId, "adMarkup" to gson.toJson(it)) }
        }
    }
}
