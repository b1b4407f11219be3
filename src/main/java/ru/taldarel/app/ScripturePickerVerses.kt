package ru.taldarel.app

import android.content.Context

// Стихи книги для пикера.
suspend fun scripturePickerVerses(context: Context, bookKey: String): List<ScriptureVerse> = loadScriptureVerses(context, bookKey)
