package com.talrevia.ana

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrevia.ana.data.PinLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ParentsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun firstPinIsStoredHashedAndOpensSettings() {
        launchAna()
        rule.enterGate("1234", heading = R.string.set_pin)
        rule.awaitText(text(R.string.parent_settings))
        val stored = storedSettings()
        assertNotEquals("1234", stored.pinHash)
        assertTrue(PinLock.verify("1234", stored.pinSalt!!, stored.pinHash!!))
    }

    @Test fun storedPinIsChecked() {
        launchAna(withPin("1234"))
        rule.enterGate("9999")
        rule.onNodeWithText(text(R.string.wrong_pin)).assertExists()
        rule.onNodeWithText("PIN").performTextReplacement("")
        rule.onNodeWithText("OK").assertIsNotEnabled()
        rule.onNodeWithText("PIN").performTextReplacement("1234")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText(text(R.string.parent_settings)).assertExists()
    }

    @Test fun profilesAreAddedEditedSelectedDeletedAndKept() {
        val scenario = launchAna(withPin("1"))
        rule.enterGate("1")
        for (name in listOf("Mia", "Leo")) {
            rule.onNodeWithText("Child's name").performTextInput(name)
            rule.onNodeWithText("Add child").performClick()
            rule.awaitText("🧒 $name", substring = true)
        }
        rule.onAllNodesWithText("Select")[1].performClick()
        rule.awaitText("Leo (active)", substring = true)
        rule.onAllNodesWithText("Edit")[1].performClick()
        rule.onNodeWithText("Grace seconds").performTextReplacement("3")
        rule.onNodeWithText("Done").performClick()
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.await { storedSettings().profiles.size == 1 }
        scenario.recreate()
        rule.awaitText("🧒 Leo (active)")
        val leo = storedSettings().profiles.single()
        assertEquals("Leo" to 3, leo.name to leo.graceSeconds)
        assertEquals(leo, storedSettings().activeProfile)
    }

    @Test fun changedPinReplacesTheOldOne() {
        launchAna(withPin("1234"))
        rule.enterGate("1234")
        rule.onNodeWithText("New PIN").performTextInput("5678")
        rule.onNodeWithText("Change PIN").performClick()
        rule.await { PinLock.verify("5678", storedSettings().pinSalt!!, storedSettings().pinHash!!) }
        rule.onNodeWithText("Back").performClick()
        rule.enterGate("1234")
        rule.onNodeWithText(text(R.string.wrong_pin)).assertExists()
        rule.onNodeWithText("PIN").performTextReplacement("5678")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText(text(R.string.parent_settings)).assertExists()
    }
}
