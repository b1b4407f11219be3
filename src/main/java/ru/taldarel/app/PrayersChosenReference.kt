/*
 * Gives the reference of a book's current passage, only when that passage is chosen.
 */
package ru.taldarel.app

import android.content.Context

// Ссылка на выбранный отрывок книги, если выбор сохранён.
suspend fun prayersChosenReference(context: Context, effectiveBookKey: String): String? {
    val prefs = context.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
    // A missing or blank saved choice returns null before any passage lookup.
    if (prefs.getString("scripture_chosen", null).isNullOrBlank()) return null
    return currentScripturePassage(context, prefs, effectiveBookKey)?.takeIf { it.chosen }?.reference
}
