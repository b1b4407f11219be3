package ru.taldarel.app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing scale on a 4dp base unit.
 */
object Spacing {
    /**
     * Every step is a multiple of the 4dp base (4, 8, 12, 16, 24, 32); keep new steps on that
     * grid.
     */
    val xxs = 4.dp
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp

    /** The largest spacing step. */
    val xxl = 48.dp

    /** Horizontal screen padding. */
    val screenHorizontal = 20.dp

    /** Vertical screen padding. */
    val screenVertical = 20.dp

    /** Card content padding. */
    val cardContent = 20.dp
}
