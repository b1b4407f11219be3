/*
 * Compose screens for choosing what fills a pause (prayer, scripture or alternating), choosing a
 * scripture book, showing a passage, and picking a chapter and verse range. The composables keep
 * little state of their own: the current choices and verse bounds come in as parameters, and every
 * change goes back out through callbacks. ScripturePicker keeps only the whole-chapter versus
 * verse-range toggle, clamps the incoming bounds before showing them, and pushes a default range
 * back to the caller whenever that mode is entered or the chapter changes in it. Each stepper
 * button fires once on press, then repeats through a coroutine that is cancelled when the finger
 * lifts.
 */
package ru.taldarel.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Radii
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.Surfaces
import ru.taldarel.app.ui.theme.TypeScale

/**
 * The order of this list is the order of the rows in PauseContentChooser. Each entry pairs an enum
 * value with the Russian title and description shown for it.
 */
private val pauseContentOptions = listOf(
    PauseContentOption(
        PauseContent.Prayer,
        "Молитва",
        "Текст молитвы",
    ),
    PauseContentOption(
        PauseContent.Scripture,
        "Писание",
        "Отрывок из Нового Завета",
    ),
    PauseContentOption(
        PauseContent.Alternate,
        "По очереди",
        "Молитва, затем отрывок, и так далее",
    ),
)

/**
 * Shows one row per option, with a divider before every row except the first. A row is marked
 * selected only when its content equals the `content` argument, and no row is ever locked.
 */
@Composable
fun PauseContentChooser(
    content: PauseContent,
    onSelect: (PauseContent) -> Unit,
) {
    SettingsGroup {
        pauseContentOptions.forEachIndexed { index, option ->
            if (index > 0) SettingsDivider()
            ChoiceRow(
                title = option.title,
                description = option.description,
                selected = option.content == content,
                locked = false,
                onClick = { onSelect(option.content) },
            )
        }
    }
}

@Composable
fun ScriptureBookChooser(
    selectedKey: String,
    positions: Map<String, String>,
    isProUser: Boolean,
    onSelect: (String) -> Unit,
    onLocked: (String) -> Unit,
) {
    // distinct keeps the first occurrence, so sections appear in the order their first book
    // appears in scriptureBooks. This holds even if a section's books are not next to each other.
    val sections = scriptureBooks.map { it.section }.distinct()
    Column {
        sections.forEachIndexed { index, section ->
            if (index > 0) Spacer(Modifier.height(Spacing.md))
            SettingsSectionLabel(section)
            SettingsGroup {
                // Filtering per section keeps the books in their scriptureBooks order within each
                // section.
                scriptureBooks.filter { it.section == section }.forEachIndexed { i, book ->
                    if (i > 0) SettingsDivider()
                    // takeIf turns a blank saved position into null, so a blank entry and a
                    // missing entry both show "С начала".
                    val saved = positions[book.key]?.takeIf(String::isNotBlank)
                    // Only non-pro users see locks, and only on books whose free flag is false.
                    val locked = !isProUser && !book.free
                    val subtitle = saved?.let { "Читаете: $it" } ?: "С начала"
                    // Tapping a locked row calls onLocked with the book title instead of onSelect.
                    // A locked book can still show as selected if selectedKey already names it.
                    ChoiceRow(
                        title = book.title,
                        description = subtitle,
                        selected = book.key == selectedKey,
                        locked = locked,
                        onClick = { if (locked) onLocked(book.title) else onSelect(book.key) },
                    )
                }
            }
        }
    }
}

@Composable
fun ScriptureReading(reference: String, text: String, modifier: Modifier = Modifier) {
    // Plain-text overload: the whole string becomes the body, with no verse-number styling.
    ScriptureReadingBody(reference, AnnotatedString(text), modifier)
}

@Composable
fun ScriptureReading(passage: ScripturePassage, modifier: Modifier = Modifier) {
    // Keyed on passage, so the styled string is rebuilt only when the passage changes under
    // equals, not on every recomposition.
    val body = remember(passage) {
        // With no verse list, passage.text is shown unchanged.
        if (passage.verses.isEmpty()) {
            AnnotatedString(passage.text)
        } else {
            val numberStyle = SpanStyle(
                color = Candle.gold,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                baselineShift = BaselineShift.Superscript,
            )
            buildAnnotatedString {
                // Only segments flagged as verse numbers get the gold superscript style. All other
                // segments are appended unstyled, in the order scriptureSegments returns them.
                scriptureSegments(passage.verses).forEach { segment ->
                    if (segment.isVerseNumber) {
                        withStyle(numberStyle) { append(segment.text) }
                    } else {
                        append(segment.text)
                    }
                }
            }
        }
    }
    ScriptureReadingBody(passage.reference, body, modifier)
}

