package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Candle ramp for the accent colors.
 * - `gold`: primary accent.
 * - `bright`: lightest step.
 * - `deep`: darker step.
 * - `ember`: darkest step.
 */
object Candle {
    /**
     * From lightest to darkest the order is bright, gold, deep, ember; keep it when retuning.
     */
    val gold = Color(0xFFD7B56D)
    val bright = Color(0xFFEFD39D)
    val deep = Color(0xFFB9863F)
    val ember = Color(0xFF8A6533)

    /** Progress fill: from the darkest step up to the primary accent. */
    val emberGradient: Brush = Brush.horizontalGradient(listOf(ember, deep, gold))
}
