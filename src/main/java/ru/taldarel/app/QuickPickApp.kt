/*
 * Record grouping package names under one id, title and category.
 */
package ru.taldarel.app

data class QuickPickApp(
    val id: String,
    val title: String,
    val category: String,
    val packages: List<String>
)
