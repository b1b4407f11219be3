/*
 * Loads books of scripture from tab-separated asset files, keeps the parsed verses in a
 * process-wide cache and builds the passages shown during a pause. currentScripturePassage looks
 * up the book, loads its verses through loadScriptureVerses, then hands them to
 * currentScripturePassageFrom. That function prefers a range saved by saveChosenScripture and
 * otherwise reads onward from the saved verse index. After a passage is read,
 * advanceScripturePosition stores its nextIndex and drops a one-time chosen range, so the next
 * pause continues from there. The PauseContent helpers map the mode to and from its preference
 * string and decide whether scripture appears at all.
 */
package ru.taldarel.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.util.concurrent.ConcurrentHashMap

/**
 * Folder inside assets; loadScriptureVerses opens "<folder>/<key>.tsv".
 */
private const val SCRIPTURE_ASSET_DIR = "scripture"
/**
 * Holds one chosen range as "book|chapter|from|to". advanceScripturePosition and
 * clearChosenScripture remove it.
 */
private const val PREF_SCRIPTURE_CHOSEN = "scripture_chosen"
/**
 * Written together with the chosen range by saveChosenScripture; nothing in this file reads it
 * back.
 */
private const val PREF_SCRIPTURE_BOOK = "scripture_book"
/**
 * Followed by a book key; the stored value is an index into that book's parsed verse list, not a
 * chapter or verse number.
 */
private const val PREF_SCRIPTURE_POS_PREFIX = "scripture_pos_"
/**
 * Upper bound that defaultVerseRange applies to the end of its range.
 */
private const val DEFAULT_VERSE_SPAN = 11
/**
 * A book with this key gets psalm-style references from scriptureReference.
 */
private const val PSALTER_KEY = "ps"

private const val SECTION_GOSPEL = "Евангелия"
private const val SECTION_ACTS = "Деяния"
private const val SECTION_CATHOLIC = "Соборные послания"
private const val SECTION_PAUL = "Послания апостола Павла"
private const val SECTION_REVELATION = "Откровение"
private const val SECTION_PSALTER = "Псалтирь"
private const val SECTION_PROVERBS = "Притчи"

/**
 * Order matters: effectiveBookKey falls back to the first entry whose fourth argument (free) is
 * true, which here is the first gospel. Keys are also the asset file names.
 */
val scriptureBooks: List<ScriptureBook> = listOf(
    ScriptureBook("matt", "От Матфея", SECTION_GOSPEL, true),
    ScriptureBook("mark", "От Марка", SECTION_GOSPEL, true),
    ScriptureBook("luke", "От Луки", SECTION_GOSPEL, true),
    ScriptureBook("john", "От Иоанна", SECTION_GOSPEL, true),
    ScriptureBook("act", "Деяния святых апостолов", SECTION_ACTS, false),
    ScriptureBook("jas", "Иакова", SECTION_CATHOLIC, false),
    ScriptureBook("1pet", "1-е Петра", SECTION_CATHOLIC, false),
    ScriptureBook("2pet", "2-е Петра", SECTION_CATHOLIC, false),
    ScriptureBook("1john", "1-е Иоанна", SECTION_CATHOLIC, false),
    ScriptureBook("2john", "2-е Иоанна", SECTION_CATHOLIC, false),
    ScriptureBook("3john", "3-е Иоанна", SECTION_CATHOLIC, false),
    ScriptureBook("jude", "Иуды", SECTION_CATHOLIC, false),
    ScriptureBook("rom", "К Римлянам", SECTION_PAUL, false),
    ScriptureBook("1cor", "1-е Коринфянам", SECTION_PAUL, false),
    ScriptureBook("2cor", "2-е Коринфянам", SECTION_PAUL, false),
    ScriptureBook("gal", "К Галатам", SECTION_PAUL, false),
    ScriptureBook("eph", "К Ефесянам", SECTION_PAUL, false),
    ScriptureBook("phil", "К Филиппийцам", SECTION_PAUL, false),
    ScriptureBook("col", "К Колоссянам", SECTION_PAUL, false),
    ScriptureBook("1thess", "1-е Фессалоникийцам", SECTION_PAUL, false),
    ScriptureBook("2thess", "2-е Фессалоникийцам", SECTION_PAUL, false),
    ScriptureBook("1tim", "1-е Тимофею", SECTION_PAUL, false),
    ScriptureBook("2tim", "2-е Тимофею", SECTION_PAUL, false),
    ScriptureBook("titus", "К Титу", SECTION_PAUL, false),
    ScriptureBook("phlm", "К Филимону", SECTION_PAUL, false),
    ScriptureBook("heb", "К Евреям", SECTION_PAUL, false),
    ScriptureBook("rev", "Откровение", SECTION_REVELATION, false),
    ScriptureBook(PSALTER_KEY, "Псалтирь", SECTION_PSALTER, false),
    ScriptureBook("prov", "Притчи", SECTION_PROVERBS, false)
)

