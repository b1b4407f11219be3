/*
 * Looks up the current passage of the given book using the stats preferences file.
 */
package ru.taldarel.app

import android.content.Context

// Текущий отрывок выбранной книги.
suspend fun prayersNextPassage(context: Context, effectiveBookKey: String): ScripturePassage? {
    val prefs = context.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
    return currentScripturePassage(context, prefs, effectiveBookKey)
}
