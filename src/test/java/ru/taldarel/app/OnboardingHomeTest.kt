package ru.taldarel.app

import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingHomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun newUserWalksOnboardingToHome() {
        installApp("com.google.android.youtube", "YouTube")
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(appContext.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), appContext.packageName, AppOpsManager.MODE_ALLOWED)
        launchApp(newUser = true).use {
            rule.click("Дальше")
            rule.shows("Знакомство · шаг 2 из 6")
            rule.click("Выбрать приложение")
            rule.click("YouTube")
            rule.click("Готово")
            rule.shows("Сейчас выбрано: YouTube.")
            repeat(4) { rule.click("Дальше") }
            rule.shows("Знакомство · шаг 6 из 6")
            rule.click("Включить паузу")
            rule.click("Готово")
            rule.shows("Пауза включена")
            assertTrue(prefs().getBoolean(PREF_ONBOARDING_DONE, false))
            assertTrue(prefs().getBoolean("focus_watch_enabled", false))
            assertEquals(setOf("youtube"), prefs().getStringSet("selected_app_ids", null))
            assertEquals(FocusWatchService::class.java.name, shadowOf(appContext as android.app.Application).nextStartedService.component?.className)
        }
    }

    @Test
    fun existingUserSkipsOnboarding() {
        prefs().edit().putInt("total_pauses", 3).commit()
        launchApp(newUser = true).use {
            rule.shows("Пауза выключена")
            assertTrue(prefs().getBoolean(PREF_ONBOARDING_DONE, false))
        }
    }

    @Test
    fun homeShowsChecklistAndHintsByTheirPrefs() {
        val now = System.currentTimeMillis()
        prefs().edit()
            .putInt("total_pauses", RATE_PROMPT_MIN_PAUSES)
            .putInt("streak_count", RATE_PROMPT_MIN_STREAK_DAYS)
            .putString("streak_last_date", todayDateString())
            .putBoolean("is_pro_user", true)
            .putLong("pro_expires_at", now + 2 * 24 * 60 * 60 * 1000L)
            .commit()
        launchApp().use {
            rule.shows("Выбрать приложение")
            rule.shows("Чтобы пауза не пропадала")
            rule.onNodeWithContentDescription("Больше не показывать").performClick()
            rule.waitForIdle()
            assertTrue(prefs().getBoolean(PREF_BATTERY_HINT_DISMISSED, false))
            rule.click("Позже")
            assertTrue(prefs().getLong(PREF_RATE_PROMPT_SNOOZE_UNTIL, 0L) >= now + RATE_PROMPT_SNOOZE_MILLIS)
            rule.click("Поддержать храм")
            rule.shows("Пожертвование храму открывает")
        }
        prefs().edit().remove(PREF_RATE_PROMPT_SNOOZE_UNTIL).commit()
        launchApp().use {
            rule.click("Оценить")
            assertTrue(prefs().getBoolean(PREF_RATE_PROMPT_DISABLED, false))
            assertEquals(Intent.ACTION_VIEW, shadowOf(appContext as android.app.Application).nextStartedActivity.action)
        }
    }

    @Test
    fun notificationTitleOpensThePauseOnce() {
        val intent = Intent(appContext, MainActivity::class.java).putExtra("focus_app_title", "YouTube")
        launchApp(intent = intent).use {
            rule.shows("Перед YouTube")
            rule.pass(61)
            assertEquals(1, prefs().getInt("total_pauses", 0))
            rule.onNode(hasSetTextAction()).performTextInput("Тихо на душе")
            rule.click("Вернуться")
            rule.shows("Пауза выключена")
            val entry = decodeJournalEntry(prefs().getStringSet("journal_entries", emptySet())!!.single())!!
            assertEquals("Тихо на душе", entry.note)
            assertEquals("Иисусова молитва", entry.prayerTitle)
            assertFalse(rule.onAllNodes(androidx.compose.ui.test.hasText("Перед YouTube")).fetchSemanticsNodes().isNotEmpty())
        }
    }
}
