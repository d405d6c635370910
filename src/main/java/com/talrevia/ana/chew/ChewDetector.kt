package com.talrevia.ana.chew

import kotlin.collections.ArrayDeque
import kotlin.math.sqrt

/**
 * Pure sliding-window chew/tremor detector over a jawOpen time series. No
 * android.* imports. Feed one [onSample] per frame.
 */
class ChewDetector(private val config: ChewConfig = ChewConfig()) {

    private val samples = ArrayDeque<Sample>()
    private val smoother = ArrayDeque<Float>()

    /**
     * Feed one jawOpen sample. Returns the current analysis. A still jaw
     * (neutral face, mouth closed) -> chewing=false, and a held static jaw
     * opening isn't periodic enough to trip the Schmitt trigger.
     * [ChewResult.ready] = false until the window has warmed up.
     */
    fun onSample(timestampMs: Long, jawOpen: Float): ChewResult {
        smoother.addLast(jawOpen)
        // Moving average over the last smoothingTaps raw values; until that many have arrived it
        // averages fewer.
        while (smoother.size > config.smoothingTaps) smoother.removeFirst()
        val smoothed = smoother.average().toFloat()

        samples.addLast(Sample(timestampMs, smoothed))
        val cutoff = timestampMs - config.windowMs
        // Drop samples older than the window; a sample exactly at the cutoff is kept.
        while (samples.isNotEmpty() && samples.first().timestampMs < cutoff) {
            samples.removeFirst()
        }
        return analyse(timestampMs)
    }

    fun reset() {
        samples.clear()
        smoother.clear()
    }

    private fun analyse(nowMs: Long): ChewResult {
        val spanMs = if (samples.size < 2) 0L else nowMs - samples.first().timestampMs
        // With the defaults this stays not ready until 20 samples span at least 1250 ms.
        if (samples.size < config.minSamples || spanMs < config.windowMs / 2) {
            return ChewResult(chewing = false, ready = false, rateHz = 0f, amplitude = 0f)
        }

        val mean = samples.sumOf { it.value.toDouble() } / samples.size
        val centered = samples.map { (it.value - mean).toFloat() }
        val rms = sqrt(centered.sumOf { (it * it).toDouble() } / centered.size).toFloat()
        if (rms < config.minAmplitude) {
            return ChewResult(
                chewing = false,
                ready = true,
                rateHz = 0f,
                amplitude = rms
            )
        }

        // Schmitt-trigger crossings: hysteresis band gives the
        // dominant cycle count without windowed-FFT machinery.
        val band = rms * config.hysteresis
        var crossings = 0
        var state = 0
        for (value in centered) {
            when {
                value > band && state != 1 -> {
                    // The first arming from state 0 is not counted, so only flips between the two
                    // bands count, and one full cycle gives two.
                    if (state != 0) crossings++
                    state = 1
                }

                value < -band && state != -1 -> {
                    if (state != 0) crossings++
                    state = -1
                }
            }
        }
        val seconds = spanMs / 1000f
        // Example: 10 crossings over a 2.5 s span give 5 cycles, so 2 Hz, which is inside the
        // default band.
        val rateHz = if (seconds > 0f) (crossings / 2f) / seconds else 0f

        val chewing = rateHz in config.minRateHz..config.maxRateHz
        return ChewResult(chewing = chewing, ready = true, rateHz = rateHz, amplitude = rms)
    }

    private data class Sample(val timestampMs: Long, val value: Float)
}
