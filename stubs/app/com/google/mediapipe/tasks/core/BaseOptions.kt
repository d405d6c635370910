// Stand-in for MediaPipe's task options and listener types (MediaPipe tasks-vision is not served
// here): only what the app calls. The stand-in landmarker needs no model file and runs on the CPU.
package com.google.mediapipe.tasks.core

/** Where a task would run. */
enum class Delegate { CPU }

/** Options every task takes; the stand-in has no model to load and no other place to run. */
class BaseOptions private constructor() {
    class Builder {
        /**
         * The path is dropped, so a missing model never fails here, unlike MediaPipe.
         */
        fun setModelAssetPath(@Suppress("UNUSED_PARAMETER") path: String) = this
        fun setDelegate(@Suppress("UNUSED_PARAMETER") delegate: Delegate) = this
        fun build() = BaseOptions()
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

/** Receives a live-stream task's result together with its input. */
fun interface ResultListener<R, I> {
    fun run(result: R, input: I)
}

/** Receives a task's failure. */
fun interface ErrorListener {
    fun onError(e: RuntimeException)
}
