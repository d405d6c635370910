package com.talrevia.ana.chew

/**
 * Tunables for [ChewDetector].
 */
data class ChewConfig(
    /**
     * Sliding analysis window.
     */
    val windowMs: Long = 2_500L,

    /**
     * Minimum samples before we'll claim anything.
     */
    val minSamples: Int = 20,

    /**
     * Moving-average taps over jawOpen. 1 = raw; live webcam landmarks want
     * ~3+ to suppress per-frame tracking jitter, which otherwise inflates
     * apparent oscillation.
     */
    val smoothingTaps: Int = 3,

    /**
     * RMS oscillation amplitude (0..1 jawOpen units) below which we declare
     * steady — neutral face / mouth held closed.
     */
    val minAmplitude: Float = 0.015f,

    /**
     * Schmitt trigger: oscillation requires crossing +/-(hysteresis*RMS)
     * around the mean, so noise riding the mean doesn't count as chews.
     */
    val hysteresis: Float = 0.3f,

    /**
     * Accept band for the oscillation rate. Rates outside this = rhythmic
     * but not chewing, not counted.
     */
    val minRateHz: Float = 0.7f,
    val maxRateHz: Float = 3.0f,
)
