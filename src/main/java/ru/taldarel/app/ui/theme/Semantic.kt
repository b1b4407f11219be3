package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Semantic status colors: success, warning and danger.
 */
object Semantic {
    val success = Color(0xFF5FD18A)
    val warning = Color(0xFFE0B15F)
    val danger = Color(0xFFE0685F)
    /**
     * dangerSoft is a lighter tint of danger, and the Material scheme does not use it.
     */
    val dangerSoft = Color(0xFFFFB4A8)
}
