/*
 * Keeps all parent settings as one JSON string under a single DataStore key. Reads decode it into
 * ParentSettings, and every write goes through update, which decodes, applies a transform and
 * re-encodes inside one atomic edit.
 */
package com.talrevia.ana.data

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** DataStore-backed settings repository. PIN stored as a PBKDF2 salt+hash, never plaintext. */
class SettingsRepository(private val context: Context) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * A missing or undecodable entry yields default ParentSettings instead of an error.
     */
    val settings: Flow<ParentSettings> = context.dataStore.data.map { prefs ->
        prefs[KEY_SETTINGS]?.let { runCatching { json.decodeFromString(ParentSettings.serializer(), it) }.getOrNull() }
            ?: ParentSettings()
    }

    suspend fun update(transform: (ParentSettings) -> ParentSettings) {
        // Reading current inside edit, not from the settings flow, keeps concurrent updates from
        // overwriting each other.
        context.dataStore.edit { prefs ->
            val current = prefs[KEY_SETTINGS]
                ?.let { runCatching { json.decodeFromString(ParentSettings.serializer(), it) }.getOrNull() }
                ?: ParentSettings()
            prefs[KEY_SETTINGS] = json.encodeToString(ParentSettings.serializer(), transform(current))
        }
    }

    /** Set/change the parent PIN by storing a fresh salt+PBKDF2 hash (never the plaintext PIN). */
    suspend fun setPin(pin: String) = update { s ->
        val salt = PinLock.newSalt()
        s.copy(pinSalt = salt, pinHash = PinLock.hash(pin, salt))
    }

    /** Add a child profile, or replace an existing one by id. */
    suspend fun upsertProfile(profile: ChildProfile) = update { s ->
        val i = s.profiles.indexOfFirst { it.id == profile.id }
        // An existing id is replaced in place, which keeps list order; a new id is appended.
        val profiles = if (i >= 0) s.profiles.toMutableList().also { it[i] = profile } else s.profiles + profile
        // The first profile added becomes active when none is.
        s.copy(profiles = profiles, activeProfileId = s.activeProfileId ?: profile.id)
    }

    suspend fun deleteProfile(id: String) = update { s ->
        val profiles = s.profiles.filterNot { it.id == id }
        // Deleting the active profile, or having none active, moves activity to the first
        // remaining profile, or to null if the list is now empty.
        val active = if (s.activeProfileId == id || s.activeProfileId == null) profiles.firstOrNull()?.id else s.activeProfileId
        s.copy(profiles = profiles, activeProfileId = active)
    }

    suspend fun setActiveProfile(id: String) = update { s -> s.copy(activeProfileId = id) }

    companion object {
        private val KEY_SETTINGS = stringPreferencesKey("settings_json")
        /** Fresh child profile with a generated stable id. */
        fun newProfile(name: String): ChildProfile = ChildProfile(id = UUID.randomUUID().toString(), name = name)
    }
}
