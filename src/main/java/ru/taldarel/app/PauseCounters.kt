package ru.taldarel.app

/**
 * date is "yyyy-MM-dd"; today counts pauses on that date, total counts all pauses.
 */
data class PauseCounters(val date: String, val today: Int, val total: Int)
