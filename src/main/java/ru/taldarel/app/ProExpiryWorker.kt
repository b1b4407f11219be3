package ru.taldarel.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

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

        // Warns only within the last 3 days before expiry; a term already past is skipped.
        if (!proExpiryWarningDue(expiresAt, System.currentTimeMillis())) return Result.success()

        // Одно уведомление на один оплаченный срок. Новая оплата меняет pro_expires_at (и сбрасывает
        // этот флаг в applyApprovedRequest) — значит, придёт новое предупреждение.
        if (prefs.getLong(PREF_PRO_EXPIRY_NOTIFIED_FOR, 0L) == expiresAt) return Result.success()

        showProExpiryNotification(
            appContext,
            "Срок вашей поддержки храма заканчивается ${formatDayMonth(expiresAt)}"
        )
        // The stored value is the expiry itself, not a flag, so a new term with a different expiry
        // warns again.
        prefs.edit().putLong(PREF_PRO_EXPIRY_NOTIFIED_FOR, expiresAt).apply()
        return Result.success()
    }
}
