/*
 * Sends a once-per-term reminder that paid Pro support is about to end. scheduleProExpiryChecks
 * registers a daily unique WorkManager job whose first run is delayed toward hour 12; each
 * ProExpiryWorker run reads the stored Pro flag and expiry, checks the warning window and the
 * expiry already notified, then posts through showProExpiryNotification and records that expiry.
 * cancelProExpiryChecks removes the job by the same unique name.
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

private const val PRO_EXPIRY_CHANNEL_ID = "minuta_molitvy_support"
private const val PRO_EXPIRY_WORK_NAME = "pro_expiry_checks"
private const val PRO_EXPIRY_NOTIFICATION_ID = 3002
private const val PRO_EXPIRY_CHECK_HOUR = 12

/**
 * The channel is created before posting because notifications on Android 8 and later need one;
 * creating it again with the same id makes no duplicate.
 */
private fun showProExpiryNotification(context: Context, text: String) {
    val channel = NotificationChannel(
        PRO_EXPIRY_CHANNEL_ID,
        "Поддержка храма",
        NotificationManager.IMPORTANCE_DEFAULT
    ).apply {
        description = "Напоминание, что срок поддержки храма заканчивается"
    }
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    // On Android 13 and later, without the notification permission, nothing is posted.
    if (Build.VERSION.SDK_INT >= 33 && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
    val intent = Intent(context, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; FLAG_UPDATE_CURRENT
    // refreshes an existing one with the same request code.
    val pendingIntent = PendingIntent.getActivity(
        context,
        2,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(context, PRO_EXPIRY_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_candle)
        .setContentTitle("Минута молитвы")
        .setContentText(text)
        .setStyle(
            NotificationCompat.BigTextStyle().bigText(
                "$text. Продлить поддержку можно заранее — срок прибавится к оставшемуся."
            )
        )
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()
    try {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id makes a later reminder replace an earlier one instead of stacking.
        manager.notify(PRO_EXPIRY_NOTIFICATION_ID, notification)
    } catch (_: Exception) {
        // Posting the notification is best-effort.
    }
}

fun scheduleProExpiryChecks(context: Context) {
    val request = PeriodicWorkRequestBuilder<ProExpiryWorker>(1, TimeUnit.DAYS)
        .setInitialDelay(
            delayUntilHour(Calendar.getInstance(), PRO_EXPIRY_CHECK_HOUR),
            TimeUnit.MILLISECONDS
        )
        .build()
    // KEEP leaves an already enqueued schedule untouched, so calling this repeatedly does not
    // reset the initial delay.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        PRO_EXPIRY_WORK_NAME,
        ExistingPeriodicWorkPolicy.KEEP,
        request
    )
}

fun cancelProExpiryChecks(context: Context) {
    WorkManager.getInstance(context).cancelUniqueWork(PRO_EXPIRY_WORK_NAME)
}

class ProExpiryWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val appContext = applicationContext
        val prefs = appContext.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        val expiresAt = prefs.getLong("pro_expires_at", 0L)

        // Только оплаченный Pro со сроком.
        if (!prefs.getBoolean("is_pro_user", false) || expiresAt <= 0L) return Result.success()

        // Example: an expiry 2 days away passes; one 4 days away ends the run until a later daily
        // check falls within the 3-day window.
        if (!proExpiryWarningDue(expiresAt, System.currentTimeMillis())) return Result.success()

        // Одно уведомление на один оплаченный срок. Новая оплата меняет pro_expires_at (и сбрасывает
        // этот флаг в applyApprovedRequest) — значит, придёт новое предупреждение.
        if (prefs.getLong(PREF_PRO_EXPIRY_NOTIFIED_FOR, 0L) == expiresAt) return Result.success()

        showProExpiryNotification(
            appContext,
            "Срок вашей поддержки храма заканчивается ${formatDayMonth(expiresAt)}"
        )
        // Storing this expiry makes later runs in the same window stop at the check above.
        prefs.edit().putLong(PREF_PRO_EXPIRY_NOTIFIED_FOR, expiresAt).apply()
        // Every path reports success, so WorkManager never retries a run.
        return Result.success()
    }
}
