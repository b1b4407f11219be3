package ru.taldarel.app

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Пока кнопка степпера удержана, шлёт повторные клики: первый — сразу (в
 * [awaitStepperPress]), дальше — после паузы и с интервалом, пока корутину
 * не отменят.
 */
internal suspend fun repeatStepperClick(currentOnClick: State<() -> Unit>) {
    // 400 мс до автоповтора, после него — частый добор (~8 шагов/с).
    delay(STEPPER_REPEAT_DELAY_MS)
    // The State is read on each tick, so the newest lambda runs. The loop ends only when
    // cancelled.
    while (true) {
        currentOnClick.value()
        delay(STEPPER_REPEAT_INTERVAL_MS)
    }
}
