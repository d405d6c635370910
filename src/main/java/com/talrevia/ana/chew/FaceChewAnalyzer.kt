/*
 * Turns CameraX frames into per-frame face and chew signals. Each frame is rotated upright,
 * wrapped as a MediaPipe image and submitted asynchronously with a millisecond timestamp. Results
 * come back through onLandmarks, which reads the jawOpen blendshape score of the first face and
 * feeds it, under a lock, to a shared ChewDetector. A frame with no face resets that detector, so
 * chew analysis has to warm up again when the face returns. Each result becomes a FrameSignal
 * passed to onSignal; if the landmarker could not be built, frames are only closed and no signals
 * are emitted.
 */
package com.talrevia.ana.chew

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult

/**
 * CameraX [ImageAnalysis.Analyzer] that runs MediaPipe FaceLandmarker (LIVE_STREAM)
 * and emits a [FrameSignal] per processed frame via [onSignal].
 */
class FaceChewAnalyzer(
    context: Context,
    private val config: ChewConfig = ChewConfig(),
    private val onSignal: (FrameSignal) -> Unit,
) : ImageAnalysis.Analyzer {

    companion object {
        const val MODEL_ASSET = "face_landmarker.task"
        private const val JAW_OPEN = "jawOpen"
        private const val TAG = "AnaFaceAnalyzer"
    }

    private val detector = ChewDetector(config)
    // detectAsync and the live result listener may run on different threads.
    // ChewDetector is mutable, so guard it.
    private val lock = Any()
    /**
     * Null when creation fails, and analyze then only closes frames. Results never return from
     * detectAsync directly; they arrive through the listener set below.
     */
    private val landmarker: FaceLandmarker? = try {
        FaceLandmarker.createFromOptions(
            context,
            FaceLandmarker.FaceLandmarkerOptions.builder()
                .setBaseOptions(
                    BaseOptions.builder()
                        .setModelAssetPath(MODEL_ASSET)
                        .setDelegate(Delegate.CPU)
                        .build()
                )
                .setRunningMode(RunningMode.LIVE_STREAM)
                .setOutputFaceBlendshapes(true)
                .setNumFaces(1)
                .setMinFaceDetectionConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .setResultListener(::onLandmarks)
                .setErrorListener { e -> Log.e(TAG, "landmarker error", e) }
                .build()
        )
    } catch (e: Exception) {
        Log.e(TAG, "failed to create FaceLandmarker; is $MODEL_ASSET in assets/?", e)
        null
    }

    override fun analyze(image: ImageProxy) {
        val lm = landmarker
        if (lm == null) {
            image.close()
            return
        }
        // Any failure drops just this frame, and finally always closes the ImageProxy so CameraX
        // can deliver the next one.
        try {
            val bitmap = rotated(image.toBitmap(), image.imageInfo.rotationDegrees)
            val mpImage = BitmapImageBuilder(bitmap).build()
            // ImageInfo timestamps are in nanoseconds, so dividing gives milliseconds
            // (3_200_000_000 ns becomes 3200 ms), the unit ChewDetector windows over.
            lm.detectAsync(mpImage, image.imageInfo.timestamp / 1_000_000)
        } catch (e: Exception) {
            Log.w(TAG, "frame dropped", e)
        } finally {
            image.close()
        }
    }

    private fun onLandmarks(result: FaceLandmarkerResult, @Suppress("UNUSED_PARAMETER") input: Any) {
        val ts = result.timestampMs()
        // Only face 0's blendshapes are read, since one face is requested; the value is null when
        // no face is found or jawOpen is absent.
        val jaw = result.faceBlendshapes()
            .takeIf { it.isPresent && it.get().isNotEmpty() }
            ?.get()?.get(0)
            ?.firstOrNull { it.categoryName() == JAW_OPEN }
            ?.score()
        val signal = synchronized(lock) {
            if (jaw == null) {
                detector.reset()
                FrameSignal(ts, faceVisible = false, jawOpen = 0f,
                    chew = ChewResult(false, ready = false, rateHz = 0f, amplitude = 0f))
            } else {
                FrameSignal(ts, faceVisible = true, jawOpen = jaw,
                    chew = detector.onSample(ts, jaw))
            }
        }
        // Called outside the lock, on whichever thread delivers the result.
        onSignal(signal)
    }

    /** Releases the landmarker. */
    fun close() { landmarker?.close() }

    private fun rotated(src: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return src
        val m = Matrix().apply { postRotate(degrees.toFloat()) }
        // A 90-degree turn of a 640x480 frame yields a 480x640 bitmap; true turns on filtering.
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
    }
}
