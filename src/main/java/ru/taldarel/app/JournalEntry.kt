package ru.taldarel.app

/**
 * One journal record: time in milliseconds, prayer title and note.
 */
data class JournalEntry(
    val timestampMillis: Long,
    val prayerTitle: String,
    val note: String
)

/** One record a string: «time|title length|title» then the note, so any note text survives. */
fun encodeJournalEntry(entry: JournalEntry): String =
    "${entry.timestampMillis}|${entry.prayerTitle.length}|${entry.prayerTitle}${entry.note}"

fun decodeJournalEntry(value: String): JournalEntry? {
    val parts = value.split('|', limit = 3)
    if (parts.size != 3) return null
    val timestamp = parts[0].toLongOrNull() ?: return null
    val titleLength = parts[1].toIntOrNull()?.takeIf { it in 0..parts[2].length } ?: return null
    return JournalEntry(timestamp, parts[2].take(titleLength), parts[2].drop(titleLength))
}
