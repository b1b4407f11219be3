package ru.taldarel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PrayersScriptureTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val book = ScriptureBook("matt", "От Матфея", "Евангелия", true)
    private val psalter = ScriptureBook("ps", "Псалтирь", "Псалтирь", false)

    @Test
    fun parsingSkipsBrokenLinesAndPassagesEndOnASentence() {
        val verses = parseScriptureBook(
            sequenceOf("1\t1\tОдин два три.\r", "bad line", "1\tx\tнет", "1\t2\t   ", "1\t3\tчетыре пять шесть", "2\t1\tсемь «восемь.»", "2\t2\tдевять")
        )
        assertEquals(listOf(1 to 1, 1 to 3, 2 to 1, 2 to 2), verses.map { it.chapter to it.verse })
        assertEquals("Один два три.", verses[0].text)

        val sentence = buildScripturePassage(book, verses, 0, minWords = 2, maxWords = 100)!!
        assertEquals("От Матфея 1:1", sentence.reference)
        val quoted = buildScripturePassage(book, verses, 1, minWords = 4, maxWords = 100)!!
        assertEquals("От Матфея 1:3–2:1", quoted.reference)
        assertEquals(3, quoted.nextIndex)
        val capped = buildScripturePassage(book, verses, 1, minWords = 2, maxWords = 2)!!
        assertEquals("От Матфея 1:3", capped.reference)
    }

    @Test
    fun referencesAcrossChaptersAndPsalms() {
        val verse = { c: Int, v: Int -> ScriptureVerse(c, v, "т") }
        assertEquals("От Матфея 5:3–12", scriptureReference(book, verse(5, 3), verse(5, 12)))
        assertEquals("От Матфея 5:40–6:2", scriptureReference(book, verse(5, 40), verse(6, 2)))
        assertEquals("Псалом 1, 1–6", scriptureReference(psalter, verse(1, 1), verse(1, 6)))
        assertEquals("Псалом 1, 6–Псалом 2, 1", scriptureReference(psalter, verse(1, 6), verse(2, 1)))
    }

    @Test
    fun invalidChosenRangeFallsBackToTheSequence() {
        val verses = parseScriptureBook(sequenceOf("1\t1\tа.", "1\t2\tб.", "2\t1\tв."))
        prefs().edit().putString("scripture_chosen", "matt|1|2|9").commit()
        val passage = currentScripturePassageFrom(book, verses, prefs())!!
        assertEquals(false, passage.chosen)
        prefs().edit().putString("scripture_chosen", "matt|2|1|0").commit()
        assertEquals("От Матфея 2:1", currentScripturePassageFrom(book, verses, prefs())!!.reference)
    }

    @Test
    fun chosenPrayerIsWhatThePauseShows() {
        launchApp().use {
            rule.click("Молитва")
            rule.click("Отче наш")
            assertEquals("Отче наш", prefs().getString("selected_prayer_title", null))
            rule.click("Главная")
            rule.click("Помолиться сейчас")
            rule.shows("Отче наш, Иже еси на небесех")
        }
    }

    @Test
    fun paidPrayersAndBooksStayLockedWithoutPro() {
        launchApp().use {
            rule.click("Молитва")
            rule.click("Царю Небесный")
            rule.shows("Эта возможность откроется после пожертвования храму")
            rule.click("Закрыть")
            assertNull(prefs().getString("selected_prayer_title", null))
            rule.click("Писание")
            rule.click("К Римлянам")
            rule.shows("Эта возможность откроется после пожертвования храму")
            assertNull(prefs().getString("scripture_book", null))
        }
    }

    @Test
    fun chosenPassageIsReadOnceThenTheSequenceGoesOn() {
        launchApp().use {
            rule.click("Молитва")
            rule.click("Писание")
            rule.click("Выбрать отрывок")
            rule.onNodeWithContentDescription("Глава 2").performClick()
            rule.click("Прочитаю в следующей паузе")
            assertEquals("matt|2|1|0", prefs().getString("scripture_chosen", null))
            rule.shows("Выбран отрывок: От Матфея 2:1–3")
            rule.click("Главная")
            rule.click("Помолиться сейчас")
            rule.shows("От Матфея 2:1–3")
            rule.pass(61)
            rule.click("Вернуться")
            assertNull(prefs().getString("scripture_chosen", null))
            rule.click("Помолиться сейчас")
            rule.shows("От Матфея 1:1–2:3")
        }
    }
}
