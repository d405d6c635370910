package com.talrevia.ana.data

import kotlinx.serialization.Serializable

/**
 * A single recorded viewing session for a child profile.
 */
@Serializable
data class MealSession(
    val profileId: String,
    val startedAtEpochMs: Long,
    val endedAtEpochMs: Long,
    val watchedMs: Long,
    val nagCount: Int,
)