@Composable
private fun ScriptureReadingBody(reference: String, body: AnnotatedString, modifier: Modifier) {
    Column(modifier.fillMaxWidth()) {
        Text(
            reference,
            modifier = Modifier.fillMaxWidth().semantics { heading() },
            color = Candle.bright,
            fontSize = TypeScale.bodyLargeSize,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = TypeScale.bodyLargeLine,
        )
        Spacer(Modifier.height(Spacing.sm))
        Text(
            body,
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.xxs),
            color = Content.primary,
            fontSize = 19.sp,
            fontFamily = TypeScale.prayerFamily,
            lineHeight = 28.5.sp,
        )
    }
}

/**
 * Chapter tiles per grid row. For example, 12 chapters give rows of 5, 5 and 2.
 */
private const val CHAPTER_TILES_PER_ROW = 5
/**
 * Word limit for the first-verse preview built by versePreview.
 */
private const val PREVIEW_WORDS = 8

@Composable
fun ScripturePicker(
    book: ScriptureBook,
    chapters: List<Int>,
    verseCount: (Int) -> Int,
    chapter: Int?,
    fromVerse: Int,
    toVerse: Int,
    previewText: (Int, Int) -> String,
    onChapterSelect: (Int) -> Unit,
    onFromChange: (Int) -> Unit,
    onToChange: (Int) -> Unit,
    onWholeChapter: () -> Unit,
    onReadNow: () -> Unit,
    onReadNext: () -> Unit,
) {
    // Only the book keyed "ps" is labelled by psalm; every other book uses "Глава".
    val unit = if (book.key == "ps") "Псалом" else "Глава"
    // Keyed on book.key, so switching books drops back to whole-chapter mode. The value also
    // survives configuration changes.
    var pickVerses by rememberSaveable(book.key) { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        SettingsSectionLabel(if (book.key == "ps") "Выберите псалом" else "Выберите главу")
        chapters.chunked(CHAPTER_TILES_PER_ROW).forEach { rowChapters ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                verticalAlignment = Alignment.Top,
            ) {
                rowChapters.forEach { number ->
                    ChapterTile(
                        number = number,
                        selected = number == chapter,
                        label = "$unit $number",
                        onClick = {
                            onChapterSelect(number)
                            if (pickVerses) {
                                // In verse mode a new chapter gets the default range for its own
                                // verse count, so bounds from a longer chapter are not carried
                                // over. In whole-chapter mode the bounds are left alone.
                                val (firstVerse, lastVerse) = defaultVerseRange(verseCount(number))
                                onFromChange(firstVerse)
                                onToChange(lastVerse)
                            }
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Pads a short last row with weighted spacers so its tiles stay as wide as those
                // in full rows. A row of 2 gets 3 spacers.
                repeat(CHAPTER_TILES_PER_ROW - rowChapters.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(Spacing.xs))
        }

        if (chapter != null) {
            Spacer(Modifier.height(Spacing.md))
            // Forced to at least 1 so the coerceIn ranges below are never empty; coerceIn throws
            // when its minimum exceeds its maximum.
            val count = verseCount(chapter).coerceAtLeast(1)
            val from = fromVerse.coerceIn(1, count)
            // A toVerse of zero or less means the end of the chapter. It is then kept between from
            // and count. With count 20, fromVerse 25 and toVerse 0, the result is from 20, to 20;
            // with fromVerse 5 and toVerse 3, to becomes 5.
            val to = (if (toVerse <= 0) count else toVerse).coerceIn(from, count)
            Text(
                "$unit $chapter · ${verseCountLabel(count)}",
                modifier = Modifier.semantics { heading() },
                color = Content.primary,
                fontSize = TypeScale.bodyLargeSize,
                fontWeight = FontWeight.Medium,
                lineHeight = TypeScale.bodyLargeLine,
            )
            Spacer(Modifier.height(Spacing.sm))
            SettingsGroup {
                // Leaves verse mode and tells the caller; the stored verse bounds are not reset
                // here.
                ChoiceRow(
                    "Вся глава",
                    description = null,
                    selected = !pickVerses,
                    locked = false,
                    onClick = { pickVerses = false; onWholeChapter() },
                )
                SettingsDivider()
                // Entering verse mode always sends the default range for the current chapter,
                // replacing whatever bounds the caller held.
                ChoiceRow(
                    "Выбрать стихи",
                    description = null,
                    selected = pickVerses,
                    locked = false,
                    onClick = {
                        pickVerses = true
                        val (firstVerse, lastVerse) = defaultVerseRange(count)
                        onFromChange(firstVerse)
                        onToChange(lastVerse)
                    },
                )
            }
            if (pickVerses) {
                Spacer(Modifier.height(Spacing.sm))
                SettingsGroup {
                    // Raising the start also raises the end when the end would fall below it, so
                    // the caller never holds from > to. From 7 to 7 becomes from 8 to 8.
                    VerseStepper(
                        label = "С стиха",
                        value = from,
                        canDecrease = from > 1,
                        canIncrease = from < count,
                        onDecrease = { onFromChange(from - 1) },
                        onIncrease = { onFromChange(from + 1); if (to < from + 1) onToChange(from + 1) },
                    )
                    SettingsDivider()
                    // The end cannot go below the start, and neither bound can go past count.
                    VerseStepper(
                        label = "По стих",
                        value = to,
                        canDecrease = to > from,
                        canIncrease = to < count,
                        onDecrease = { onToChange(to - 1) },
                        onIncrease = { onToChange(to + 1) },
                    )
                }
                // Previews the first verse of the range, prefixed by its number. Nothing is shown
                // when the text has no words.
                val preview = versePreview(previewText(chapter, from))
                if (preview.isNotEmpty()) {
                    Spacer(Modifier.height(Spacing.sm))
                    Text(
                        "$from $preview",
                        modifier = Modifier.padding(horizontal = Spacing.xxs),
                        color = Content.secondary,
                        fontSize = TypeScale.labelSize,
                        fontFamily = TypeScale.prayerFamily,
                        lineHeight = TypeScale.labelLine,
                    )
                }
            }
        }

        Spacer(Modifier.height(Spacing.lg))
        // Both buttons are always laid out but stay dimmed and blocked until a chapter is chosen.
        DisabledUntil(chapter != null) {
            GlassActionButton("Читать сейчас", onClick = onReadNow, modifier = Modifier.fillMaxWidth())
        }
        Spacer(Modifier.height(Spacing.xs))
        DisabledUntil(chapter != null) {
            AppSecondaryButton("Прочитаю в следующей паузе", onClick = onReadNext)
        }
        // Explains the dimmed buttons while no chapter is chosen.
        if (chapter == null) {
            Spacer(Modifier.height(Spacing.xs))
            Text(
                "Сначала выберите главу",
                modifier = Modifier.padding(horizontal = Spacing.xxs),
                color = Content.tertiary,
                fontSize = TypeScale.labelSize,
                lineHeight = TypeScale.labelLine,
            )
        }
    }
}

@Composable
private fun DisabledUntil(ready: Boolean, content: @Composable () -> Unit) {
    // The alpha covers the content and the overlay together. The content is composed in both
    // states, so its size does not change when it becomes ready.
    Box(Modifier.alpha(if (ready) 1f else 0.4f)) {
        content()
        if (!ready) {
            // Overlay that takes the touches away from the dimmed content.
            Box(
                Modifier
                    .matchParentSize()
                    .pointerInput(Unit, DisabledUntilTapHandler)
                    .semantics { disabled() },
            )
        }
    }
}

/**
 * A selected tile has the accent wash, a 2 dp gold border and semibold bright text; otherwise it
 * uses the card surface and a 1 dp stroke. Clip comes before background and clickable so that both
 * the fill and the ripple follow the rounded corners. The label replaces the bare number for
 * screen readers, e.g. "Глава 3", and radio role plus selected state announce the choice.
 */
@Composable
private fun ChapterTile(
    number: Int,
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(Radii.sm)
    Box(
        modifier
            .heightIn(min = Sizes.touchMin)
            .clip(shape)
            .background(if (selected) Surfaces.accentWash else Surfaces.card)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) Candle.gold else Surfaces.stroke,
                shape = shape,
            )
            .clickable(role = Role.RadioButton, onClick = onClick)
            .semantics { contentDescription = label; this.selected = selected },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            "$number",
            color = if (selected) Candle.bright else Content.primary,
            fontSize = TypeScale.bodySize,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = TypeScale.bodyLine,
        )
    }
}

