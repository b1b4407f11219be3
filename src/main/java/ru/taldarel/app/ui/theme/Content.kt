package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Content (foreground / text) tokens. `primary` is the text color on
 * surfaces; text on the bright accent uses `onAccent`.
 */
object Content {
    val primary = Color(0xFFF7EED7)
    val secondary = Color(0xFFC9C2B4)
    val tertiary = Color(0xFF8F8A7D)
    /**
     * onAccent has the same value as Ink.Base, so text on the accent matches the screen
     * background.
     */
    val onAccent = Color(0xFF0D1220)
}
