package com.talrevia.ana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talrevia.ana.data.ChildProfile

/**
 * A child profile's card: who it is, whether it is the active one, and its actions: editing its
 * tunables (each change goes to [onEdit]) and finding videos for its playlist among them.
 */
@Composable
internal fun ProfileCard(
    profile: ChildProfile,
    isSelected: Boolean,
    onEdit: (ChildProfile) -> Unit,
    onDelete: () -> Unit,
    onSelect: () -> Unit,
) {
    var editing by remember { mutableStateOf(false) }
    var searching by remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(
                "${profile.avatarEmoji} ${profile.name}" + if (isSelected) " (active)" else "",
                style = MaterialTheme.typography.titleMedium,
            )
            Text("${profile.playlist.size} videos", style = MaterialTheme.typography.bodySmall)
            if (editing) {
                EditField("Name", profile.id, profile.name, KeyboardType.Text) { onEdit(profile.copy(name = it)) }
                EditField("Grace seconds", profile.id, profile.graceSeconds, KeyboardType.Number) { text ->
                    text.toIntOrNull()?.let { onEdit(profile.copy(graceSeconds = it)) }
                }
                EditField("Sensitivity", profile.id, profile.sensitivity, KeyboardType.Decimal) { text ->
                    text.toFloatOrNull()?.let { onEdit(profile.copy(sensitivity = it)) }
                }
                EditField("Max minutes", profile.id, profile.maxSessionMinutes, KeyboardType.Number) { text ->
                    text.toIntOrNull()?.let { onEdit(profile.copy(maxSessionMinutes = it)) }
                }
                Toggle("Pause when the face is lost", profile.pauseWhenFaceLost) { onEdit(profile.copy(pauseWhenFaceLost = it)) }
                Toggle("Show detector readout", profile.showDetectorReadout) { onEdit(profile.copy(showDetectorReadout = it)) }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onSelect, enabled = !isSelected) { Text("Select") }
                TextButton(onClick = { editing = !editing }) { Text(if (editing) "Done" else "Edit") }
                TextButton(onClick = { searching = true }) { Text("Find videos") }
                TextButton(onClick = onDelete) { Text("Delete") }
            }
        }
    }
    if (searching) {
        VideoSearchDialog(
            existingIds = profile.playlist.map { it.videoId }.toSet(),
            onDismiss = { searching = false },
            onAdd = { onEdit(profile.copy(playlist = profile.playlist + it)) },
        )
    }
}

/** A text field over one tunable; its text is the parent's own while they type, per profile. */
@Composable
private fun EditField(label: String, profileId: String, value: Any, keyboard: KeyboardType, onChange: (String) -> Unit) {
    var text by remember(profileId) { mutableStateOf(value.toString()) }
    OutlinedTextField(
        value = text,
        onValueChange = { text = it; onChange(it) },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
