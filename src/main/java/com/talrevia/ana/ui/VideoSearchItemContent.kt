package com.talrevia.ana.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.talrevia.ana.player.SearchResult

private class VideoSearchItemContent(
    private val items: List<Any>,
    private val existingIds: Set<String>,
    private val selected: SnapshotStateMap<String, SearchResult>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Every item must be a SearchResult, or this cast throws.
        val result = items[index] as SearchResult
        val alreadyInPlaylist = result.videoId in existingIds
        val isChecked = alreadyInPlaylist || result.videoId in selected
        ResultRow(result, isChecked, alreadyInPlaylist) {
            // Rows already in the playlist show as checked and ignore taps, so they never enter
            // selected.
            if (!alreadyInPlaylist) {
                // Toggles by videoId. A second result with the same id replaces the first.
                if (result.videoId in selected) selected.remove(result.videoId)
                else selected[result.videoId] = result
            }
        }
        HorizontalDivider()
    }
}
