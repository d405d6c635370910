/*
 * A key function that returns null for every item, whatever its value.
 */
package com.talrevia.ana.ui

private object VideoSearchNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
