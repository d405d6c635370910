/*
 * Wraps runSearch as a no-argument function object, so a caller can hold one callable that passes
 * the same scope, context and state holders on each invocation.
 */
package com.talrevia.ana.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talrevia.ana.player.SearchResult
import kotlinx.coroutines.CoroutineScope

private class RunSearchAction(
    private val scope: CoroutineScope,
    private val query: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val context: Context,
    private val results: MutableState<List<SearchResult>>,
    private val searched: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        runSearch(scope, query, loading, error, context, results, searched)
    }
}
