/*
 * Supplies verses in a shuffled rotation that survives restarts. allBibleVerses merges the
 * built-in list with verses parsed from a tab-separated asset and caches the result for the
 * process. nextBibleVerse reads a seed, a cursor and the last known verse count from shared
 * preferences. It passes them to advanceBibleVerseRotation and writes the new state back. The
 * permutation is rebuilt from the seed on every call by bibleVerseOrder, so only the seed and
 * cursor need storing. A new seed, and so a new shuffle, starts when a cycle ends or the verse
 * count changes.
 */
package ru.taldarel.app

import android.content.Context
import java.util.Random

private const val BIBLE_VERSES_ASSET = "bible_verses.tsv"
private const val PREF_VERSE_COUNT = "bible_verse_count"
private const val PREF_VERSE_CURSOR = "bible_verse_cursor"
private const val PREF_VERSE_SEED = "bible_verse_seed"
/**
 * Filled on the first allBibleVerses call. Because it is volatile, other threads see the published
 * list. Two threads racing may each load the asset, and the last write wins.
 */
@Volatile private var loadedBibleVerses: List<BibleVerse>? = null

/**
 * These always come first in the merged list and take precedence over asset lines with the same
 * reference.
 */
private val bibleVerses = listOf(
    BibleVerse(
        "Придите ко Мне все труждающиеся и обремененные, и Я успокою вас.",
        "Мф. 11:28",
    ),
    BibleVerse(
        "Бдите и молитесь, чтобы не впасть в искушение.",
        "Мф. 26:41",
    ),
    BibleVerse(
        "Не заботьтесь ни о чём, но всегда в молитве и прошении с благодарением открывайте свои желания пред Богом.",
        "Флп. 4:6",
    ),
    BibleVerse(
        "Господь — Пастырь мой; я ни в чём не буду нуждаться.",
        "Пс. 22:1",
    ),
    BibleVerse(
        "Не бойся, ибо Я с тобою; не смущайся, ибо Я Бог твой.",
        "Ис. 41:10",
    ),
    BibleVerse(
        "Возложи на Господа заботы твои, и Он поддержит тебя.",
        "Пс. 54:23",
    ),
    BibleVerse(
        "Ищите же прежде Царства Божия и правды Его, и это всё приложится вам.",
        "Мф. 6:33",
    ),
    BibleVerse(
        "Радуйтесь всегда в Господе; и ещё говорю: радуйтесь.",
        "Флп. 4:4",
    ),
    BibleVerse(
        "Всё могу в укрепляющем меня Иисусе Христе.",
        "Флп. 4:13",
    ),
    BibleVerse(
        "Мир оставляю вам, мир Мой даю вам.",
        "Ин. 14:27",
    ),
    BibleVerse(
        "Блаженны чистые сердцем, ибо они Бога узрят.",
        "Мф. 5:8",
    ),
    BibleVerse(
        "Просите, и дано будет вам; ищите, и найдёте; стучите, и отворят вам.",
        "Мф. 7:7",
    ),
    BibleVerse(
        "Сила Моя совершается в немощи.",
        "2 Кор. 12:9",
    ),
    BibleVerse(
        "Любовь долготерпит, милосердствует, любовь не завидует, не превозносится, не гордится.",
        "1 Кор. 13:4",
    ),
    BibleVerse(
        "Всякое даяние доброе и всякий дар совершенный нисходит свыше.",
        "Иак. 1:17",
    ),
    BibleVerse(
        "Кто хочет идти за Мною, отвергнись себя, и возьми крест свой, и следуй за Мною.",
        "Мк. 8:34",
    ),
)

fun allBibleVerses(context: Context): List<BibleVerse> {
    return loadedBibleVerses ?: run {
        // Any failure opening or reading the asset yields an empty list, so only the built-in
        // verses are used.
        val assetVerses = runCatching {
            context.assets.open(BIBLE_VERSES_ASSET)
                .bufferedReader(Charsets.UTF_8)
                .useLines { lines -> parseBibleVerses(lines) }
        }.getOrDefault(emptyList())
        // Even a built-in-only result is cached, so a failed asset read is not retried until the
        // process restarts.
        mergeBibleVerses(bibleVerses, assetVerses).also { loadedBibleVerses = it }
    }
}

