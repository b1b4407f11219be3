package ru.taldarel.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Удержание степпера: клик сразу при нажатии, пока палец не отпущен —
 * автоповтор в [scope]; после отпускания или отмены повтор останавливается.
 */
internal suspend fun AwaitPointerEventScope.awaitStepperPress(
    scope: CoroutineScope,
    currentOnClick: State<() -> Unit>,
) {
    awaitFirstDown()
    currentOnClick.value()
    // Repeats are launched in the outer scope because this scope can only await pointer events.
    // The finally block also stops them on gesture or coroutine cancellation.
    val repeatJob = scope.launch { repeatStepperClick(currentOnClick) }
    try {
        waitForUpOrCancellation()
    } finally {
        repeatJob.cancel()
    }
}