/**
 * Linear search; returns null for an unknown key.
 */
fun scriptureBookByKey(key: String): ScriptureBook? =
    scriptureBooks.firstOrNull { it.key == key }

/** Книга пользователя; без пожертвования платная (или неизвестная) книга заменяется первой бесплатной. */
fun effectiveBookKey(scriptureBookKey: MutableState<String>, isProUser: MutableState<Boolean>): String {
    val book = scriptureBookByKey(scriptureBookKey.value)
    // An unknown key or a paid book without pro status falls through to the fallback below.
    if (book != null && (book.free || isProUser.value)) return book.key
    return scriptureBooks.first { it.free }.key
}

/** Разбирает строки «глава, стих, текст», пропуская битые строки. */
fun parseScriptureBook(lines: Sequence<String>): List<ScriptureVerse> =
    lines.mapNotNull { line ->
        val parts = line.trimEnd('\r').split('\t')
        // A line whose text contains an extra tab splits into more than three parts and is dropped
        // whole rather than cut short.
        if (parts.size != 3) return@mapNotNull null
        val chapter = parts[0].trim().toIntOrNull()
        val verse = parts[1].trim().toIntOrNull()
        val text = parts[2].trim()
        // Zero or negative numbers and empty text are rejected, so "1\t0\ttext" yields nothing.
        if (chapter == null || verse == null || chapter <= 0 || verse <= 0 || text.isEmpty()) null
        else ScriptureVerse(chapter, verse, text)
    }.toList()

/** Кеш загруженных книг. */
private val loadedScriptureBooks = ConcurrentHashMap<String, List<ScriptureVerse>>()

/**
 * Filtering empty pieces stops leading whitespace from adding a phantom word, so "  a b" counts 2
 * and "" counts 0.
 */
private fun countWords(text: String): Int =
    text.split(Regex("\\s+")).count { it.isNotEmpty() }

/** True, если текст оканчивается знаком конца предложения. */
private fun endsSentence(text: String): Boolean {
    // Closing quotes and brackets are stripped first, so text ending in a full stop followed by a
    // closing guillemet still counts as a sentence end.
    val t = text.trimEnd('»', '"', '”', '’', ')', ']')
    if (t.isEmpty()) return false
    return when (t[t.length - 1]) {
        '.', '!', '?', '…' -> true
        else -> false
    }
}

/**
 * Returns -1 when no verse at or after from has visible text.
 */
private fun firstNonBlankIndex(verses: List<ScriptureVerse>, from: Int): Int {
    var i = from
    while (i < verses.size) {
        if (verses[i].text.isNotBlank()) return i
        i++
    }
    return -1
}

/**
 * Собирает отрывок для паузы. Идём по книге начиная с [startIndex], суммируя слова:
 * берём стихи, пока не наберётся хотя бы [minWords], затем останавливаемся, как
 * только стих оканчивается знаком конца предложения (или при достижении [maxWords]).
 * Пустые стихи пропускаются. Возвращает null, если в книге нет непустых стихов.
 */
