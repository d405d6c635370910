/*
 * Turns a list index into its item's key through the key function.
 */
package com.talrevia.ana.ui

private class VideoSearchItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
