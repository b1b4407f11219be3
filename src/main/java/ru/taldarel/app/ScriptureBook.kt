/*
 * Immutable book record holding a key, title, section and free flag.
 */
package ru.taldarel.app

data class ScriptureBook(
    val key: String,
    val title: String,
    val section: String,
    val free: Boolean
)
