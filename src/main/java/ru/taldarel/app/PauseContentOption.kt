/*
 * Pairs a pause content choice with its display title and description.
 */
package ru.taldarel.app

data class PauseContentOption(
    val content: PauseContent,
    val title: String,
    val description: String
)
