/*
 * Serializable parent state with child profiles, the selected profile id and PIN hash and salt,
 * plus derived checks.
 */
package com.talrevia.ana.data

import kotlinx.serialization.Serializable

/**
 * Snapshot of parent-configurable settings.
 */
@Serializable
data class ParentSettings(
    val profiles: List<ChildProfile> = emptyList(),
    val activeProfileId: String? = null,
    val pinHash: String? = null,
    val pinSalt: String? = null,
) {
    /**
     * Falls back to the first profile when the id is null or unmatched; null only when no profiles
     * exist.
     */
    val activeProfile: ChildProfile?
        get() = profiles.firstOrNull { it.id == activeProfileId } ?: profiles.firstOrNull()

    /**
     * Either hash or salt alone counts as no PIN.
     */
    val hasPin: Boolean get() = pinHash != null && pinSalt != null
}
