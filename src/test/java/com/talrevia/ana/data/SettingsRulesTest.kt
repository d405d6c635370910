/*
 * Checks the settings rules: profile upserts and deletes through the repository as seen in the
 * stored settings, the active-profile fallback of ParentSettings, and that a PIN hash verifies
 * only with the same PIN and salt.
 */
package com.talrevia.ana.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrevia.ana.app
import com.talrevia.ana.storedSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsRulesTest {
    private val repository = SettingsRepository(app)
    private val mia = ChildProfile("mia", "Mia")
    private val leo = ChildProfile("leo", "Leo")

    @Test fun firstProfileBecomesActiveAndDeletingTheActiveOneFallsBack() = runBlocking {
        // Starts from empty settings, so mia's upsert is the first profile and becomes the active
        // one.
        repository.update { ParentSettings() }
        repository.upsertProfile(mia)
        repository.upsertProfile(leo)
        assertEquals("mia", storedSettings().activeProfileId)
        // Upserting an existing id replaces that profile where it stands, keeping the list order.
        repository.upsertProfile(leo.copy(name = "Leon"))
        assertEquals(listOf("Mia", "Leon"), storedSettings().profiles.map { it.name })
        repository.deleteProfile("leo")
        assertEquals("mia", storedSettings().activeProfileId)
        repository.upsertProfile(leo)
        // Deleting the active profile makes the remaining one active, and deleting the last one
        // leaves no active id.
        repository.deleteProfile("mia")
        assertEquals("leo", storedSettings().activeProfileId)
        repository.deleteProfile("leo")
        assertNull(storedSettings().activeProfileId)
    }

    @Test fun activeProfileFallsBackToTheFirst() {
        assertEquals(mia, ParentSettings(listOf(mia, leo), activeProfileId = "gone").activeProfile)
        assertEquals(leo, ParentSettings(listOf(mia, leo), activeProfileId = "leo").activeProfile)
        assertNull(ParentSettings().activeProfile)
    }

    @Test fun pinVerifiesOnlyWithItsOwnSalt() {
        val salt = PinLock.newSalt()
        val hash = PinLock.hash("2468", salt)
        assertTrue(PinLock.verify("2468", salt, hash))
        assertFalse(PinLock.verify("2469", salt, hash))
        // The right PIN under a different salt must not match the stored hash.
        assertFalse(PinLock.verify("2468", PinLock.newSalt(), hash))
    }
}
