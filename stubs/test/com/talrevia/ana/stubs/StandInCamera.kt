/*
 * Stand-in for the device's front camera, for runs and tests under Robolectric only (test class
 * path). Its shadows, named in robolectric.properties, let the app's unchanged CameraX binding run:
 * ProcessCameraProvider.getInstance resolves at once, bindToLifecycle records the ImageAnalysis, and
 * setAnalyzer records its analyzer. [StandInCamera.show] shows the camera a Bitmap.
 */
package com.talrevia.ana.stubs

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** What the app bound, and a way to show the camera a frame. */
object StandInCamera {
    class Binding(val owner: LifecycleOwner, val analysis: ImageAnalysis)

    private val all = CopyOnWriteArrayList<Binding>()
    private var app: Any? = null

    /** This run's bindings; Robolectric makes a new Application per test and never resets a @Config shadow. */
    val bindings: MutableList<Binding>
        get() = synchronized(this) {
            RuntimeEnvironment.getApplication().let { if (it !== app) { app = it; all.clear() } }
            all
        }

    /** The analyzers bound to a started lifecycle, as the real camera would feed them. */
    val analyzers get() = bindings.filter { it.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
        .mapNotNull { Shadow.extract<ShadowImageAnalysis>(it.analysis).target }

    /** Hands [bitmap] to each bound analyzer on its executor; returns once each has closed the frame. */
    fun show(bitmap: Bitmap, timestampNs: Long, rotationDegrees: Int = 0) {
        val targets = analyzers
        check(targets.isNotEmpty()) { "no analyzer is bound to a started lifecycle" }
        val closed = CountDownLatch(targets.size)
        for ((executor, analyzer) in targets) {
            val image = StandInImageProxy(bitmap, timestampNs, rotationDegrees) { closed.countDown() }
            executor.execute { analyzer.analyze(image) }
        }
        check(closed.await(5, TimeUnit.SECONDS)) { "the analyzer did not close the frame at $timestampNs ns" }
        ShadowLooper.idleMainLooper() // what the analyzer posted to the main thread
    }

    /**
     * Every Camera method except equals, hashCode and toString throws, unlike the camera CameraX
     * returns from bindToLifecycle.
     */
    internal val camera = Proxy.newProxyInstance(Camera::class.java.classLoader, arrayOf(Camera::class.java)) { proxy, m, args ->
        when (m.name) {
            "equals" -> proxy === args?.get(0)
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "StandInCamera"
            else -> throw UnsupportedOperationException("StandInCamera: Camera.${m.name}")
        }
    } as Camera
}

/** `ProcessCameraProvider.getInstance(context)`, a Kotlin companion method. */
@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
class ShadowProcessCameraProviderCompanion {
    @Implementation
    fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ListenableFuture<ProcessCameraProvider> {
        // Returns whatever provider sAppInstance holds, at once and with no setup, whereas
        // CameraX's getInstance initialises CameraX before its future completes.
        val provider = ReflectionHelpers.getStaticField<ProcessCameraProvider>(ProcessCameraProvider::class.java, "sAppInstance")
        return CallbackToFutureAdapter.getFuture { it.set(provider); "StandInCamera" }
    }
}

@Implements(value = ProcessCameraProvider::class, isInAndroidSdk = false)
class ShadowProcessCameraProvider {
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, @Suppress("UNUSED_PARAMETER") selector: CameraSelector, vararg useCases: UseCase): Camera {
        for (u in useCases) if (u is ImageAnalysis && StandInCamera.bindings.none { it.analysis === u })
            StandInCamera.bindings += StandInCamera.Binding(owner, u)
        return StandInCamera.camera
    }

    @Implementation
    fun unbind(vararg useCases: UseCase) { StandInCamera.bindings.removeAll { b -> useCases.any { it === b.analysis } } }
}

/** Records the analyzer and its executor instead of wiring them into CameraX's pipeline. */
@Implements(value = ImageAnalysis::class, isInAndroidSdk = false)
class ShadowImageAnalysis {
    @Volatile var target: Pair<Executor, ImageAnalysis.Analyzer>? = null

    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) { target = executor to analyzer }

    @Implementation
    fun clearAnalyzer() { target = null }
}
