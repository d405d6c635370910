/*
 * Lets a keyboard action start a search: when invoked, it ignores the KeyboardActionScope and
 * calls runSearch with the same scope, context and state holders it was built with.
 */
package com.talrevia.ana.ui

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.talrevia.ana.player.SearchResult
import kotlinx.coroutines.CoroutineScope

private class VideoSearchKeyAction(
    private val scope: CoroutineScope,
    private val query: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val context: Context,
    private val results: MutableState<List<SearchResult>>,
    private val searched: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        // Uses the same arguments and order as RunSearchAction's call.
        runSearch(scope, query, loading, error, context, results, searched)
    }
}
