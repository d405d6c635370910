package com.talrevia.ana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talrevia.ana.R
import com.talrevia.ana.data.ParentSettings
import com.talrevia.ana.data.SettingsRepository
import kotlinx.coroutines.launch

/** The parents' settings: child profiles, a new child, a new PIN. */
@Composable
fun SettingsScreen(settings: ParentSettings, repository: SettingsRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text(stringResource(R.string.parent_settings), style = MaterialTheme.typography.headlineSmall) }
        profileItems(
            settings.profiles,
            settings,
            onUpdateProfile = { scope.launch { repository.upsertProfile(it) } },
            onDeleteProfile = { scope.launch { repository.deleteProfile(it.id) } },
            onSelectProfile = { scope.launch { repository.setActiveProfile(it.id) } },
        )
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.weight(1f), label = { Text("Child's name") }, singleLine = true)
                Button(
                    enabled = name.isNotBlank(),
                    onClick = {
                        val profile = SettingsRepository.newProfile(name.trim())
                        name = ""
                        scope.launch { repository.upsertProfile(profile) }
                    },
                ) { Text("Add child") }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PinField(newPin, "New PIN", Modifier.weight(1f)) { newPin = it }
                Button(
                    enabled = newPin.isNotBlank(),
                    onClick = {
                        val pin = newPin
                        newPin = ""
                        scope.launch { repository.setPin(pin) }
                    },
                ) { Text("Change PIN") }
            }
        }
        item { TextButton(onClick = onBack) { Text("Back") } }
    }
}
