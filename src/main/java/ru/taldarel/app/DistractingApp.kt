package ru.taldarel.app

/**
 * Plain record for an app the user can pick: id, display title and category.
 */
data class DistractingApp(
    val id: String,
    val title: String,
    val category: String
)
