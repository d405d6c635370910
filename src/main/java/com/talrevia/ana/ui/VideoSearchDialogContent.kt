/*
 * Shows a dialog where the user searches YouTube, ticks results and passes the ticked videos back
 * as VideoRef values. VideoSearchDialog remembers every state holder and hands them to
 * VideoSearchDialogContent, which renders from them and writes only the query and, through its
 * item content, the selection. runSearch is the one place that changes loading, error, results and
 * searched, and both the text field's search key and the Search button call it. The middle pane
 * picks its view from that shared state in a fixed order: spinner, then error, then an empty-list
 * message, then the result list.
 */
package com.talrevia.ana.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.talrevia.ana.data.VideoRef
import com.talrevia.ana.player.SearchResult
import com.talrevia.ana.player.YouTubeSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; every holder is passed in by reference, so a new instance built on
 * each recomposition still sees the same remembered values.
 */
private class VideoSearchDialogContent(
    private val scope: CoroutineScope,
    private val context: Context,
    private val query: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val results: MutableState<List<SearchResult>>,
    private val searched: MutableState<Boolean>,
    private val existingIds: Set<String>,
    private val selected: SnapshotStateMap<String, SearchResult>,
    private val onDismiss: () -> Unit,
    private val onAdd: (List<VideoRef>) -> Unit,
) {
    /**
     * Stacks a header, the search row, a results pane that fills the leftover height, and a footer
     * with the selection count and the actions.
     */
    @Composable
    fun Content() {
        Column(Modifier.padding(20.dp)) {
            Text("Find videos", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Search YouTube and tick the ones you're happy for them to watch.",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
            )

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The keyboard search action does not check the Search button's enabled condition,
                // so a blank query relies on runSearch's own early return.
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    singleLine = true,
                    label = queryLabel,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            runSearch(
                                scope,
                                query,
                                loading,
                                error,
                                context,
                                results,
                                searched,
                            )
                        }
                    ),
                    modifier = Modifier.weight(1f),
                )
                // Enabled only for a non-blank query with no search in flight, which matches
                // runSearch treating a trimmed empty query as nothing to do.
                Button(
                    onClick = {
                        runSearch(
                            scope,
                            query,
                            loading,
                            error,
                            context,
                            results,
                            searched,
                        )
                    },
                    enabled = query.value.isNotBlank() && !loading.value,
                    content = searchLabel,
                )
            }

            Spacer(Modifier.height(12.dp))
            HorizontalDivider()

            // weight(1f) gives this pane whatever height the fixed rows leave, so the footer stays
            // on screen with a long result list.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // Branch order matters: while loading, an old error or old results stay hidden
                // behind the spinner, and an error hides any results kept from an earlier search.
                when {
                    loading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                    error.value != null -> Text(
                        error.value!!,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    )
                    // searched is set only after a successful search, so this shows the sample
                    // queries before any search and "Nothing found" after, for example, a search
                    // that returned an empty list.
                    results.value.isEmpty() -> Text(
                        if (searched.value)
                            "Nothing found. Try different words."
                        else "Try “Peppa Pig”, “nursery rhymes”, “Bluey”…",
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    )
                    else -> LazyColumn(Modifier.fillMaxSize()) {
                        // Reads the list once so the key lambda and the item content index the
                        // same list.
                        val items = results.value
                        // LazyColumn needs unique keys, so results must not repeat a videoId.
                        items(items.size, key = { items[it].videoId }, itemContent = searchResultItem(items, existingIds, selected))
                    }
                }
            }

            HorizontalDivider()

            Row(
                Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts the map's entries, for example three ticked videos give "3 selected".
                Text(
                    if (selected.isEmpty()) "Nothing selected" else "${selected.size} selected",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss, content = dismissLabel)
                    // Passes the selection to onAdd before calling onDismiss. runSearch never
                    // clears the selection, so ticks from earlier searches are included. Because
                    // the map is keyed by videoId, each video appears at most once.
                    Button(
                        onClick = {
                            onAdd(
                                selected.values.map {
                                    // VideoRef takes the id, title, channel and thumbnail URL in
                                    // that order.
                                    VideoRef(it.videoId, it.title, it.channel, it.thumbnailUrl)
                                }
                            )
                            onDismiss()
                        },
                        enabled = selected.isNotEmpty(),
                        content = addLabel(selected),
                    )
                }
            }
        }
    }

}

/**
 * Kept as top-level values so each recomposition passes the same lambda instances.
 */
private val queryLabel: @Composable () -> Unit = { Text("Search YouTube") }
private val searchLabel: @Composable RowScope.() -> Unit = { Text("Search") }
private val dismissLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

/**
 * The video search dialog: searches YouTube and hands the ticked videos to [onAdd]. Videos whose
 * ids are in [existingIds] are already in the playlist.
 */
@Composable
fun VideoSearchDialog(existingIds: Set<String>, onDismiss: () -> Unit, onAdd: (List<VideoRef>) -> Unit) {
    // Each holder is remembered here, so the query, results and selection survive recomposition
    // but start fresh once the dialog leaves the composition.
    val content = VideoSearchDialogContent(
        scope = rememberCoroutineScope(),
        context = LocalContext.current,
        query = remember { mutableStateOf("") },
        loading = remember { mutableStateOf(false) },
        error = remember { mutableStateOf<String?>(null) },
        results = remember { mutableStateOf(emptyList<SearchResult>()) },
        searched = remember { mutableStateOf(false) },
        existingIds = existingIds,
        selected = remember { mutableStateMapOf() },
        onDismiss = onDismiss,
        onAdd = onAdd,
    )
    // Back presses and taps outside the dialog go to onDismiss without calling onAdd.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) { content.Content() }
    }
}

/**
 * Searches YouTube for the query off the main thread; a blank query does nothing. The context is
 * part of the shared signature of both search triggers.
 */
internal fun runSearch(
    scope: CoroutineScope,
    query: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    @Suppress("UNUSED_PARAMETER") context: Context,
    results: MutableState<List<SearchResult>>,
    searched: MutableState<Boolean>,
) {
    // Trimming makes a whitespace-only query do nothing and sends the search without surrounding
    // spaces.
    val text = query.value.trim()
    if (text.isEmpty()) return
    // Both values change before the launch, so the next frame already shows the spinner and the
    // Search button is disabled.
    loading.value = true
    error.value = null
    scope.launch {
        try {
            // The search runs on the IO dispatcher and the result replaces the whole list back on
            // the scope's own dispatcher.
            results.value = withContext(Dispatchers.IO) { YouTubeSearch.search(text) }
            searched.value = true
        } catch (e: Exception) {
            // On failure the previous results and searched flag are kept, but the error branch
            // hides them. An exception with no message shows "Search failed".
            error.value = e.message ?: "Search failed"
        } finally {
            // Runs after success, failure or cancellation of the scope, so the spinner is always
            // cleared when the search coroutine ends.
            loading.value = false
        }
    }
}
