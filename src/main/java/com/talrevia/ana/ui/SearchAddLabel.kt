package com.talrevia.ana.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.talrevia.ana.player.SearchResult

private class SearchAddLabel(
    private val selected: SnapshotStateMap<String, SearchResult>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Zero becomes null, so the label reads just "Add". Three selected gives "Add 3".
        val count = selected.size.takeIf { it > 0 }
        Text("Add ${count ?: ""}".trim())
    }
}

/**
 * The add button's label for the current selection. The label is called through its own class: the
 * Compose compiler gives a class that implements a composable function type no generic invoke.
 */
internal fun addLabel(selected: SnapshotStateMap<String, SearchResult>): @Composable RowScope.() -> Unit {
    val label = SearchAddLabel(selected)
    return { label(this) }
}
