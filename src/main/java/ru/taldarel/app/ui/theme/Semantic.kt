package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Semantic status colors: success, warning and danger.
 */
object Semantic {
    val Success = Color(0xFF5FD18A)
    val Warning = Color(0xFFE0B15F)
    val Danger = Color(0xFFE0685F)
    /**
     * DangerSoft is a lighter tint of Danger, and the Material scheme does not use it.
     */
    val DangerSoft = Color(0xFFFFB4A8)
}
