/*
 * Opaque colors grouped by social service, where YouTube, Telegram and Vk each pair a base color
 * with a lighter variant.
 */
package ru.taldarel.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Social-app brand colors.
 */
object Brand {
    val YouTube = Color(0xFFCC0000)
    val YouTubeLight = Color(0xFFFF3B30)
    val Telegram = Color(0xFF2AABEE)
    val TelegramLight = Color(0xFF54C4EE)
    val Vk = Color(0xFF0077FF)
    val VkLight = Color(0xFF2593FF)
    /**
     * The three Instagram colors are separate constants and have no Light variants.
     */
    val InstagramYellow = Color(0xFFFEDA75)
    val InstagramPink = Color(0xFFD62976)
    val InstagramBlue = Color(0xFF4F5BD5)
}
