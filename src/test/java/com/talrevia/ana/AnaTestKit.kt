package com.talrevia.ana

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.talrevia.ana.data.ChildProfile
import com.talrevia.ana.data.ParentSettings
import com.talrevia.ana.data.PinLock
import com.talrevia.ana.data.SettingsRepository
import com.talrevia.ana.data.VideoRef
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()

fun text(id: Int): String = app.getString(id)

/** Starts MainActivity over [settings], with the camera permission when [camera]. */
fun launchAna(settings: ParentSettings = ParentSettings(), camera: Boolean = true): ActivityScenario<MainActivity> {
    runBlocking { SettingsRepository(app).update { settings } }
    if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
    return ActivityScenario.launch(MainActivity::class.java)
}

fun withPin(pin: String, vararg profiles: ChildProfile) =
    PinLock.newSalt().let { ParentSettings(profiles.toList(), pinSalt = it, pinHash = PinLock.hash(pin, it)) }

fun storedSettings() = runBlocking { SettingsRepository(app).settings.first() }

/** A child with a one-second grace and the given playlist. */
fun child(vararg videoIds: String) = ChildProfile("kid", "Mia", graceSeconds = 1, playlist = videoIds.map { VideoRef(it) })

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Meal -> parents' button -> Gate under [heading] -> [pin] -> OK. */
fun ComposeTestRule.enterGate(pin: String, heading: Int = R.string.enter_pin) {
    awaitText("Parents")
    onNodeWithText("Parents").performClick()
    onNodeWithText(text(heading)).assertExists()
    onNodeWithText("PIN").performTextInput(pin)
    onNodeWithText("OK").performClick()
}

/** Waits for [condition], letting the main thread (DataStore writes, camera binding) run meanwhile. */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(5_000) { waitForIdle(); condition() }

/** A camera frame of one grey level; 0 is black, which the landmarker stand-in sees as no face. */
fun frame(level: Float): Bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    .apply { (level * 255).toInt().let { eraseColor(Color.rgb(it, it, it)) } }

fun ActivityScenario<MainActivity>.webView(): WebView {
    var found: WebView? = null
    fun search(v: View) {
        if (v is WebView) found = v else if (v is ViewGroup) (0 until v.childCount).forEach { search(v.getChildAt(it)) }
    }
    onActivity { search(it.window.decorView) }
    return found!!
}

val WebView.lastScript: String? get() = shadowOf(this).lastEvaluatedJavascript
