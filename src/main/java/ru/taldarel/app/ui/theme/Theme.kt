/*
 * Maps the design token objects onto Material 3 roles in a dark color scheme and applies that
 * scheme with the shared typography around composable content. The scheme is built once when the
 * file loads, and every call reuses it. Roles not listed here keep the darkColorScheme defaults.
 */
package ru.taldarel.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Material 3 dark [ColorScheme] built from the design tokens.
 */
private val MinutaColorScheme = darkColorScheme(
    primary = Candle.gold,
    onPrimary = Content.onAccent,
    primaryContainer = Surfaces.accentWashStrong,
    onPrimaryContainer = Candle.bright,
    secondary = Candle.bright,
    onSecondary = Content.onAccent,
    tertiary = Candle.deep,
    onTertiary = Content.primary,
    background = Ink.Base,
    onBackground = Content.primary,
    surface = Ink.Elevated,
    onSurface = Content.primary,
    surfaceVariant = Ink.High,
    onSurfaceVariant = Content.secondary,
    error = Semantic.danger,
    onError = Content.onAccent,
    outline = Content.tertiary,
    outlineVariant = Surfaces.strokeStrong,
)

/**
 * Wrap content in this so that MaterialTheme.colorScheme lookups inside it resolve to the token
 * colors.
 */
@Composable
fun TaldaRelTheme(content: @Composable () -> Unit) {
    // primaryContainer is a translucent gold wash, so whatever is drawn beneath a container shows
    // through it.
    MaterialTheme(
        colorScheme = MinutaColorScheme,
        typography = typography,
        content = content,
    )
}
