package ru.taldarel.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Material 3 dark [ColorScheme] built from the design tokens.
 */
private val MinutaColorScheme = darkColorScheme(
    primary = Candle.Gold,
    onPrimary = Content.OnAccent,
    primaryContainer = Surfaces.AccentWashStrong,
    onPrimaryContainer = Candle.Bright,
    secondary = Candle.Bright,
    onSecondary = Content.OnAccent,
    tertiary = Candle.Deep,
    onTertiary = Content.Primary,
    background = Ink.Base,
    onBackground = Content.Primary,
    surface = Ink.Elevated,
    onSurface = Content.Primary,
    surfaceVariant = Ink.High,
    onSurfaceVariant = Content.Secondary,
    error = Semantic.Danger,
    onError = Content.OnAccent,
    outline = Content.Tertiary,
    outlineVariant = Surfaces.StrokeStrong,
)

/**
 * Wrap the root of each screen in this so that MaterialTheme colors and typography resolve to the
 * design tokens.
 */
@Composable
fun TaldaRelTheme(content: @Composable () -> Unit) {
    // The dark scheme is applied every time; the light or dark setting of the system is never read
    // here. primaryContainer is translucent, so it blends with whatever lies beneath it.
    MaterialTheme(
        colorScheme = MinutaColorScheme,
        typography = typography,
        content = content,
    )
}
