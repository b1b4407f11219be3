package ru.taldarel.app

import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FocusWatchServiceTest {
    private lateinit var service: FocusWatchService

    @Before
    fun setUp() {
        installApp("com.google.android.youtube", "YouTube")
        installApp("org.telegram.messenger", "Telegram")
        installApp("com.example.launcher", "Launcher", Intent.CATEGORY_HOME)
        prefs().edit().putBoolean("focus_watch_enabled", true).putStringSet("selected_app_ids", setOf("youtube")).commit()
        ShadowSettings.setCanDrawOverlays(true)
    }

    private fun start() {
        service = Robolectric.buildService(FocusWatchService::class.java).create().startCommand(0, 1).get()
    }

    /** Apps coming to the foreground, one millisecond apart, then a second of the service's time. */
    @Suppress("DEPRECATION")
    private fun open(vararg packages: String) {
        val usage = shadowOf(appContext.getSystemService(UsageStatsManager::class.java))
        packages.forEach {
            Thread.sleep(2)
            usage.addEvent(it, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        }
        Thread.sleep(2)
        idle(1)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun chosenAppGetsAPauseThatCountsWhenItEnds() {
        start()
        assertTrue(prefs().getBoolean("focus_watch_service_running", false))
        assertTrue(prefs().getLong("focus_watch_last_seen", 0L) > 0L)
        open("com.google.android.youtube")
        assertEquals(1, overlays().size)
        assertTrue("Перед YouTube" in texts(overlays()[0]))
        idle(60)
        assertEquals(0, overlays().size)
        assertEquals(1, readPauseCounters(prefs()).today)
        assertEquals(1, prefs().getInt("total_pauses", 0))
        assertEquals(1, currentStreakValue(prefs()))

        prefs().edit().putBoolean("focus_watch_enabled", false).commit()
        idle(1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun noPauseForAnotherAppRightAfterHomeOrPastTheQuota() {
        start()
        open("org.telegram.messenger")
        assertEquals(0, overlays().size)

        prefs().edit().putString("today_date", todayDateString()).putInt("today_pauses", FREE_DAILY_PAUSE_LIMIT).commit()
        open("com.google.android.youtube")
        assertEquals(0, overlays().size)

        prefs().edit().putString("selected_focus_mode_id", "every_open").putBoolean("is_pro_user", true).commit()
        open("com.example.launcher", "com.google.android.youtube")
        assertEquals(0, overlays().size)
        Thread.sleep(OVERLAY_SUPPRESS_AFTER_HOME_MS_FOR_TEST)
        open("com.google.android.youtube")
        assertEquals(1, overlays().size)
    }

    @Test
    fun withoutOverlayPermissionANotificationOpensThePause() {
        ShadowSettings.setCanDrawOverlays(false)
        start()
        open("com.google.android.youtube")
        val notifications = shadowOf(appContext.getSystemService(NotificationManager::class.java)).allNotifications
        val pause = notifications.single { it.extras.getString("android.title") == "Минута молитвы перед YouTube" }
        assertEquals("YouTube", shadowOf(pause.contentIntent).savedIntent.getStringExtra("focus_app_title"))
    }

    @Test
    fun bootStartsTheServiceOnlyWhenThePauseIsOn() {
        val shadowApp = shadowOf(Robolectric.setupService(FocusWatchService::class.java).application)
        shadowApp.clearStartedServices()
        prefs().edit().putBoolean("focus_watch_enabled", false).commit()
        BootReceiver().onReceive(appContext, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowApp.nextStartedService)
        prefs().edit().putBoolean("focus_watch_enabled", true).commit()
        BootReceiver().onReceive(appContext, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(FocusWatchService::class.java.name, shadowApp.nextStartedService.component?.className)
    }
}

private const val OVERLAY_SUPPRESS_AFTER_HOME_MS_FOR_TEST = 3_100L
