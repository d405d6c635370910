/*
 * Names the three screens the app can show.
 */
package com.talrevia.ana

enum class Screen {
    Meal,
    Gate,
    Settings,
}
