/*
 * Disposal result that clears keepScreenOn on the given view when the effect leaves composition.
 */
package ru.taldarel.app

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val screenView: View,
) : DisposableEffectResult {
    override fun dispose() {
        screenView.keepScreenOn = false
    }
}
