package ru.taldarel.app.ui.theme

import androidx.compose.ui.unit.dp

/** Corner radius scale. */
object Radii {
    val sm = 12.dp
    val md = 16.dp
    val lg = 24.dp

    /**
     * xl has the same value as lg (24dp) but is a separate token; changing one leaves the other as
     * it is.
     */
    val xl = 24.dp

    /** Fully rounded. */
    val pill = 999.dp
}
