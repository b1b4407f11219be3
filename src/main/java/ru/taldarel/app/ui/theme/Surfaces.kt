package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Surface and border tokens layered on top of the color scheme.
 */
object Surfaces {
    // Surface fills.
    val card = Color(0xFF1A2235)
    /**
     * cardSelected and raised share one value but stay separate tokens.
     */
    val cardSelected = Color(0xFF232D45)
    /**
     * 0x14 alpha is about 8% white, so inset and hairline lighten whatever lies beneath.
     */
    val inset = Color(0x14FFFFFF)
    val raised = Color(0xFF232D45)
    val pressed = Color(0xFF2C3754)
    val hairline = Color(0x14FFFFFF)

    // Borders.
    val stroke = Color(0x1FFFFFFF)
    val strokeStrong = Color(0x33FFFFFF)
    /**
     * The accent stroke and both washes reuse the RGB of Candle.gold at lower alpha, about 35%,
     * 12% and 18%.
     */
    val strokeAccent = Color(0x59D7B56D)

    // Selected washes: a faint gold tint.
    val accentWash = Color(0x1FD7B56D)
    val accentWashStrong = Color(0x2ED7B56D)

    // Disabled fill.
    val disabled = Color(0xFF1F2738)
}
