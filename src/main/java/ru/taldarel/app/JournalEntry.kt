package ru.taldarel.app

/**
 * One journal record: time in milliseconds, prayer title and note.
 */
data class JournalEntry(
    val timestampMillis: Long,
    val prayerTitle: String,
    val note: String
)
