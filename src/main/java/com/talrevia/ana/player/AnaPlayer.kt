package com.talrevia.ana.player

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * Lean IFrame player: an embedded WebView on a remote player-shell page ([PLAYER_URL]),
 * which attaches YouTube's own player.
 *
 * Drives the shell via [load]/[play]/[pause] calls and listens to [PlayerEvent]s.
 *
 * [onEvent] fires on the **main thread**.
 */
class AnaPlayer(context: Context, private val onEvent: (PlayerEvent) -> Unit = {}) {

    val webView: WebView = WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false   // allow programmatic play
            // No extra windows — this is a playback surface, not a browser.
            setSupportMultipleWindows(false)
            javaScriptCanOpenWindowsAutomatically = false
        }
        setBackgroundColor(Color.BLACK)
        isLongClickable = false
        setOnLongClickListener { true }    // swallow long-press (text selection)
        addJavascriptInterface(Bridge(), "Ana")
        webViewClient = AnaWebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(m: ConsoleMessage?): Boolean {
                val s = m?.message() ?: ""
                if (s.startsWith("ANA ")) {
                    Log.i(TAG, s)
                    onEvent(PlayerEvent.Trace(s.removePrefix("ANA ")))
                }
                // Returning true consumes every console message, so lines without the "ANA "
                // prefix are neither logged nor forwarded.
                return true
            }
        }
        loadUrl(PLAYER_URL)
    }

    private var pageLoaded = false
    private var pendingVideoId: String? = null

    /** Load a video. Queued until the player page finishes loading. */
    fun load(videoId: String) {
        // Only the latest id is kept; a second call before the page loads replaces the first.
        if (!pageLoaded) { pendingVideoId = videoId; return }
        js("anaLoad('${jsEscape(videoId)}')")
    }

    fun play() = js("anaPlay()")
    fun pause() = js("anaPause()")
    // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
    fun setVolume(percent: Int) = js("anaSetVolume(${percent.coerceIn(0, 100)})")

    fun destroy() {
        webView.removeJavascriptInterface("Ana")
        webView.destroy()
    }

    // Posting lets callers use any thread while evaluateJavascript runs on the WebView's thread.
    private fun js(code: String) = webView.post { webView.evaluateJavascript(code, null) }
    // Backslashes are escaped first so the ones added for quotes are not doubled; a'b becomes a\'b
    // inside the single-quoted literal.
    private fun jsEscape(s: String) = s.replace("\\", "\\\\").replace("'", "\\'")

    private inner class AnaWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString() ?: ""
            // Allow only the player shell and YouTube's embed/player resources; block
            // everything else.
            val allow = url == PLAYER_URL ||
                url.startsWith("https://www.youtube.com/embed") ||
                url.startsWith("https://www.youtube.com/iframe_api") ||
                url.startsWith("https://www.youtube.com/s/player")
            if (!allow) {
                Log.i(TAG, "blocked navigation: $url")
                onEvent(PlayerEvent.Trace("kt BLOCKED $url"))
            }
            // True cancels the navigation; false lets the WebView load it.
            return !allow
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            onEvent(PlayerEvent.Trace("kt page-finished $url"))
            if (url?.startsWith(PLAYER_URL) == true) {
                // Must be set before load(id), or load would queue the id again and the following
                // line would drop it.
                pageLoaded = true
                pendingVideoId?.let { id ->
                    onEvent(PlayerEvent.Trace("kt flush-pending $id"))
                    load(id)
                    pendingVideoId = null
                }
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Failed subresources are ignored; only a failed main page reports ShellFailed.
            if (request?.isForMainFrame == true) {
                val reason = error?.description?.toString() ?: "unknown error"
                Log.w(TAG, "player shell failed to load: $reason")
                onEvent(PlayerEvent.ShellFailed(reason))
            }
        }
    }

    /** The `Ana` JS bridge object exposed to the page. Events are parsed on the bridge's
     *  background thread, then re-posted to the main thread. */
    private inner class Bridge {
        @JavascriptInterface
        fun onPlayerEvent(kind: String, payload: String) {
            // A malformed payload becomes an empty object, so codes fall back to -1; unknown kinds
            // are dropped.
            val obj = runCatching { JSONObject(payload) }.getOrElse { JSONObject() }
            webView.post {
                when (kind) {
                    "ready" -> onEvent(PlayerEvent.Ready)
                    "state" -> onEvent(PlayerEvent.State(obj.optInt("state", -1)))
                    "error" -> onEvent(PlayerEvent.Error(obj.optInt("code", -1)))
                }
            }
        }
    }

    companion object {
        private const val TAG = "AnaPlayer"
        const val PLAYER_URL = "https://player-host.example/tools/ana/player.html"
    }
}
