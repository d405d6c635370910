/*
 * Adds one lazy-list entry per child profile, drawn by ProfileCard, and hands each user action
 * back to the caller's callbacks without keeping any state here.
 */
package com.talrevia.ana.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.talrevia.ana.data.ChildProfile
import com.talrevia.ana.data.ParentSettings

// One card per child profile; the card of the active profile is shown as selected.
internal fun LazyListScope.profileItems(
    items: List<ChildProfile>,
    settings: ParentSettings,
    onUpdateProfile: (ChildProfile) -> Unit,
    onDeleteProfile: (ChildProfile) -> Unit,
    onSelectProfile: (ChildProfile) -> Unit
) {
    // An empty list adds no entries. The delete and select handlers are wrapped so they carry this
    // profile, while onEdit is passed straight through with whatever ProfileCard gives it.
    items(items) { profile ->
        ProfileCard(
            profile = profile,
            isSelected = profile.id == settings.activeProfile?.id,
            onEdit = onUpdateProfile,
            onDelete = {
                onDeleteProfile(profile)
            },
            onSelect = {
                onSelectProfile(profile)
            }
        )
    }
}