fun buildScripturePassage(
    book: ScriptureBook,
    verses: List<ScriptureVerse>,
    startIndex: Int,
    minWords: Int = 110,
    maxWords: Int = 190
): ScripturePassage? {
    if (verses.isEmpty()) return null
    // An out-of-range start resets to 0, so a nextIndex equal to the list size after the book's
    // last passage wraps reading back to the beginning.
    val from = firstNonBlankIndex(verses, if (startIndex < 0 || startIndex >= verses.size) 0 else startIndex)
        .let { if (it < 0) firstNonBlankIndex(verses, 0) else it }
    // Only reached when every verse in the book is blank.
    if (from < 0) return null

    val texts = ArrayList<String>()
    val used = ArrayList<ScriptureVerse>()
    var words = 0
    var lastUsed = from
    var i = from
    while (i < verses.size) {
        val v = verses[i]
        if (v.text.isNotBlank()) {
            texts.add(v.text.trim())
            used.add(v)
            words += countWords(v.text)
            lastUsed = i
            // maxWords is checked only once minWords is met, and the verse that crosses it is
            // kept. With the defaults, verses of 50, 40 and 30 words, where only the third ends a
            // sentence, stop at 120 words. If that verse had no final punctuation, reading would
            // continue to the next sentence end or to 190 words. The end of the book also stops
            // the loop, even below minWords.
            if (words >= minWords && (endsSentence(v.text) || words >= maxWords)) break
        }
        i++
    }
    // from points at a non-blank verse, so at least one verse was used and lastUsed is valid.
    val firstVerse = verses[from]
    val lastVerse = verses[lastUsed]
    return ScripturePassage(
        book = book,
        firstIndex = from,
        lastIndex = lastUsed,
        reference = scriptureReference(book, firstVerse, lastVerse),
        text = texts.joinToString(" "),
        nextIndex = lastUsed + 1,
        verses = used
    )
}

/** Разбивает стихи на фрагменты: номер стиха выделен, между фрагментами пробелы. */
fun scriptureSegments(verses: List<ScriptureVerse>): List<ScriptureSegment> {
    val segments = ArrayList<ScriptureSegment>()
    for (v in verses) {
        if (v.text.isBlank()) continue
        // The separator goes before every verse except the first, so there is no leading or
        // trailing space. Verses 3 "a" and 4 "b" give "3"(marked), " ", "a", " ", "4"(marked), "
        // ", "b".
        if (segments.isNotEmpty()) segments.add(ScriptureSegment(" ", false))
        segments.add(ScriptureSegment(v.verse.toString(), true))
        segments.add(ScriptureSegment(" ", false))
        segments.add(ScriptureSegment(v.text.trim(), false))
    }
    return segments
}

/** Номера глав книги в порядке появления. */
fun scriptureChapters(verses: List<ScriptureVerse>): List<Int> =
    verses.map { it.chapter }.distinct()

/**
 * Counts entries rather than the highest verse number; these differ if the numbering has gaps.
 */
fun scriptureChapterVerseCount(verses: List<ScriptureVerse>, chapter: Int): Int =
    verses.count { it.chapter == chapter }

/** Текст одного стиха (или пусто, если такого стиха/главы нет). */
fun scriptureVerseText(verses: List<ScriptureVerse>, chapter: Int, verse: Int): String =
    verses.firstOrNull { it.chapter == chapter && it.verse == verse }?.text?.trim().orEmpty()

/** Диапазон по умолчанию: первые [DEFAULT_VERSE_SPAN] стихов. */
fun defaultVerseRange(verseCount: Int): Pair<Int, Int> =
    1 to minOf(DEFAULT_VERSE_SPAN, verseCount.coerceAtLeast(1))

/**
 * Собирает выбранный пользователем диапазон стихов одной главы.
 * toVerse = 0 означает «до конца главы». Возвращает null, если диапазон некорректен.
 */
