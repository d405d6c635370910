package com.talrevia.ana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrevia.ana.data.ChildProfile

/** A child profile's card: who it is, whether it is the active one, and its actions. */
@Composable
internal fun ProfileCard(
    profile: ChildProfile,
    isSelected: Boolean,
    onEdit: (ChildProfile) -> Unit,
    onDelete: () -> Unit,
    onSelect: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(
                "${profile.avatarEmoji} ${profile.name}" + if (isSelected) " (active)" else "",
                style = MaterialTheme.typography.titleMedium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onSelect, enabled = !isSelected) { Text("Select") }
                TextButton(onClick = onDelete) { Text("Delete") }
            }
        }
    }
}
