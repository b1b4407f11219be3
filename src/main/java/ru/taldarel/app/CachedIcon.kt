/*
 * Result of an icon lookup: either no image or a loaded bitmap.
 */
package ru.taldarel.app

import androidx.compose.ui.graphics.ImageBitmap

sealed interface CachedIcon {
    data object Missing : CachedIcon
    data class Loaded(val image: ImageBitmap) : CachedIcon
}
