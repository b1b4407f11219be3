package ru.taldarel.app

import android.content.Context

// Раскладка «книга → текущий отрывок» для книг с сохранённой позицией.
suspend fun prayersPositions(context: Context): HashMap<String, String> {
    val prefs = context.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
    val map = HashMap<String, String>()
    // Each book's passage is loaded in turn, one suspend call per book.
    scriptureBooks.forEach { book ->
        val passage = currentScripturePassage(context, prefs, book.key)
        // Books without a saved "scripture_pos_" key are left out even when a passage exists, so
        // the map can be empty.
        if (passage != null && prefs.contains("scripture_pos_" + book.key)) {
            // Ссылка без названия книги.
            map[book.key] = passage.reference.removePrefix(book.title).trim()
        }
    }
    return map
}
