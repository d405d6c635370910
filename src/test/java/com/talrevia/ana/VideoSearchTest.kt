package com.talrevia.ana

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrevia.ana.data.ChildProfile
import com.talrevia.ana.data.VideoRef
import com.talrevia.ana.player.YouTubeSearch
import com.talrevia.ana.stubs.YouTubeStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VideoSearchTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server on a free
     * port, and setting the property here points the app at it before anything launches.
     */
    private val youTube = YouTubeStandIn().also { System.setProperty(YouTubeSearch.BASE_URL_PROPERTY, it.baseUrl) }

    @After fun stop() = youTube.close()

    /** MainActivity -> Gate -> Settings -> Mia's card -> the search dialog. */
    private fun openDialog() {
        launchAna(withPin("1", ChildProfile("kid", "Mia")))
        rule.enterGate("1")
        rule.onNodeWithText("Find videos").performClick()
    }

    private fun search(query: String) {
        rule.onNodeWithText("Search YouTube").performTextReplacement(query)
        rule.onNodeWithText("Search").performClick()
    }

    @Test fun tickedResultsJoinThePlaylist() {
        openDialog()
        search("train")
        rule.awaitText("Choo Choo Train Song")
        rule.onNodeWithText("Choo Choo Train Song").performClick()
        rule.onNodeWithText("The Big Red Train Story").performClick()
        rule.onNodeWithText("Add 2").performClick()
        // The playlist is written asynchronously, so the test waits for two entries before
        // comparing, and comparing as sets ignores playlist order.
        rule.await { storedSettings().profiles.single().playlist.size == 2 }
        assertEquals(
            setOf(
                VideoRef("chooTrain22", "Choo Choo Train Song", "Sing Along Time", "https://i.ytimg.com/vi/chooTrain22/mqdefault.jpg"),
                VideoRef("bigRedTrn03", "The Big Red Train Story", "Story Corner", "https://i.ytimg.com/vi/bigRedTrn03/mqdefault.jpg"),
            ),
            storedSettings().profiles.single().playlist.toSet(),
        )
        rule.onNodeWithText("Find videos").performClick()
        search("train")
        rule.awaitText("Choo Choo Train Song")
        // On a second search for the same words, the two videos already in the playlist must show
        // as ticked and disabled, so they cannot be added twice.
        val rows = rule.onAllNodes(isToggleable()).assertCountEquals(2)
        for (i in 0..1) rows[i].assertIsOn().assertIsNotEnabled()
    }

    @Test fun noMatchBlankQueryAndFailedCall() {
        openDialog()
        rule.onNodeWithText("Search").assertIsNotEnabled()
        search("zebra")
        rule.awaitText("Nothing found. Try different words.")
        // With the server closed, the next request cannot connect, and that error's text must
        // reach the dialog instead of an empty result.
        youTube.close()
        search("train")
        rule.awaitText("Connection refused", substring = true)
    }
}
