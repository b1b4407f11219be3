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

private const val BIBLE_VERSE_WORK_NAME = "bible_verse_reminders"
private const val BIBLE_VERSE_CHANNEL_ID = "minuta_molitvy_verses"
private const val BIBLE_VERSE_NOTIFICATION_ID = 3003

/** Первый стих — в этот час, второй — через двенадцать часов. */
private const val BIBLE_VERSE_FIRST_HOUR = 9

/** Стих из Библии два раза в день, пока включён переключатель «bible_quotes_enabled». */
class BibleVerseWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("bible_quotes_enabled", false)) return Result.success()
        showBibleVerseNotification(applicationContext, nextBibleVerse(applicationContext))
        return Result.success()
    }
}

private fun showBibleVerseNotification(context: Context, verse: BibleVerse) {
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(BIBLE_VERSE_CHANNEL_ID, "Стихи из Библии", NotificationManager.IMPORTANCE_DEFAULT)
    )
    if (Build.VERSION.SDK_INT >= 33 &&
        ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) return
    val openApp = PendingIntent.getActivity(
        context,
        3,
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
    val notification = NotificationCompat.Builder(context, BIBLE_VERSE_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_candle)
        .setContentTitle(verse.reference)
        .setContentText(verse.text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(verse.text))
        .setContentIntent(openApp)
        .setAutoCancel(true)
        .build()
    context.getSystemService(NotificationManager::class.java).notify(BIBLE_VERSE_NOTIFICATION_ID, notification)
}

fun scheduleBibleVerseReminders(context: Context) {
    val request = PeriodicWorkRequestBuilder<BibleVerseWorker>(12, TimeUnit.HOURS)
        .setInitialDelay(delayUntilHour(Calendar.getInstance(), BIBLE_VERSE_FIRST_HOUR) % TimeUnit.HOURS.toMillis(12), TimeUnit.MILLISECONDS)
        .build()
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        BIBLE_VERSE_WORK_NAME,
        ExistingPeriodicWorkPolicy.UPDATE,
        request,
    )
}

fun cancelBibleVerseReminders(context: Context) {
    WorkManager.getInstance(context).cancelUniqueWork(BIBLE_VERSE_WORK_NAME)
}
