package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Content (foreground / text) tokens. `Primary` is the text color on
 * surfaces; text on the bright accent uses `OnAccent`.
 */
object Content {
    val primary = Color(0xFFF7EED7)
    val secondary = Color(0xFFC9C2B4)
    val tertiary = Color(0xFF8F8A7D)
    /**
     * OnAccent has the same value as Ink.Base, so text on the accent matches the screen
     * background.
     */
    val onAccent = Color(0xFF0D1220)
}
