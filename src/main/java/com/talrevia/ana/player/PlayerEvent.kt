package com.talrevia.ana.player

/** Playback events delivered by [AnaPlayer] after parsing the page's JS bridge callbacks. */
sealed interface PlayerEvent {
    /** The page reports the player as ready. */
    data object Ready : PlayerEvent

    /** IFrame state change; [code] is a YT.PlayerState code. */
    data class State(val code: Int) : PlayerEvent

    /** An IFrame error; [code] is YouTube's error code. */
    data class Error(val code: Int) : PlayerEvent

    /** The player shell page failed to load. */
    data class ShellFailed(val reason: String) : PlayerEvent

    /** Diagnostic from the page / WebView client. */
    data class Trace(val line: String) : PlayerEvent
}
