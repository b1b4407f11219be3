/*
 * Piece of text, flagged when it holds a verse number instead.
 */
package ru.taldarel.app

data class ScriptureSegment(
    val text: String,
    val isVerseNumber: Boolean
)
