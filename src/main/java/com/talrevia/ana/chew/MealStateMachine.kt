/*
 * Turns per-frame face and chewing flags into a MealState. onFrame updates the timestamps, then
 * picks away, nagging or eating from the elapsed times. shouldPlay reads the resulting state, and
 * reset restarts the timing.
 */
package com.talrevia.ana.chew

/**
 * Pure state machine. Feed it "is it chewing?" + timestamps; it tells you how long
 * chewing has been still and whether to nag.
 */
class MealStateMachine(private val config: MealConfig = MealConfig()) {
    private var started = false
    private var lastChewMs = 0L
    private var lastFaceMs = 0L
    /**
     * Start of the current unbroken chewing run; any frame without chewing clears it.
     */
    private var chewingSinceMs: Long? = null

    var state: MealState = MealState.Waiting
        private set

    fun onFrame(nowMs: Long, faceVisible: Boolean, chewing: Boolean): MealState {
        // The first frame seeds both timestamps, so elapsed times start at zero instead of
        // counting from 0L.
        if (!started) {
            started = true
            lastChewMs = nowMs
            lastFaceMs = nowMs
        }
        if (faceVisible) lastFaceMs = nowMs
        if (chewing) {
            lastChewMs = nowMs
            if (chewingSinceMs == null) chewingSinceMs = nowMs
        } else {
            chewingSinceMs = null
        }

        val faceLostMs = nowMs - lastFaceMs
        val stillMs = nowMs - lastChewMs
        state = when {
            // Checked first, so face loss also interrupts nagging; afterwards the state is
            // rechecked only through stillMs.
            config.pauseWhenFaceLost && faceLostMs > config.faceLostGraceMs ->
                MealState.AwayFromTable(faceLostMs)
            state is MealState.Nagging -> {
                val since = chewingSinceMs
                // Example: with resumeConfirmMs 900 and chewing since 10000, a frame at 10900
                // gives Eating(0).
                if (since != null && nowMs - since >= config.resumeConfirmMs) {
                    MealState.Eating(0L)
                } else {
                    MealState.Nagging(stillMs)
                }
            }
            stillMs >= config.graceMs -> MealState.Nagging(stillMs)
            else -> MealState.Eating(stillMs)
        }
        return state
    }

    /** Should the persistent audio sound right now? */
    val shouldPlay: Boolean
        get() = state !is MealState.Nagging && state !is MealState.AwayFromTable

    fun reset(nowMs: Long) {
        state = MealState.Waiting
        lastChewMs = nowMs
        lastFaceMs = nowMs
        chewingSinceMs = null
        started = true
    }
}
