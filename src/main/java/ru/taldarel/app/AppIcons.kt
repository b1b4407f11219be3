/*
 * Exposes an app icon to Compose. The first composition shows whatever AppIconCache already holds,
 * and otherwise a LaunchedEffect loads the icon and triggers recomposition when it arrives.
 */
package ru.taldarel.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Загружает иконку приложения через PackageManager; null, если иконка недоступна. */
@Composable
fun rememberAppIcon(appId: String, size: Dp = 48.dp): ImageBitmap? {
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizePx = with(density) { size.roundToPx() }
    // The state is keyed on appId only, so a new id reseeds from the cache while a size change
    // keeps the current image.
    val iconState = remember(appId) { mutableStateOf(AppIconCache.peek(appId)) }

    LaunchedEffect(appId, sizePx) {
        // The load is skipped when an image is present or the id is known to have none, and the
        // function returns null until loading finishes.
        if (iconState.value == null && !AppIconCache.isKnownMissing(appId)) {
            iconState.value = AppIconCache.load(context, appId, sizePx)
        }
    }

    return iconState.value
}
