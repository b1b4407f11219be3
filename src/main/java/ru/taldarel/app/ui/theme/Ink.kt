package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Neutral ink ramp for surfaces and canvas.
 * - `Base`: screen background.
 * - `Elevated`: surface fill.
 * - `High`: surface variant fill.
 */
object Ink {
    /**
     * The ramp runs from darkest to lightest; Deepest and Deep sit below the screen background.
     */
    val Deepest = Color(0xFF05070C)
    val Deep = Color(0xFF080B12)
    val Base = Color(0xFF0D1220)
    val Elevated = Color(0xFF141B2C)
    val High = Color(0xFF1B2439)
}
