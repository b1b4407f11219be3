package ru.taldarel.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemindersTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val notifications get() = shadowOf(appContext.getSystemService(NotificationManager::class.java))

    @Before
    fun allowNotifications() {
        shadowOf(appContext as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private inline fun <reified W : ListenableWorker> run() = runBlocking {
        TestListenableWorkerBuilder<W>(appContext).build().startWork().get()
    }

    private fun title(id: Int) = notifications.getNotification(id)?.extras?.getString("android.title")

    @Test
    fun streakReminderOnlyWhenAStreakWaitsForTodaysPause() {
        prefs().edit().putBoolean(PREF_STREAK_REMINDER_ENABLED, true).commit()
        run<StreakReminderWorker>()
        assertNull(notifications.getNotification(3001))
        prefs().edit().putInt("streak_count", 4).putString("streak_last_date", "2000-01-01").commit()
        recordCompletedPause(prefs())
        run<StreakReminderWorker>()
        assertNull(notifications.getNotification(3001))
        prefs().edit().putInt("today_pauses", 0).putString("today_date", "2000-01-01").commit()
        run<StreakReminderWorker>()
        assertEquals("Сегодня ещё не было паузы — серия 1 день", notifications.getNotification(3001).extras.getString("android.text"))
    }

    @Test
    fun bibleVerseOnlyWhileSwitchedOn() {
        run<BibleVerseWorker>()
        assertNull(notifications.getNotification(3003))
        prefs().edit().putBoolean("bible_quotes_enabled", true).commit()
        run<BibleVerseWorker>()
        val reference = title(3003)
        assertEquals(getBibleVerses().single { it.reference == reference }.text, notifications.getNotification(3003).extras.getString("android.text"))
    }

    @Test
    fun expiryWarningOncePerTermInsideTheWindow() {
        val now = System.currentTimeMillis()
        prefs().edit().putBoolean("is_pro_user", true).putLong("pro_expires_at", now + PRO_EXPIRY_WARNING_MILLIS * 2).commit()
        run<ProExpiryWorker>()
        assertNull(notifications.getNotification(3002))
        val expiresAt = now + PRO_EXPIRY_WARNING_MILLIS / 2
        prefs().edit().putLong("pro_expires_at", expiresAt).putLong(PREF_PRO_EXPIRY_NOTIFIED_FOR, expiresAt).commit()
        run<ProExpiryWorker>()
        assertNull(notifications.getNotification(3002))
        prefs().edit().remove(PREF_PRO_EXPIRY_NOTIFIED_FOR).commit()
        run<ProExpiryWorker>()
        assertEquals("Минута молитвы", title(3002))
        assertEquals(expiresAt, prefs().getLong(PREF_PRO_EXPIRY_NOTIFIED_FOR, 0L))
    }

    @Test
    fun everyVerseComesOnceBeforeAnyRepeats() {
        val count = getBibleVerses().size
        val firstRound = (1..count).map { nextBibleVerse(appContext).reference }
        assertEquals(count, firstRound.toSet().size)
        assertEquals(count, (1..count).map { nextBibleVerse(appContext).reference }.toSet().size)
    }

    @Test
    fun switchesScheduleAndCancelTheirWork() {
        launchApp().use {
            val workManager = WorkManager.getInstance(appContext)
            fun state(name: String) = workManager.getWorkInfosForUniqueWork(name).get().lastOrNull()?.state
            rule.click("Настройки")
            rule.click("Стихи из Библии два раза в день")
            rule.click("Вечернее напоминание о серии")
            assertEquals(WorkInfo.State.ENQUEUED, state("bible_verse_reminders"))
            assertEquals(WorkInfo.State.ENQUEUED, state("streak_reminders"))
            rule.click("Стихи из Библии два раза в день")
            rule.click("Вечернее напоминание о серии")
            assertEquals(WorkInfo.State.CANCELLED, state("bible_verse_reminders"))
            assertEquals(WorkInfo.State.CANCELLED, state("streak_reminders"))
        }
    }
}
