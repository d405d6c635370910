/*
 * Holds one child's serializable settings and turns its detection tunables into config objects:
 * grace seconds become MealConfig milliseconds, and sensitivity becomes ChewConfig's minimum
 * amplitude.
 */
package com.talrevia.ana.data

import com.talrevia.ana.chew.ChewConfig
import com.talrevia.ana.chew.MealConfig
import kotlinx.serialization.Serializable

/** A child and how their eating is detected. Tunables map onto ChewConfig / MealConfig. */
@Serializable
data class ChildProfile(
    val id: String,
    val name: String,
    val avatarEmoji: String = "🧒",
    val graceSeconds: Int = 8,
    val sensitivity: Float = 0.015f,
    val pauseWhenFaceLost: Boolean = true,
    val playlist: List<VideoRef> = emptyList(),
    val maxSessionMinutes: Int = 20,
    val showDetectorReadout: Boolean = false,
) {
    /**
     * Multiplying by 1000L does the math in Long, so the default 8 seconds gives 8000 ms without
     * Int overflow.
     */
    fun mealConfig() = MealConfig(
        graceMs = graceSeconds * 1000L,
        pauseWhenFaceLost = pauseWhenFaceLost,
    )

    /**
     * Sensitivity passes through unchanged, so the default is a 0.015 minimum amplitude.
     */
    fun chewConfig() = ChewConfig(minAmplitude = sensitivity)
}
