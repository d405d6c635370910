package com.talrevia.ana.player

import com.talrevia.ana.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * YouTube Data API v3 video search. The address is the real API's; the system property
 * [BASE_URL_PROPERTY] points it elsewhere (runs and tests use a stand-in on this machine).
 */
object YouTubeSearch {
    const val BASE_URL_PROPERTY = "ana.youtube.baseUrl"
    private const val BASE_URL = "https://www.googleapis.com"

    /** Blocking: call off the main thread. Throws with the API's message when the call fails. */
    fun search(query: String, maxResults: Int = 25): List<SearchResult> {
        val base = System.getProperty(BASE_URL_PROPERTY, BASE_URL)
        val url = "$base/youtube/v3/search?part=snippet&type=video&maxResults=$maxResults" +
            "&q=${URLEncoder.encode(query, "UTF-8")}&key=${URLEncoder.encode(BuildConfig.YOUTUBE_API_KEY, "UTF-8")}"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                val body = connection.errorStream?.bufferedReader()?.use { it.readText() }
                val message = body?.let { runCatching { JSONObject(it).getJSONObject("error").getString("message") }.getOrNull() }
                throw IOException(message ?: "Search failed (HTTP ${connection.responseCode})")
            }
            return parse(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    /** Maps a search response to results; items without a video id and repeated ids are dropped. */
    fun parse(json: String): List<SearchResult> {
        val items = JSONObject(json).optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).map { items.getJSONObject(it) }.mapNotNull { item ->
            val id = item.optJSONObject("id")?.optString("videoId").orEmpty()
            val snippet = item.optJSONObject("snippet") ?: JSONObject()
            val thumbnails = snippet.optJSONObject("thumbnails")
            // The medium thumbnail fits a list row; smaller or larger ones are the fallback.
            val thumbnail = listOf("medium", "default", "high")
                .firstNotNullOfOrNull { thumbnails?.optJSONObject(it)?.optString("url") }
            if (id.isEmpty()) null
            else SearchResult(id, snippet.optString("title"), snippet.optString("channelTitle"), thumbnail.orEmpty())
        }.distinctBy { it.videoId }
    }
}
