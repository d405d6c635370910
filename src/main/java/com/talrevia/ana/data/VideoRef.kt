/*
 * Describes one video for serialization, identified by its id.
 */
package com.talrevia.ana.data

import kotlinx.serialization.Serializable

/**
 * Every field but videoId defaults to an empty string.
 */
@Serializable
data class VideoRef(
    val videoId: String,
    val title: String = "",
    val channel: String = "",
    val thumbnailUrl: String = "",
)
