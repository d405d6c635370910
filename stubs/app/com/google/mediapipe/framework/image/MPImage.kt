// Stand-in for MediaPipe's image classes (MediaPipe tasks-vision is not served here): only what
// the app calls.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

/** An image handed to a MediaPipe task; this stand-in holds the frame's Bitmap. */
class MPImage internal constructor(internal val bitmap: Bitmap)

/** Wraps a Bitmap as an [MPImage]. */
class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build() = MPImage(bitmap)
}
