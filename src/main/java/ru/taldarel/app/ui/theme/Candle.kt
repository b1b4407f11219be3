package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Candle ramp for the accent colors.
 * - `Gold`: primary accent.
 * - `Bright`: lightest step.
 * - `Deep`: darker step.
 * - `Ember`: darkest step.
 */
object Candle {
    /**
     * From lightest to darkest the order is Bright, Gold, Deep, Ember; keep it when retuning.
     */
    val Gold = Color(0xFFD7B56D)
    val Bright = Color(0xFFEFD39D)
    val Deep = Color(0xFFB9863F)
    val Ember = Color(0xFF8A6533)
}
