/*
 * Tests the WebView player without a network. It calls the WebViewClient's URL filter and
 * page-finished callback directly, reads the last script the player ran, and invokes the
 * JavaScript bridge method by reflection to see which events reach the listener.
 */
package com.talrevia.ana.player

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrevia.ana.lastScript
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class AnaPlayerTest {
    private val events = mutableListOf<PlayerEvent>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Trace events are left out, so the list holds only the events under test.
     */
    private val player = AnaPlayer(activity) { if (it !is PlayerEvent.Trace) events += it }
        .also { activity.setContentView(it.webView) }
    private val web = player.webView
    private val client = shadowOf(web).webViewClient

    /**
     * Idling the main looper first lets anything the action posted run before the last script is
     * read.
     */
    private fun script(action: () -> Unit): String? = action().let { ShadowLooper.idleMainLooper(); web.lastScript }

    /**
     * Returns true when the client refuses to let the WebView load the URL.
     */
    private fun blocks(url: String) = client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test fun onlyThePlayerShellAndYouTubesPlayerMayLoad() {
        assertEquals(false, blocks(AnaPlayer.PLAYER_URL))
        assertEquals(false, blocks("https://www.youtube.com/embed/abc"))
        assertEquals(true, blocks("https://www.youtube.com/watch?v=abc"))
        assertEquals(true, blocks("https://example.com/"))
    }

    @Test fun idsAreEscapedAndQueuedUntilThePageLoadsAndVolumeIsClamped() {
        // Before the page has loaded, load runs no script; the id is held and sent once
        // onPageFinished fires, with the quote and the backslash escaped for a JavaScript string.
        assertEquals(null, script { player.load("""a'b\c""") })
        assertEquals("""anaLoad('a\'b\\c')""", script { client.onPageFinished(web, AnaPlayer.PLAYER_URL) })
        // Volume is clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        assertEquals("anaSetVolume(100)", script { player.setVolume(150) })
        assertEquals("anaSetVolume(0)", script { player.setVolume(-5) })
    }

    @Test fun bridgeEventsAreParsedAndUnknownOnesDropped() {
        val bridge = shadowOf(web).getJavascriptInterface("Ana")
        val method = bridge.javaClass.getMethod("onPlayerEvent", String::class.java, String::class.java)
            .apply { isAccessible = true }
        for ((kind, payload) in listOf("ready" to "{}", "state" to """{"state":1}""", "error" to """{"code":150}""",
            "state" to "not json", "unknown" to "{}")) method.invoke(bridge, kind, payload)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(PlayerEvent.Ready, PlayerEvent.State(1), PlayerEvent.Error(150), PlayerEvent.State(-1)), events)
    }
}
