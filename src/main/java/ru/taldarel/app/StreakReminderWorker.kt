package ru.taldarel.app

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Вечерняя проверка серии: если напоминания включены, серия идёт, а сегодня
 * ещё не было ни одной паузы — шлём напоминание.
 */
class StreakReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Every path returns success, so WorkManager never retries. A skipped day just waits for the
     * next daily run.
     */
    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        // Off by default, so a missing preference sends nothing.
        if (!prefs.getBoolean(PREF_STREAK_REMINDER_ENABLED, false)) return Result.success()
        val streak = currentStreakValue(prefs)
        val today = readPauseCounters(prefs).today
        val text = streakReminderText(streakDays = streak, todayPauses = today) ?: return Result.success()
        showStreakNotification(applicationContext, text)
        return Result.success()
    }
}
