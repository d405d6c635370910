package com.talrevia.ana

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.talrevia.ana.data.SettingsRepository
import com.talrevia.ana.ui.GateScreen
import com.talrevia.ana.ui.MealScreen
import com.talrevia.ana.ui.SettingsScreen

/** Ana's one activity: shows the [Screen] chosen, with the settings DataStore holds. */
class MainActivity : ComponentActivity() {
    private val repository by lazy { SettingsRepository(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface {
                    // Nothing shows until DataStore has answered, so no screen starts on defaults.
                    val settings by repository.settings.collectAsState(initial = null)
                    var screen by rememberSaveable { mutableStateOf(Screen.Meal) }
                    BackHandler(enabled = screen != Screen.Meal) { screen = Screen.Meal }
                    val current = settings ?: return@Surface
                    when (screen) {
                        Screen.Meal -> MealScreen(current.activeProfile, onParents = { screen = Screen.Gate })
                        Screen.Gate -> GateScreen(current, repository, onOpen = { screen = Screen.Settings }, onBack = { screen = Screen.Meal })
                        Screen.Settings -> SettingsScreen(current, repository, onBack = { screen = Screen.Meal })
                    }
                }
            }
        }
    }
}
