package com.talrevia.ana.chew

/** One analyzed frame: face presence + the jaw signal + chew verdict. */
data class FrameSignal(
    val timestampMs: Long,
    val faceVisible: Boolean,
    val jawOpen: Float,
    val chew: ChewResult,
)
