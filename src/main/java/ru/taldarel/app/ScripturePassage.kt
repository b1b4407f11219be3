/*
 * Passage span within a ScriptureBook; verses default to empty and chosen to false.
 */
package ru.taldarel.app

data class ScripturePassage(
    val book: ScriptureBook,
    val firstIndex: Int,
    val lastIndex: Int,
    val reference: String,
    val text: String,
    val nextIndex: Int,
    val verses: List<ScriptureVerse> = emptyList(),
    val chosen: Boolean = false
)
