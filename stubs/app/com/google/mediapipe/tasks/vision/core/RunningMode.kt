// Stand-in for MediaPipe's RunningMode (MediaPipe tasks-vision is not served here).
package com.google.mediapipe.tasks.vision.core

/** How a vision task receives frames; the app runs on a live camera stream. */
enum class RunningMode { LIVE_STREAM }
