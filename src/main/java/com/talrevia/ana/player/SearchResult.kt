/*
 * Immutable value holding one video search hit, compared by field equality.
 */
package com.talrevia.ana.player

data class SearchResult(
    val videoId: String,
    val title: String,
    val channel: String,
    val thumbnailUrl: String
)
