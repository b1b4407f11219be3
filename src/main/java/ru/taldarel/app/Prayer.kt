/*
 * Immutable prayer record: title, text, category, and isFree defaulting to false.
 */
package ru.taldarel.app

data class Prayer(
    val title: String,
    val text: String,
    val category: String,
    val isFree: Boolean = false
)
