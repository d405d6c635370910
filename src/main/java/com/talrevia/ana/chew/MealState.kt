/*
 * Models the four meal phases, each timed phase carrying its elapsed milliseconds.
 */
package com.talrevia.ana.chew

sealed interface MealState {
    data object Waiting : MealState
    data class Eating(val stillMs: Long) : MealState
    data class Nagging(val stalledMs: Long) : MealState
    data class AwayFromTable(val awayMs: Long) : MealState
}
