package com.talrevia.ana.chew

// Plain Kotlin configuration for MealStateMachine.
data class MealConfig(
    val graceMs: Long = 8_000L,         // "take it to the table" window before first nag
    val resumeConfirmMs: Long = 900L,   // sustained chewing needed to leave nagging
    val faceLostGraceMs: Long = 5_000L, // keeps Ana paused long enough to ignore brief occlusion
    val pauseWhenFaceLost: Boolean = true,
)