internal fun parseBibleVerses(lines: Sequence<String>): List<BibleVerse> = lines
    .mapNotNull(::parseBibleVerseLine)
    .toList()

private fun parseBibleVerseLine(line: String): BibleVerse? {
    // Trims a trailing carriage return so files with CRLF line endings parse. A valid line has
    // exactly one tab, as in "text\tref" giving two parts; a line with two tabs gives three parts
    // and is dropped.
    val parts = line.trimEnd('\r').split('\t')
    if (parts.size != 2) return null
    val text = parts[0].trim()
    val reference = parts[1].trim()
    if (text.isBlank() || reference.isBlank()) return null
    return BibleVerse(text, reference)
}

// Extra verses are added only when their reference is not already present.
internal fun mergeBibleVerses(builtIn: List<BibleVerse>, extra: List<BibleVerse>): List<BibleVerse> {
    // HashSet.add returns false for a reference already seen, so duplicates within the extra list
    // are dropped as well, keeping the first.
    val seen = HashSet<String>()
    builtIn.forEach { seen += it.reference }
    val uniqueExtra = extra.filter { seen.add(it.reference) }
    return builtIn + uniqueExtra
}

/**
 * Fisher–Yates shuffle of 0 until size driven by a seeded java.util.Random, so the same seed and
 * size always give the same permutation. For size 3, slot 2 swaps with nextInt(3) and then slot 1
 * with nextInt(2).
 */
internal fun bibleVerseOrder(size: Int, seed: Long): IntArray {
    val order = IntArray(size) { it }
    val random = Random(seed)
    for (i in size - 1 downTo 1) {
        val swap = random.nextInt(i + 1)
        val oldValue = order[i]
        order[i] = order[swap]
        order[swap] = oldValue
    }
    return order
}

fun nextBibleVerse(context: Context): BibleVerse {
    val verses = allBibleVerses(context)
    // The same preferences file that BootReceiver reads.
    val prefs = context.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
    val step = advanceBibleVerseRotation(
        size = verses.size,
        seed = prefs.getLong(PREF_VERSE_SEED, 0L),
        cursor = prefs.getInt(PREF_VERSE_CURSOR, 0),
        storedSize = prefs.getInt(PREF_VERSE_COUNT, 0),
        freshSeed = ::freshBibleVerseSeed,
    )
    // commit writes synchronously, so the advanced cursor is stored before the verse is returned.
    prefs.edit()
        .putLong(PREF_VERSE_SEED, step.seed)
        .putInt(PREF_VERSE_CURSOR, step.nextCursor)
        .putInt(PREF_VERSE_COUNT, verses.size)
        .commit()
    return verses[step.index]
}

internal fun advanceBibleVerseRotation(
    size: Int,
    seed: Long,
    cursor: Int,
    storedSize: Int,
    freshSeed: () -> Long,
): VerseRotationStep {
    var activeSeed = seed
    var activeCursor = cursor
    // A seed of 0 means none is stored yet. A cursor equal to size means the last cycle finished.
    // A changed count means the stored permutation no longer fits. For example, with size 16 and
    // cursor 16, a fresh seed is drawn and the cursor restarts at 0.
    if (activeSeed == 0L || activeCursor !in 0 until size || storedSize != size) {
        activeSeed = freshSeed()
        activeCursor = 0
    }
    val index = bibleVerseOrder(size, activeSeed)[activeCursor]
    // The returned cursor can equal size, which forces a reshuffle on the next call.
    return VerseRotationStep(index, activeSeed, activeCursor + 1)
}

/**
 * 0 is reserved as the "no seed" marker, so a random 0 is mapped to 1.
 */
private fun freshBibleVerseSeed(): Long = Random().nextLong().let { if (it == 0L) 1L else it }

/**
 * Returns only the built-in verses, without the asset ones.
 */
fun getBibleVerses(): List<BibleVerse> = bibleVerses
