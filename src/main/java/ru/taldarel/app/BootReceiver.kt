/*
 * Restarts FocusWatchService as a foreground service after a device boot, a quick-boot power-on or
 * an app update, but only when the focus-watch flag is enabled in shared preferences.
 */
package ru.taldarel.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or action is ignored.
        val action = intent?.action ?: return
        if (
            action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED &&
            action != "android.intent.action.QUICKBOOT_POWERON"
        ) {
            return
        }
        val prefs = context.getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("focus_watch_enabled", false)) return

        // Clears the stored running flag and last-seen time before the service starts.
        prefs.edit()
            .putBoolean("focus_watch_service_running", false)
            .putLong("focus_watch_last_seen", 0L)
            .apply()
        val serviceIntent = Intent(context, FocusWatchService::class.java)
        try {
            // Any exception from the start is logged rather than rethrown, so the receiver does
            // not crash.
            ContextCompat.startForegroundService(context, serviceIntent)
        } catch (error: Exception) {
            Log.e("BootReceiver", "Не удалось запустить наблюдение после $action", error)
        }
    }
}
