/*
 * Wraps one app's id into a no-argument toggle callback.
 */
package ru.taldarel.app

internal class AppToggleCallback(
    private val onAppToggle: (String) -> Unit,
    private val app: DistractingApp,
) : () -> Unit {
    override fun invoke() = onAppToggle(app.id)
}