fun buildChosenScripturePassage(
    book: ScriptureBook,
    verses: List<ScriptureVerse>,
    chapter: Int,
    fromVerse: Int,
    toVerse: Int
): ScripturePassage? {
    // toVerse 0 is the "to end of chapter" sentinel, so only negative values are rejected here.
    if (fromVerse < 1 || toVerse < 0) return null
    val chapterVerses = verses.filter { it.chapter == chapter }
    // A chapter with no verses returns null.
    val maxVerse = chapterVerses.maxOfOrNull { it.verse } ?: return null
    // Ranges past the end are rejected, not clamped: with 20 verses, from 5 to 0 becomes 5..20,
    // while from 5 to 21 returns null.
    if (fromVerse > maxVerse || toVerse > maxVerse) return null
    val end = if (toVerse == 0) maxVerse else toVerse
    if (end < fromVerse) return null

    val picked = ArrayList<ScriptureVerse>()
    var firstIdx = -1
    var lastIdx = -1
    // Scans the whole book rather than chapterVerses so that firstIdx and lastIdx are indices into
    // the full list, which nextIndex and the saved position rely on.
    for (idx in verses.indices) {
        val v = verses[idx]
        if (v.chapter == chapter && v.verse in fromVerse..end && v.text.isNotBlank()) {
            if (firstIdx < 0) firstIdx = idx
            lastIdx = idx
            picked.add(v)
        }
    }
    // The range existed but every verse in it was blank.
    if (picked.isEmpty()) return null
    val startVerse = verses[firstIdx]
    val lastPicked = verses[lastIdx]
    return ScripturePassage(
        book = book,
        firstIndex = firstIdx,
        lastIndex = lastIdx,
        reference = scriptureReference(book, startVerse, lastPicked),
        text = picked.joinToString(" ") { it.text.trim() },
        nextIndex = lastIdx + 1,
        verses = picked,
        chosen = true
    )
}

// Выбранный пользователем отрывок хранится одной строкой «книга|глава|от|до».
private fun parseChosen(value: String?, bookKey: String): List<Int>? {
    if (value == null) return null
    val parts = value.split('|')
    if (parts.size != 4 || parts[0] != bookKey) return null
    // map is inline, so this return exits parseChosen: one non-numeric field rejects the whole
    // value. On success the list is always chapter, from, to.
    return parts.drop(1).map { it.toIntOrNull() ?: return null }
}

/**
 * Человеческая ссылка на отрывок. Для Псалтири глава выводится как псалом,
 * для остальных книг — как «книга глава:стих».
 */
fun scriptureReference(book: ScriptureBook, first: ScriptureVerse, last: ScriptureVerse): String {
    // For the psalter the chapter is printed as a psalm title instead of a number.
    val psalter = book.key == PSALTER_KEY
    val sameChapter = first.chapter == last.chapter
    if (psalter) {
        val prefix = "${psalmTitle(first.chapter)}, "
        return if (sameChapter) {
            // Psalm 22 verses 1 to 5 gives the psalm title for 22, then "1–5"; a single verse
            // omits the dash.
            if (first.verse == last.verse) "$prefix${first.verse}"
            else "$prefix${first.verse}" + "–" + last.verse
        } else {
            // Отрывок может переходить из одного псалма в другой.
            "$prefix${first.verse}" + "–" + "${psalmTitle(last.chapter)}, ${last.verse}"
        }
    }
    // Chapter 3 verses 16 to 18 gives "title 3:16–18"; across chapters it gives "title 3:16–4:2".
    val prefix = "${book.title} "
    return if (sameChapter) {
        if (first.verse == last.verse) "$prefix${first.chapter}:${first.verse}"
        else "$prefix${first.chapter}:${first.verse}" + "–" + last.verse
    } else {
        "$prefix${first.chapter}:${first.verse}" + "–" + "${last.chapter}:${last.verse}"
    }
}

fun psalmTitle(chapter: Int): String = "Псалом $chapter"

/** Восстанавливает режим подтекста из сохранённого значения настроек. */
fun pauseContentFromPref(value: String?): PauseContent = when (value) {
    "scripture" -> PauseContent.Scripture
    "alternate" -> PauseContent.Alternate
    else -> PauseContent.Prayer
}

/**
 * These strings must match pauseContentFromPref; any other stored value reads back as Prayer.
 */
fun pauseContentToPref(content: PauseContent): String = when (content) {
    PauseContent.Prayer -> "prayer"
    PauseContent.Scripture -> "scripture"
    PauseContent.Alternate -> "alternate"
}