@Composable
fun VerseStepper(
    label: String,
    value: Int,
    canDecrease: Boolean,
    canIncrease: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    // The label takes all spare width, which pushes the minus button, the value and the plus
    // button to the end of the row. The value's 44 dp minimum width keeps the buttons from
    // shifting as the number grows from 9 to 10.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Spacing.md, vertical = Spacing.xs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = Content.primary,
            fontSize = TypeScale.bodySize,
            lineHeight = TypeScale.bodyLine,
        )
        StepperButton("−", label = "$label: меньше", enabled = canDecrease, onClick = onDecrease)
        Text(
            "$value",
            modifier = Modifier.widthIn(min = 44.dp).semantics { contentDescription = "$label: $value" },
            color = Candle.bright,
            fontSize = TypeScale.bodyLargeSize,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = TypeScale.bodyLargeLine,
        )
        StepperButton("+", label = "$label: больше", enabled = canIncrease, onClick = onIncrease)
    }
}

/**
 * The first repeat comes 400 ms after the press, then one every 120 ms. A one-second hold calls
 * the action at about 0, 400, 520, 640, 760, 880 and 1000 ms.
 */
internal const val STEPPER_REPEAT_DELAY_MS = 400L
internal const val STEPPER_REPEAT_INTERVAL_MS = 120L

