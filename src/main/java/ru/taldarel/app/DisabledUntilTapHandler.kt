package ru.taldarel.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Хэндлер-«заглушка»: ловит тап, но не делает ничего (для неактивных состояний). */
internal val DisabledUntilTapHandler: PointerInputEventHandler =
    PointerInputEventHandler { detectTapGestures { } }
