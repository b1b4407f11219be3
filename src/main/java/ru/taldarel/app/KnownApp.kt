package ru.taldarel.app

/**
 * One alias and title can cover several package names.
 */
data class KnownApp(
    val alias: String,
    val title: String,
    val packages: List<String>
)
