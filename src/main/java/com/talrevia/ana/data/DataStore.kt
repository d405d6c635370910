package com.talrevia.ana.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences DataStore; [SettingsRepository] keeps its settings JSON in it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
