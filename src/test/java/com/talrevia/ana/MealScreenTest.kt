package com.talrevia.ana

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrevia.ana.data.ParentSettings
import com.talrevia.ana.player.AnaPlayer
import com.talrevia.ana.stubs.StandInCamera
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class MealScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private var nowMs = 0L

    /** Shows the camera [seconds] of frames at 10 fps, the jaw level given by the time in seconds. */
    private fun film(seconds: Int, jaw: (Double) -> Float) = repeat(seconds * 10) {
        StandInCamera.show(frame(jaw(nowMs / 1000.0)), nowMs * 1_000_000)
        nowMs += 100
    }

    private val chewing = { s: Double -> (0.5 + 0.3 * sin(2 * PI * 2 * s)).toFloat() }

    private fun start(settings: ParentSettings) = launchAna(settings).also {
        rule.await { StandInCamera.analyzers.isNotEmpty() }
    }

    @Test fun opensOnTheMealScreenInThemeAna() {
        launchAna().onActivity {
            assertEquals(R.style.Theme_Ana, it.packageManager.getActivityInfo(it.componentName, 0).themeResource)
        }
        rule.awaitText(text(R.string.tagline))
        rule.onNodeWithText(text(R.string.app_name)).assertExists()
    }

    @Test fun asksForTheCameraAndBindsItOnceGranted() {
        val scenario = launchAna(ParentSettings(listOf(child("a"))), camera = false)
        rule.awaitText(text(R.string.camera_needed))
        rule.onNodeWithText(text(R.string.grant_camera)).performClick()
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        rule.await { StandInCamera.analyzers.isNotEmpty() }
    }

    @Test fun chewingPlaysStallingNagsAndLeavingTheTablePauses() {
        val web = start(ParentSettings(listOf(child("a")))).webView()
        rule.awaitText(text(R.string.waiting))
        film(3, chewing)
        assertEquals("anaPlay()", web.lastScript)
        film(5) { 0.5f }
        assertEquals("anaPause()", web.lastScript)
        rule.onNodeWithText(text(R.string.nag_default)).assertExists()
        film(3, chewing)
        assertEquals("anaPlay()", web.lastScript)
        film(6) { 0f }
        assertEquals("anaPause()", web.lastScript)
        rule.onNodeWithText(text(R.string.nag_away)).assertExists()
    }

    @Test fun playsThePlaylistInOrder() {
        val web = start(ParentSettings(listOf(child("first", "second")))).webView()
        shadowOf(web).webViewClient.onPageFinished(web, AnaPlayer.PLAYER_URL)
        ShadowLooper.idleMainLooper()
        assertEquals("anaLoad('first')", web.lastScript)
        val bridge = shadowOf(web).getJavascriptInterface("Ana")
        bridge.javaClass.getMethod("onPlayerEvent", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, "state", """{"state":0}""")
        ShadowLooper.idleMainLooper()
        assertEquals("anaLoad('second')", web.lastScript)
    }

    @Test fun readoutShowsTheLastSignal() {
        start(ParentSettings(listOf(child("a").copy(showDetectorReadout = true))))
        film(1) { 0.5f }
        rule.awaitText("jawOpen 0.50 · 0.0 Hz", substring = true)
    }

    @Test fun mealEndsAfterMaxSessionMinutes() {
        val web = start(ParentSettings(listOf(child("a").copy(maxSessionMinutes = 1)))).webView()
        film(1, chewing)
        assertEquals("anaPlay()", web.lastScript)
        nowMs = 60_000
        film(1, chewing)
        assertEquals("anaPause()", web.lastScript)
        rule.awaitText("Meal time is over", substring = true)
    }
}
