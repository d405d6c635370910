package com.talrevia.ana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.talrevia.ana.R
import com.talrevia.ana.data.ParentSettings
import com.talrevia.ana.data.PinLock
import com.talrevia.ana.data.SettingsRepository
import kotlinx.coroutines.launch

/** The parents' gate: sets the first PIN, or checks it, before [onOpen] shows the settings. */
@Composable
fun GateScreen(settings: ParentSettings, repository: SettingsRepository, onOpen: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var pin by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            stringResource(if (settings.hasPin) R.string.enter_pin else R.string.set_pin),
            style = MaterialTheme.typography.headlineSmall,
        )
        PinField(pin, "PIN") { pin = it; wrong = false }
        if (wrong) Text(stringResource(R.string.wrong_pin), color = MaterialTheme.colorScheme.error)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onBack) { Text("Back") }
            Button(
                enabled = pin.isNotBlank(),
                onClick = {
                    val salt = settings.pinSalt
                    val hash = settings.pinHash
                    when {
                        salt == null || hash == null -> scope.launch { repository.setPin(pin); onOpen() }
                        PinLock.verify(pin, salt, hash) -> onOpen()
                        else -> wrong = true
                    }
                },
            ) { Text("OK") }
        }
    }
}

/** A password field that takes digits only. */
@Composable
internal fun PinField(pin: String, label: String, modifier: Modifier = Modifier, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = pin,
        onValueChange = { onChange(it.filter(Char::isDigit)) },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = modifier,
    )
}
