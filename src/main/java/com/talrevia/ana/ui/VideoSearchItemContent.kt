/*
 * Renders each search result as a tickable row and keeps the user's picks in a shared selection
 * map keyed by video id. searchResultItem wraps the result list, the playlist's ids and the map in
 * VideoSearchItemContent, and returns a lambda that forwards the item scope and index to it.
 * Tapping a row or its box toggles that result's entry in the map, which Compose observes as a
 * state change.
 */
package com.talrevia.ana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrevia.ana.player.SearchResult

private class VideoSearchItemContent(
    private val items: List<SearchResult>,
    private val existingIds: Set<String>,
    private val selected: SnapshotStateMap<String, SearchResult>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws.
        val result = items[index]
        val alreadyInPlaylist = result.videoId in existingIds
        // A video already in the playlist shows as ticked whether or not it is selected; for
        // example, an id in existingIds that is absent from selected still gives true.
        val isChecked = alreadyInPlaylist || result.videoId in selected
        ResultRow(result, isChecked, alreadyInPlaylist) {
            // This guards the toggle as well as the disabled row and box, so a video already in
            // the playlist never enters selected.
            if (!alreadyInPlaylist) {
                if (result.videoId in selected) selected.remove(result.videoId)
                else selected[result.videoId] = result
            }
        }
        HorizontalDivider()
    }
}

/** The result list's item content, one [ResultRow] per result, called through its class as addLabel's. */
internal fun searchResultItem(
    items: List<SearchResult>,
    existingIds: Set<String>,
    selected: SnapshotStateMap<String, SearchResult>,
): @Composable LazyItemScope.(Int) -> Unit {
    val content = VideoSearchItemContent(items, existingIds, selected)
    return { index -> content(this, index) }
}

/** A search result with its tick box; a video already in the playlist is ticked and can't be tapped. */
@Composable
private fun ResultRow(result: SearchResult, checked: Boolean, alreadyInPlaylist: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !alreadyInPlaylist, onClick = onToggle).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = { onToggle() }, enabled = !alreadyInPlaylist)
        Column {
            Text(result.title, style = MaterialTheme.typography.bodyLarge)
            Text(result.channel, style = MaterialTheme.typography.bodySmall)
        }
    }
}
