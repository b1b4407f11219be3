/*
 * Gives the reference of the current scripture passage for the book key that effectiveBookKey
 * derives from the chosen book and Pro status, or null when there is no passage.
 */
package ru.taldarel.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal fun nextScriptureReference(
    context: Context,
    prefs: SharedPreferences,
    scriptureBookKey: MutableState<String>,
    isProUser: MutableState<Boolean>,
): String? =
    currentScripturePassage(
        context = context,
        prefs = prefs,
        key = effectiveBookKey(scriptureBookKey, isProUser),
    )?.reference
