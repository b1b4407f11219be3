package ru.taldarel.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import ru.taldarel.app.ui.theme.TaldaRelTheme

class MainActivity : ComponentActivity() {

    // Состояние с названием приложения из уведомления — передаём в UI
    private var notificationFocusAppTitle by mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Читаем интент при первом запуске (напр. тап на уведомление из фона)
        notificationFocusAppTitle = intent?.getStringExtra("focus_app_title").orEmpty()

        // Гарантируем что FocusWatchService запущен при каждом открытии приложения
        val prefs = getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        // A missing key reads as false, so the service starts only after the flag is saved as
        // true.
        if (prefs.getBoolean("focus_watch_enabled", false)) {
            // After a foreground start, the service must call startForeground promptly or the
            // system stops it.
            ContextCompat.startForegroundService(
                this,
                Intent(this, FocusWatchService::class.java)
            )
        }
        setContent {
            TaldaRelTheme {
                // The UI gets the title plus a callback that clears it, so it is handled once.
                TaldaRelApp(
                    notificationFocusAppTitle,
                    { notificationFocusAppTitle = "" }
                )
            }
        }
    }

    /**
     * This runs on every return to the foreground; starting a running service only delivers
     * onStartCommand again.
     */
    override fun onResume() {
        super.onResume()
        // Дополнительная страховка при возврате в приложение
        val prefs = getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
        if (prefs.getBoolean("focus_watch_enabled", false)) {
            ContextCompat.startForegroundService(
                this,
                Intent(this, FocusWatchService::class.java)
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent() would keep returning the launch intent.
        setIntent(intent)
        // A missing extra resets the title to empty, dropping the previous one.
        notificationFocusAppTitle = intent.getStringExtra("focus_app_title").orEmpty()
    }
}
