/*
 * Enumerates the icon glyphs, with NONE as a no-glyph value.
 */
package ru.taldarel.app

internal enum class AppIconGlyph { YOUTUBE, TELEGRAM, INSTAGRAM, VK, NONE }
