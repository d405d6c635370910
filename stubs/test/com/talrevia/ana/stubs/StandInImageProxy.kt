// Part of the front-camera stand-in (see StandInCamera.kt): an ImageProxy over a Bitmap, what the
// stand-in camera hands to the app's ImageAnalysis.Analyzer.
package com.talrevia.ana.stubs

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData

/** One camera frame: the Bitmap, its timestamp (ns) and the rotation that makes it upright. */
class StandInImageProxy(
    private val bitmap: Bitmap,
    private val timestampNs: Long,
    private val rotationDegrees: Int,
    private val onClose: () -> Unit,
) : ImageProxy, ImageInfo {
    private var closed = false
    private var crop = Rect(0, 0, bitmap.width, bitmap.height)

    // Like CameraX, each call returns a new Bitmap that the analyzer owns.
    override fun toBitmap(): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
    override fun getWidth() = bitmap.width
    override fun getHeight() = bitmap.height
    /**
     * Always RGBA_8888, whereas CameraX analysis frames are YUV_420_888 unless RGBA output is
     * requested.
     */
    override fun getFormat() = PixelFormat.RGBA_8888
    override fun getImageInfo(): ImageInfo = this
    override fun getCropRect() = Rect(crop)
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
    /**
     * Throws, whereas a CameraX frame exposes its pixel planes here.
     */
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = throw UnsupportedOperationException("use toBitmap()")
    override fun getImage(): Image? = null
    override fun close() { if (!closed) { closed = true; onClose() } }

    override fun getTimestamp() = timestampNs
    override fun getRotationDegrees() = rotationDegrees
    override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
    override fun populateExifData(exifBuilder: ExifData.Builder) { exifBuilder.setOrientationDegrees(rotationDegrees) }
}
