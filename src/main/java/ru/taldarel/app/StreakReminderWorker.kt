/*
 * Posts an evening reminder to keep a pause streak going, driven by a daily WorkManager job.
 * scheduleStreakReminders uses delayUntilHour to work out the time to the next
 * STREAK_REMINDER_HOUR:00 and enqueues a unique periodic StreakReminderWorker;
 * cancelStreakReminders removes it by the same unique name. Each run reads the enable flag, the
 * current streak and today's pause count from the stats preferences. It asks streakReminderText
 * whether there is anything to say, and only then calls showStreakNotification, which creates the
 * channel before posting. The flag is checked at run time, so a scheduled job stays silent while
 * the flag is false.
 */
package ru.taldarel.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Boolean key in the stats preferences, read with a default of false, so no reminder is posted
 * until it is stored as true.
 */
internal const val PREF_STREAK_REMINDER_ENABLED = "streak_reminder_enabled"

/** В этот час (локально) проверяем и, если нужно, напоминаем о серии. */
internal const val STREAK_REMINDER_HOUR = 20

private const val STREAK_WORK_NAME = "streak_reminders"
private const val STREAK_CHANNEL_ID = "minuta_molitvy_streak"
private const val STREAK_NOTIFICATION_ID = 3001

/**
 * Текст напоминания, или null — напоминать не о чем (серии нет) либо сегодня
 * уже была пауза.
 */
internal fun streakReminderText(streakDays: Int, todayPauses: Int): String? {
    // A zero or negative streak leaves nothing to keep, and any pause today means the streak is
    // already kept: (5, 0) gives text, while (5, 1) and (0, 0) give null.
    if (streakDays <= 0 || todayPauses > 0) return null
    return "Сегодня ещё не было паузы — серия ${daysWord(streakDays)}"
}

/** Миллисекунд от [now] до ближайшего [hour]:00 (строго позже [now]). */
internal fun delayUntilHour(now: Calendar, hour: Int): Long {
    // Works on a clone, so the caller's Calendar is left unchanged; the target keeps now's date
    // and time zone, with the time set to hour:00:00.000.
    val target = (now.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // At or after the target time, the target moves to tomorrow, so the result is always positive.
    // With hour 20, 19:30 gives 30 minutes, exactly 20:00 gives 24 hours and 21:00 gives 23 hours,
    // on days without a clock change.
    if (!target.after(now)) target.add(Calendar.DAY_OF_YEAR, 1)
    return target.timeInMillis - now.timeInMillis
}

internal fun showStreakNotification(context: Context, text: String) {
    ensureStreakChannel(context)
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices post without
    // it; a missing grant skips the reminder without any signal.
    val canNotify = Build.VERSION.SDK_INT < 33 ||
        ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
    if (!canNotify) return

    val openApp = PendingIntent.getActivity(
        context,
        1,
        Intent(context, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
        ),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
    val notification = NotificationCompat.Builder(context, STREAK_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_candle)
        .setContentTitle("Минута молитвы")
        .setContentText(text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setContentIntent(openApp)
        .setAutoCancel(true)
        .build()
    // Errors while posting are swallowed, so the worker still returns success.
    try {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(STREAK_NOTIFICATION_ID, notification)
    } catch (_: Exception) { // ошибку показа уведомления игнорируем
    }
}

/**
 * Creating a channel with an id that already exists does not add a second one, so calling this
 * before every post is harmless.
 */
private fun ensureStreakChannel(context: Context) {
    val channel = NotificationChannel(
        STREAK_CHANNEL_ID,
        "Напоминание о серии",
        NotificationManager.IMPORTANCE_DEFAULT,
    ).apply { description = "Вечернее напоминание, если сегодня ещё не было паузы" }
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
}

/** Включает напоминания: первый запуск — в [STREAK_REMINDER_HOUR]:00, дальше
 *  раз в сутки. */
fun scheduleStreakReminders(context: Context) {
    // Only the first run is aimed at the clock hour; later runs follow the one-day period rather
    // than the wall clock.
    val first = delayUntilHour(Calendar.getInstance(), STREAK_REMINDER_HOUR)
    val request = PeriodicWorkRequestBuilder<StreakReminderWorker>(1, TimeUnit.DAYS)
        .setInitialDelay(first, TimeUnit.MILLISECONDS)
        .build()
    // UPDATE: повторное планирование обновляет уже существующую задачу
    // под актуальную начальную задержку.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        STREAK_WORK_NAME,
        ExistingPeriodicWorkPolicy.UPDATE,
        request,
    )
}

/**
 * Uses the same unique name as scheduling, so it removes exactly that job.
 */
fun cancelStreakReminders(context: Context) {
    WorkManager.getInstance(context).cancelUniqueWork(STREAK_WORK_NAME)
}

/**
 * Вечерняя проверка серии: если напоминания включены, серия идёт, а сегодня
 * ещё не было ни одной паузы — шлём напоминание.
 */
class StreakReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        if (!prefs.getBoolean(PREF_STREAK_REMINDER_ENABLED, false)) return Result.success()
        // Both helpers read from this prefs object; only the today count of the pause counters is
        // used.
        val streak = currentStreakValue(prefs)
        val today = readPauseCounters(prefs).today
        // A null text ends the run with no notification. Every path returns success, so
        // WorkManager does not retry the run.
        val text = streakReminderText(streakDays = streak, todayPauses = today) ?: return Result.success()
        showStreakNotification(applicationContext, text)
        return Result.success()
    }
}