@Composable
private fun StepperButton(symbol: String, label: String, enabled: Boolean, onClick: () -> Unit) {
    // The gesture coroutine lives across recompositions, so it reads the latest onClick through
    // this state. Without it, holding "+" would keep calling a stale lambda, such as
    // onFromChange(from + 1) with the old from, and the value would stop advancing.
    val onClickState = rememberUpdatedState(onClick)
    val scope = rememberCoroutineScope()
    Box(
        Modifier
            .size(Sizes.touchMin)
            .clip(RoundedCornerShape(Radii.pill))
            .background(Surfaces.inset)
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                // Fires once on press, then repeats while the finger is held down.
                awaitEachGesture {
                    awaitFirstDown()
                    onClickState.value()
                    // Launched in the composition scope, tied to this button, and cancelled
                    // explicitly in the finally block below.
                    val repeatJob = scope.launch {
                        delay(STEPPER_REPEAT_DELAY_MS)
                        while (true) {
                            onClickState.value()
                            delay(STEPPER_REPEAT_INTERVAL_MS)
                        }
                    }
                    try {
                        do {
                            // Reads events in the Initial pass without consuming them. The loop
                            // ends only when no pointer is still pressed.
                            val isUp = awaitPointerEvent(PointerEventPass.Initial)
                                .changes.none { it.pressed }
                        } while (!isUp)
                    } finally {
                        // This also runs when the gesture is cancelled, so repeating never
                        // outlives the press.
                        repeatJob.cancel()
                    }
                }
            }
            .semantics(mergeDescendants = true) {
                contentDescription = label
                role = Role.Button
                if (enabled) onClick(label = label) { onClickState.value(); true } else disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            symbol,
            color = if (enabled) Candle.gold else Content.tertiary,
            fontSize = TypeScale.bodyLargeSize,
            fontWeight = FontWeight.Medium,
            lineHeight = TypeScale.bodyLargeLine,
        )
    }
}

/**
 * Russian noun agreement: endings 11 to 14 always take "стихов". Otherwise the last digit decides:
 * 1 gives "стих", 2 to 4 give "стиха", anything else "стихов". So 21 gives "21 стих", 112 gives
 * "112 стихов" and 23 gives "23 стиха".
 */
private fun verseCountLabel(count: Int): String {
    val mod100 = count % 100
    val mod10 = count % 10
    val noun = when {
        mod100 in 11..14 -> "стихов"
        mod10 == 1 -> "стих"
        mod10 in 2..4 -> "стиха"
        else -> "стихов"
    }
    return "$count $noun"
}

private fun versePreview(text: String): String {
    // Splits on runs of whitespace. The filter drops the single empty token that splitting an
    // empty string produces, so blank input reaches the empty check below.
    val words = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return ""
    val preview = words.take(PREVIEW_WORDS).joinToString(" ")
    // Adds an ellipsis only when words were cut. Ten words give the first eight plus "…", while
    // exactly eight words give no ellipsis.
    return if (words.size > PREVIEW_WORDS) "$preview…" else preview
}
