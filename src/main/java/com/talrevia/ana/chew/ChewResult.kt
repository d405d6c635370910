package com.talrevia.ana.chew

/**
 * Snapshot of what the detector currently thinks about the jaw.
 */
data class ChewResult(
    val chewing: Boolean,
    /**
     * Window is full enough to trust `chewing`.
     */
    val ready: Boolean,
    /**
     * Dominant oscillation frequency, Hz.
     */
    val rateHz: Float,
    /**
     * RMS amplitude (post-smoothing).
     */
    val amplitude: Float,
)
