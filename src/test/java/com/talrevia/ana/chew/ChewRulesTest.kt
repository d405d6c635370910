/*
 * Checks the chewing logic without a camera: a synthetic jaw signal fed to the detector, the meal
 * state machine's grace and face-lost rules under chosen timestamps, and how a profile's settings
 * become the two configs.
 */
package com.talrevia.ana.chew

import com.talrevia.ana.data.ChildProfile
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChewRulesTest {
    /** Feeds [seconds] of a jaw at 30 fps oscillating at [hz] (0 = still); returns the last result. */
    private fun ChewDetector.feed(hz: Double, seconds: Double, fromMs: Long = 0): ChewResult {
        var last: ChewResult? = null
        for (i in 0 until (seconds * 30).toInt()) {
            val t = i / 30.0
            // The jaw value swings between 0.1 and 0.5 around 0.3, and with hz 0 the sine is
            // always 0, so the value holds at 0.3.
            last = onSample(fromMs + (t * 1000).toLong(), (0.3 + 0.2 * sin(2 * PI * hz * t)).toFloat())
        }
        return last!!
    }

    @Test fun detectorNeedsAWarmWindowAndAChewingRate() {
        assertFalse(ChewDetector().feed(2.0, 0.5).ready)
        val still = ChewDetector().feed(0.0, 3.0)
        assertTrue(still.ready)
        assertFalse(still.chewing)
        val chewing = ChewDetector().feed(2.0, 3.0)
        assertTrue(chewing.chewing)
        assertEquals(2f, chewing.rateHz, 0.4f)
        // At 5 Hz the detector is ready yet reports no chewing, so a rate that fast is not taken
        // as chewing.
        val tremor = ChewDetector().feed(5.0, 3.0)
        assertTrue(tremor.ready)
        assertFalse(tremor.chewing)
    }

    @Test fun stallNagsAfterGraceAndOnlyUnbrokenChewingEndsIt() {
        val machine = MealStateMachine(MealConfig(graceMs = 1_000))
        assertEquals(MealState.Eating(0), machine.onFrame(0, faceVisible = true, chewing = true))
        // With a 1 s grace, 900 ms without chewing is still Eating and playing, and at 1 000 ms
        // the state turns to Nagging and shouldPlay turns false.
        assertEquals(MealState.Eating(900), machine.onFrame(900, faceVisible = true, chewing = false))
        assertTrue(machine.shouldPlay)
        assertEquals(MealState.Nagging(1_000), machine.onFrame(1_000, faceVisible = true, chewing = false))
        assertFalse(machine.shouldPlay)
        machine.onFrame(1_100, faceVisible = true, chewing = true)
        machine.onFrame(1_600, faceVisible = true, chewing = false)
        // The break at 1 600 restarts the count: chewing from 1 700 is still Nagging at 2 500, 800
        // ms in, but Eating at 2 600, 900 ms in. Had the break not counted, chewing since 1 100
        // would already have ended the nag.
        machine.onFrame(1_700, faceVisible = true, chewing = true)
        assertTrue(machine.onFrame(2_500, faceVisible = true, chewing = true) is MealState.Nagging)
        assertEquals(MealState.Eating(0), machine.onFrame(2_600, faceVisible = true, chewing = true))
        assertTrue(machine.shouldPlay)
    }

    @Test fun faceLostPastItsGraceIsAwayUnlessTheProfileSaysNot() {
        val machine = MealStateMachine(MealConfig(graceMs = 60_000))
        machine.onFrame(0, faceVisible = true, chewing = true)
        assertTrue(machine.onFrame(5_000, faceVisible = false, chewing = false) is MealState.Eating)
        // With the face lost, the state is still Eating at 5 000 ms and AwayFromTable 1 ms later
        // despite the 60 s grace, so face loss has its own limit.
        assertEquals(MealState.AwayFromTable(5_001), machine.onFrame(5_001, faceVisible = false, chewing = false))
        assertFalse(machine.shouldPlay)
        val staying = MealStateMachine(MealConfig(graceMs = 60_000, pauseWhenFaceLost = false))
        staying.onFrame(0, faceVisible = true, chewing = true)
        assertTrue(staying.onFrame(9_000, faceVisible = false, chewing = false) is MealState.Eating)
    }

    @Test fun profileTunablesMapOntoTheConfigs() {
        val profile = ChildProfile("id", "Mia", graceSeconds = 3, sensitivity = 0.05f, pauseWhenFaceLost = false)
        // graceSeconds 3 becomes graceMs 3 000, and sensitivity passes through as minAmplitude,
        // while the configs' other fields keep their defaults.
        assertEquals(MealConfig(graceMs = 3_000, pauseWhenFaceLost = false), profile.mealConfig())
        assertEquals(ChewConfig(minAmplitude = 0.05f), profile.chewConfig())
    }
}
