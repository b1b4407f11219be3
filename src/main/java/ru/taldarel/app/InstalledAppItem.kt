/*
 * Renders one row of the installed-app list: the app's choice card, marked selected when its id is
 * in selectedAppIds, then a small spacer.
 */
package ru.taldarel.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ru.taldarel.app.ui.theme.Spacing

@Composable
internal fun LazyItemScope.InstalledAppItem(
    items: List<DistractingApp>,
    index: Int,
    selectedAppIds: Set<String>,
    isProUser: Boolean,
    selectedCount: Int,
    onAppToggle: (String) -> Unit,
) {
    val app = items[index]
    // Keyed on the callback and the app, so recompositions reuse one lambda instead of building a
    // new one.
    val onToggle = remember(onAppToggle, app) { AppToggleCallback(onAppToggle, app) }
    AppChoiceCard(
        app,
        app.id in selectedAppIds,
        isProUser,
        selectedCount,
        onToggle,
    )
    Spacer(modifier = Modifier.height(Spacing.xs))
}
