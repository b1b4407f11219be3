/*
 * Holds the text sizes, their paired line heights and two font families as constants. The
 * typography maps some of these onto Material roles. Sizes in sp follow the user's font-size
 * setting.
 */
package ru.taldarel.app.ui.theme

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/**
 * Text-size scale.
 */
object TypeScale {
    // Display
    val displaySize = 40.sp
    val displayLine = 48.sp

    // Title
    val titleSize = 28.sp
    val titleLine = 34.sp

    // Heading
    val headingSize = 22.sp
    val headingLine = 28.sp

    // Body / label
    val bodyLargeSize = 18.sp
    val bodyLargeLine = 26.sp
    val bodySize = 17.sp
    val bodyLine = 24.sp
    val labelSize = 15.sp
    val labelLine = 21.sp
    val captionSize = 14.sp
    val captionLine = 20.sp

    // Buttons
    val buttonSize = 17.sp
    val buttonLine = 22.sp

    // Prayer text
    val prayerSize = 20.sp
    val prayerLine = 30.sp

    // Timer digits
    val timerSize = 64.sp
    val timerLine = 72.sp

    /**
     * These are generic platform families, so no font files are bundled. Prayer text is serif and
     * interface text is sans-serif.
     */
    val prayerFamily: FontFamily = FontFamily.Serif
    val uiFamily: FontFamily = FontFamily.SansSerif
}
