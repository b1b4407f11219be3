/*
 * Pairs a DistractingApp with a flag recording whether it is installed.
 */
package ru.taldarel.app

data class QuickPickEntry(
    val app: DistractingApp,
    val installed: Boolean
)
