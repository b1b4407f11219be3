package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Surface and border tokens layered on top of the color scheme.
 */
object Surfaces {
    // Surface fills.
    val Card = Color(0xFF1A2235)
    /**
     * CardSelected and Raised share one value but stay separate tokens.
     */
    val CardSelected = Color(0xFF232D45)
    /**
     * 0x14 alpha is about 8% white, so Inset and Hairline lighten whatever lies beneath.
     */
    val Inset = Color(0x14FFFFFF)
    val Raised = Color(0xFF232D45)
    val Pressed = Color(0xFF2C3754)
    val Hairline = Color(0x14FFFFFF)

    // Borders.
    val Stroke = Color(0x1FFFFFFF)
    val StrokeStrong = Color(0x33FFFFFF)
    /**
     * The accent stroke and both washes reuse the RGB of Candle.Gold at lower alpha, about 35%,
     * 12% and 18%.
     */
    val StrokeAccent = Color(0x59D7B56D)

    // Selected washes: a faint gold tint.
    val AccentWash = Color(0x1FD7B56D)
    val AccentWashStrong = Color(0x2ED7B56D)

    // Disabled fill.
    val Disabled = Color(0xFF1F2738)
}
