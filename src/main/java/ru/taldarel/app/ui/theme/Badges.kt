/*
 * Six opaque colors, each built from an ARGB literal with full alpha, shared as constants that any
 * composable can read without setup.
 */
package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Bright category colors for badges.
 */
object Badges {
    val Amber = Color(0xFFC9A227)
    val Blue = Color(0xFF4C8BF5)
    val Teal = Color(0xFF2FB38B)
    val Orange = Color(0xFFFF9F43)
    val Indigo = Color(0xFF7C6FEA)
    val Rose = Color(0xFFE85D75)
}
