// Stand-in for MediaPipe's FaceLandmarker (MediaPipe tasks-vision is not served here, and face
// landmarking is what no served package can do). It reports no face for an all-black frame, else
// one face whose jawOpen blendshape score is the mean brightness (0..1) of the frame's lower half,
// handed to the result listener with the frame's timestamp.
package com.google.mediapipe.tasks.vision.facelandmarker

import android.content.Context
import android.graphics.Bitmap
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.ErrorListener
import com.google.mediapipe.tasks.core.ResultListener
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.util.Optional

/** A face's blendshape score. */
class Category(private val name: String, private val score: Float) {
    fun categoryName() = name
    fun score() = score
}

/** One frame's result: per face, its blendshapes. */
class FaceLandmarkerResult(
    private val timestampMs: Long,
    private val blendshapes: Optional<List<List<Category>>>,
) {
    fun timestampMs() = timestampMs
    fun faceBlendshapes() = blendshapes
}

/** Finds faces in live frames and reports their blendshapes to the options' result listener. */
class FaceLandmarker private constructor(private val options: FaceLandmarkerOptions) {

    /**
     * Timestamps are not checked here, though MediaPipe's live-stream mode rejects one that is not
     * greater than the last.
     */
    fun detectAsync(image: MPImage, timestampMs: Long) {
        try {
            val faces = jawOpen(image.bitmap)?.let { listOf(listOf(Category("jawOpen", it))) }.orEmpty()
            val blendshapes = if (options.outputFaceBlendshapes) Optional.of(faces) else Optional.empty()
            // The listener runs on the caller's thread before detectAsync returns, whereas
            // MediaPipe delivers live-stream results asynchronously.
            options.resultListener?.run(FaceLandmarkerResult(timestampMs, blendshapes), image)
        } catch (e: RuntimeException) {
            options.errorListener?.onError(e)
        }
    }

    /**
     * Releases nothing, unlike MediaPipe, whose close frees the task's native resources.
     */
    fun close() {}

    private fun jawOpen(frame: Bitmap): Float? {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        if (pixels.all { it and 0xFFFFFF == 0 }) return null
        val lowerHalf = pixels.copyOfRange(frame.width * (frame.height / 2), pixels.size)
        return lowerHalf.map { ((it shr 16 and 0xFF) + (it shr 8 and 0xFF) + (it and 0xFF)) / 765f }.average().toFloat()
    }

    /** The landmarker's options; the stand-in makes up at most one face, on the CPU, from a live stream. */
    class FaceLandmarkerOptions private constructor(
        val outputFaceBlendshapes: Boolean,
        val resultListener: ResultListener<FaceLandmarkerResult, MPImage>?,
        val errorListener: ErrorListener?,
    ) {
        class Builder {
            private var outputFaceBlendshapes = false
            private var resultListener: ResultListener<FaceLandmarkerResult, MPImage>? = null
            private var errorListener: ErrorListener? = null
            fun setBaseOptions(@Suppress("UNUSED_PARAMETER") options: BaseOptions) = this
            fun setRunningMode(@Suppress("UNUSED_PARAMETER") mode: RunningMode) = this
            fun setOutputFaceBlendshapes(output: Boolean) = apply { outputFaceBlendshapes = output }
            fun setNumFaces(@Suppress("UNUSED_PARAMETER") count: Int) = this
            fun setMinFaceDetectionConfidence(@Suppress("UNUSED_PARAMETER") confidence: Float) = this
            fun setMinTrackingConfidence(@Suppress("UNUSED_PARAMETER") confidence: Float) = this
            fun setResultListener(listener: ResultListener<FaceLandmarkerResult, MPImage>) = apply { resultListener = listener }
            fun setErrorListener(listener: ErrorListener) = apply { errorListener = listener }
            fun build() = FaceLandmarkerOptions(outputFaceBlendshapes, resultListener, errorListener)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun createFromOptions(@Suppress("UNUSED_PARAMETER") context: Context, options: FaceLandmarkerOptions) =
            FaceLandmarker(options)
    }
}
