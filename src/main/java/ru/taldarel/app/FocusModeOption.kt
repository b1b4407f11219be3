package ru.taldarel.app

/**
 * One selectable focus mode; isPro flags it as needing the Pro tier.
 */
data class FocusModeOption(
    val id: String,
    val title: String,
    val description: String,
    val isPro: Boolean
)
