/*
 * Immutable value that groups an index, a seed and the next cursor, compared by value.
 */
package ru.taldarel.app

data class VerseRotationStep(
    val index: Int,
    val seed: Long,
    val nextCursor: Int
)