/**
 * Решает, показывать ли Писание на паузе. При «чередовании» Писание
 * показывается, когда [alternateCounter] нечётный.
 */
fun shouldShowScriptureNow(content: PauseContent, alternateCounter: Int): Boolean = when (content) {
    PauseContent.Prayer -> false
    PauseContent.Scripture -> true
    // A negative odd counter gives -1, which is still non-zero, so it also shows scripture.
    PauseContent.Alternate -> alternateCounter % 2 != 0
}

/** Читает assets/scripture/<key>.tsv и разбирает его. Пустой список — при любой ошибке чтения. */
fun loadScriptureVerses(context: Context, key: String): List<ScriptureVerse> {
    // A cache hit skips asset I/O entirely.
    loadedScriptureBooks[key]?.let { return it }
    // A missing file or a read error becomes an empty list instead of an exception.
    val parsed = runCatching {
        context.assets.open("$SCRIPTURE_ASSET_DIR/$key.tsv").bufferedReader(Charsets.UTF_8).use { reader ->
            parseScriptureBook(reader.lineSequence())
        }
    }.getOrDefault(emptyList())
    // Empty results are not cached, so a later call tries the asset again.
    if (parsed.isNotEmpty()) loadedScriptureBooks[key] = parsed
    return parsed
}

/** Выбранный (или по очереди) отрывок книги; null, если книги с таким ключом нет. */
fun currentScripturePassage(
    context: Context,
    prefs: SharedPreferences,
    key: String
): ScripturePassage? {
    // An unknown key returns null without touching assets.
    val book = scriptureBookByKey(key) ?: return null
    return currentScripturePassageFrom(book, loadScriptureVerses(context, key), prefs)
}

/**
 * Выбирает отрывок: сохранённый пользователем, а если он невалиден — следующий по очереди.
 */
fun currentScripturePassageFrom(
    book: ScriptureBook,
    verses: List<ScriptureVerse>,
    prefs: SharedPreferences
): ScripturePassage? {
    // A range saved for a different book is ignored because parseChosen compares the book key.
    val chosen = parseChosen(prefs.getString(PREF_SCRIPTURE_CHOSEN, null), book.key)
    if (chosen != null) {
        val picked = buildChosenScripturePassage(book, verses, chosen[0], chosen[1], chosen[2])
        if (picked != null) return picked
        // Диапазон невалиден — берём по порядку.
    }
    // A book never read before starts at index 0.
    val start = prefs.getInt(PREF_SCRIPTURE_POS_PREFIX + book.key, 0)
    return buildScripturePassage(book, verses, start)
}

/** Продвигает позицию вперёд после прочтения отрывка; выбранный отрывок — разовый. */
fun advanceScripturePosition(prefs: SharedPreferences, passage: ScripturePassage) {
    prefs.edit().let { e ->
        e.putInt(PREF_SCRIPTURE_POS_PREFIX + passage.book.key, passage.nextIndex)
        // The chosen passage's nextIndex still becomes the position, so sequential reading
        // continues right after the chosen range.
        if (passage.chosen) e.remove(PREF_SCRIPTURE_CHOSEN)
        e.apply()
    }
}

/** Сохраняет выбранный пользователем диапазон и книгу. */
fun saveChosenScripture(prefs: SharedPreferences, bookKey: String, chapter: Int, fromVerse: Int, toVerse: Int) {
    // Replaces any earlier range. Values are not checked here; an invalid range is detected later
    // by buildChosenScripturePassage and skipped.
    prefs.edit()
        .putString(PREF_SCRIPTURE_CHOSEN, "$bookKey|$chapter|$fromVerse|$toVerse")
        .putString(PREF_SCRIPTURE_BOOK, bookKey)
        .apply()
}

/** Снимает выбранный диапазон — с паузы пойдёт обычное последовательное чтение. */
fun clearChosenScripture(prefs: SharedPreferences) {
    // The saved per-book positions stay, so sequential reading resumes where it left off.
    prefs.edit().remove(PREF_SCRIPTURE_CHOSEN).apply()
}
