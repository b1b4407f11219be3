package ru.taldarel.app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Shared component sizes.
 */
object Sizes {
    /** Minimum touch target. */
    val touchMin = 48.dp

    /** Primary full-width CTA. */
    val buttonPrimary = 56.dp

    /** Secondary full-width CTA. */
    val buttonSecondary = 52.dp

    /** Standard list row. */
    val rowMin = 64.dp

    /** Icon size. */
    val icon = 24.dp

    /** Small icon size. */
    val iconSmall = 20.dp

    /** Icon tile size. */
    val iconTile = 40.dp

    /** Candle size. */
    val candleWidth = 44.dp
    /**
     * Width and height form one 44 by 72dp box, about 0.61 wide per unit tall; scale both together
     * to keep the candle's proportions.
     */
    val candleHeight = 72.dp

    /** Selected border width. */
    val selectedBorder = 1.5.dp

    /** Hairline separators. */
    val hairline = 1.dp

    /** Row divider start inset. */
    val dividerInset = 68.dp

    /** Content width cap. */
    val contentMax = 600.dp

    /** Navigation bar content width cap. */
    val navMax = 480.dp

    /** Largest font scale the navigation bar is laid out for. */
    const val navMaxFontScale = 1.3f
}
