/*
 * Robolectric Compose tests of the settings screens. Each test first seeds the app's preferences
 * through prefs(), then opens MainActivity with launchApp and drives it by its visible Russian
 * labels through click and shows. It then checks either the keys the app stored or where nodes sit
 * on screen. Every launch is wrapped in use so the activity is closed before the test ends.
 */
package ru.taldarel.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    /**
     * The empty rule launches nothing itself; it only finds the Compose tree of whatever activity
     * launchApp started.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * commit() writes synchronously, so the pro flag and an expiry one PRO_MONTH_MILLIS ahead are
     * stored before the app launches and checks the tier.
     */
    private fun makePro() = prefs().edit()
        .putBoolean("is_pro_user", true)
        .putLong("pro_expires_at", System.currentTimeMillis() + PRO_MONTH_MILLIS)
        .commit()

    @Test
    fun freeUserCantPickPaidLengthOrMode() {
        launchApp().use {
            rule.click("Настройки")
            rule.click("2 мин")
            rule.shows("Эта возможность откроется после пожертвования храму")
            rule.click("Закрыть")
            rule.click("Когда показывать паузу")
            rule.click("Каждый раз")
            rule.shows("Эта возможность откроется после пожертвования храму")
            // The test checks that the keys are absent rather than comparing them with a default,
            // which proves that neither refused choice wrote anything.
            assertFalse(prefs().contains("selected_duration_seconds"))
            assertFalse(prefs().contains("selected_focus_mode_id"))
        }
    }

    @Test
    fun proUserSavesLengthModeAndClampedCount() {
        makePro()
        // Starting one below the maximum means the first of the two "больше" taps reaches
        // CUSTOM_DAILY_MAX and the second must leave it there.
        prefs().edit().putInt("custom_daily_limit", CUSTOM_DAILY_MAX - 1).commit()
        launchApp().use {
            rule.click("Настройки")
            rule.click("2 мин")
            // The "2 мин" option is stored as 120 seconds.
            assertEquals(120, prefs().getInt("selected_duration_seconds", 0))
            rule.click("Когда показывать паузу")
            rule.click("Несколько раз в день")
            assertEquals("several_daily", prefs().getString("selected_focus_mode_id", null))
            repeat(2) { rule.onNodeWithContentDescription("Раз в день: больше").performClick() }
            // Lets the taps and their recompositions settle before the stored count is read.
            rule.waitForIdle()
            assertEquals(CUSTOM_DAILY_MAX, prefs().getInt("custom_daily_limit", 0))
            // From the maximum, MAX − MIN taps reach the minimum and one more must not go below
            // it; with bounds 2 and 6, say, that is 5 taps: four down to 2 and one that must keep
            // 2.
            repeat(CUSTOM_DAILY_MAX - CUSTOM_DAILY_MIN + 1) { rule.onNodeWithContentDescription("Раз в день: меньше").performClick() }
            rule.waitForIdle()
            assertEquals(CUSTOM_DAILY_MIN, prefs().getInt("custom_daily_limit", 0))
        }
    }

    @Test
    fun statsShowTheCountersThePauseWrote() {
        // Three pauses are recorded directly, without going through the UI, so the statistics
        // screen must read them from preferences.
        repeat(3) { recordCompletedPause(prefs()) }
        launchApp().use {
            rule.click("Настройки")
            rule.click("Статистика")
            rule.shows("Пауз всего")
            // hasText without substring matches the whole text only, so exactly two counters must
            // read "3" while the day figure reads "1 день", as all three pauses were written in
            // the same moment.
            rule.onAllNodes(hasText("3")).assertCountEquals(2)
            rule.shows("1 день")
        }
    }

    @Test
    fun journalListsNewestFirst() {
        // A string set has no order, so the newest-first order must come from the screen itself;
        // 9_000_000 ms is the later time. The "|" in the first text must survive
        // encodeJournalEntry intact.
        prefs().edit().putStringSet(
            "journal_entries",
            setOf(
                encodeJournalEntry(JournalEntry(1_000L, "Отче наш", "первая | запись")),
                encodeJournalEntry(JournalEntry(9_000_000L, "Иисусова молитва", "вторая"))
            )
        ).commit()
        launchApp().use {
            rule.click("Настройки")
            rule.click("Дневник")
            // A smaller top in root coordinates is higher on screen, so the newer entry must sit
            // above the older one.
            val first = rule.onNode(hasText("вторая")).fetchSemanticsNode().boundsInRoot.top
            val second = rule.onNode(hasText("первая | запись")).fetchSemanticsNode().boundsInRoot.top
            assertTrue(first < second)
        }
    }

    @Test
    fun staleHeartbeatLeadsToDiagnosticsAndARestart() {
        // The last-seen time is a minute past the staleness limit, so the check sees the heartbeat
        // as stale even if the test runs slowly.
        prefs().edit()
            .putBoolean("focus_watch_enabled", true)
            .putLong("focus_watch_last_seen", System.currentTimeMillis() - FOCUS_WATCH_HEARTBEAT_STALE_MS - 60_000L)
            .commit()
        launchApp().use {
            rule.click("Открыть диагностику")
            rule.shows("устарел")
            // The shadow records every service start. Clearing it first makes nextStartedService
            // the one caused by the restart button, not one started during launch.
            val application = shadowOf(appContext as android.app.Application)
            application.clearStartedServices()
            rule.click("Перезапустить паузу")
            assertEquals(FocusWatchService::class.java.name, application.nextStartedService.component?.className)
        }
    }
}
