/*
 * Stand-in for the YouTube Data API v3 search endpoint (an outside server), for runs and tests:
 * GET /youtube/v3/search on 127.0.0.1, answered from youtube-catalogue.tsv beside this file
 * (id, title, channel, thumbnail url). Every word of q must be in a video's title or channel.
 * Point the app at it with System.setProperty(YouTubeSearch.BASE_URL_PROPERTY, baseUrl).
 */
package com.talrevia.ana.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/** A small HTTP server on the loopback address; port 0 takes a free one. */
class YouTubeStandIn(port: Int = 0) : AutoCloseable {
    private val catalogue = File("stubs/test/com/talrevia/ana/stubs/youtube-catalogue.tsv")
        .readLines().filter { it.isNotBlank() }.map { it.split('\t') }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/youtube/v3/search") { exchange -> exchange.use { answer(it) } }
        start()
    }
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    private fun answer(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val q = params["q"]
        val (status, body) = when {
            // Any non-empty key is accepted, while the real API rejects a key it does not
            // recognise.
            params["key"].isNullOrEmpty() -> 400 to error("Required parameter: key")
            // In the real search endpoint, q is optional.
            q == null -> 400 to error("Required parameter: q")
            else -> 200 to search(q, params["maxResults"]?.toIntOrNull() ?: 5)
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun search(q: String, maxResults: Int): JSONObject {
        val words = q.lowercase().split(' ').filter { it.isNotEmpty() }
        // Only videos come back, and maxResults is not capped at 50 as in the real API, which also
        // returns channels and playlists.
        val items = catalogue.filter { (_, title, channel) -> words.all { "$title $channel".lowercase().contains(it) } }
            .take(maxResults)
            .map { (id, title, channel, thumbnail) ->
                JSONObject()
                    .put("kind", "youtube#searchResult")
                    .put("id", JSONObject().put("kind", "youtube#video").put("videoId", id))
                    .put("snippet", JSONObject().put("title", title).put("channelTitle", channel)
                        .put("thumbnails", JSONObject().put("medium", JSONObject().put("url", thumbnail))))
            }
        return JSONObject().put("kind", "youtube#searchListResponse")
            .put("pageInfo", JSONObject().put("totalResults", items.size).put("resultsPerPage", maxResults))
            .put("items", JSONArray(items))
    }

    private fun error(message: String) = JSONObject().put("error", JSONObject().put("code", 400).put("message", message)
        .put("errors", JSONArray().put(JSONObject().put("message", message).put("domain", "global").put("reason", "required"))))

    override fun close() = server.stop(0)
}
