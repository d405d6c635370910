package com.talrevia.ana.chew

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrevia.ana.app
import com.talrevia.ana.frame
import com.talrevia.ana.stubs.StandInImageProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceChewAnalyzerTest {
    private val signals = mutableListOf<FrameSignal>()
    private val analyzer = FaceChewAnalyzer(app, ChewConfig()) { signals += it }

    private fun show(bitmap: Bitmap, ms: Long, rotation: Int = 0) =
        analyzer.analyze(StandInImageProxy(bitmap, ms * 1_000_000, rotation) {})

    @Test fun rotatedFramesAreAnalysedUpright() {
        // White on the left, black on the right: upright, the left half is the top (90) or bottom (270).
        val sideways = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLACK)
            for (x in 0 until 4) for (y in 0 until 8) setPixel(x, y, Color.WHITE)
        }
        show(sideways, 1, rotation = 90)
        show(sideways, 2, rotation = 270)
        // Timestamps handed in as nanoseconds come back as milliseconds, in the order the frames
        // were shown.
        assertEquals(listOf(1L, 2L), signals.map { it.timestampMs })
        assertEquals(0f, signals[0].jawOpen, 0.1f)
        assertEquals(1f, signals[1].jawOpen, 0.1f)
    }

    @Test fun aBlackFrameIsNoFaceAndRestartsTheWindow() {
        // Thirty frames 100 ms apart, spanning 2.9 s, warm the detector; the black frame at 3 000
        // then resets it, so the next face frame is not ready.
        for (i in 0L until 30) show(frame(0.5f), i * 100)
        assertTrue(signals.last().chew.ready)
        show(frame(0f), 3_000)
        assertFalse(signals.last().faceVisible)
        show(frame(0.5f), 3_100)
        assertFalse(signals.last().chew.ready)
    }
}
