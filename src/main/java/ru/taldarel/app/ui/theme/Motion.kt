package ru.taldarel.app.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * Motion duration tokens and easing curves.
 */
object Motion {
    /**
     * Durations are const Ints, so they inline at each use site; keep fast, normal and slow
     * ascending.
     */
    const val fast = 120
    const val normal = 220
    const val slow = 380
    /** Long ambient loop duration. */
    const val breathe = 4000

    /** Decelerating curve for incoming content. */
    val easeOut: Easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

    /** Symmetric curve. */
    val easeInOut: Easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

    /** Scale applied on press. */
    const val pressScale = 0.97f
}
