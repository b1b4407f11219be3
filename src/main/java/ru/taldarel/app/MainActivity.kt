package ru.taldarel.app

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Ink
import ru.taldarel.app.ui.theme.Semantic
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.TaldaRelTheme
import ru.taldarel.app.ui.theme.TypeScale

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

private const val PREFS_NAME = "minuta_molitvy_stats"

/** A pending request is asked about at most this often. */
private const val PENDING_CHECK_MIN_INTERVAL_MS = 5_000L

private const val STORE_PAGE_URL = "https://apps.rustore.ru/app/ru.taldarel.app"

val focusModeOptions: List<FocusModeOption> = listOf(
    FocusModeOption("daily_pause", "Дважды в день", "Пауза перед первыми $FREE_DAILY_PAUSE_LIMIT открытиями за день", !focusModeIsFree("daily_pause")),
    FocusModeOption("first_open", "При первом открытии за день", "Одна пауза в день", !focusModeIsFree("first_open")),
    FocusModeOption("every_open", "Каждый раз", "Пауза при каждом открытии", !focusModeIsFree("every_open")),
    FocusModeOption("several_daily", "Несколько раз в день", "Сколько раз — выберите сами", !focusModeIsFree("several_daily")),
)

/** The app-wide state TaldaRelApp holds; every value is read from and saved to [prefs]. */
private class AppState(val context: Context, val prefs: SharedPreferences) {
    val selectedDurationSeconds = mutableStateOf(prefs.getInt("selected_duration_seconds", 60))
    val selectedPrayerTitle = mutableStateOf(prefs.getString("selected_prayer_title", null) ?: prayers[0].title)
    val selectedPrayerText = mutableStateOf(prefs.getString("selected_prayer_text", null) ?: prayers[0].text)
    val selectedAppIds = mutableStateOf(prefs.getStringSet("selected_app_ids", emptySet())?.toSet() ?: emptySet())
    val selectedFocusModeId = mutableStateOf(prefs.getString("selected_focus_mode_id", "daily_pause") ?: "daily_pause")
    val isProUser = mutableStateOf(prefs.getBoolean("is_pro_user", false))
    val proExpiresAt = mutableStateOf(prefs.getLong("pro_expires_at", 0L))
    val donationThanksPending = mutableStateOf(prefs.getBoolean(PREF_DONATION_THANKS_PENDING, false))
    val scriptureBookKey = mutableStateOf(prefs.getString("scripture_book", null) ?: scriptureBooks[0].key)
    val lastPendingCheckAt = mutableStateOf(0L)
    val pendingCheckInFlight = mutableStateOf(false)
    val focusWatchEnabled = mutableStateOf(prefs.getBoolean("focus_watch_enabled", false))
    val bibleQuotesEnabled = mutableStateOf(prefs.getBoolean("bible_quotes_enabled", false))
    val streakReminderEnabled = mutableStateOf(prefs.getBoolean(PREF_STREAK_REMINDER_ENABLED, false))
    val pauseContent = mutableStateOf(pauseContentFromPref(prefs.getString(PREF_PAUSE_CONTENT, null)))
    /** Bumped after writes that screens read straight from prefs (requests, hints, journal). */
    val prefsTick = mutableIntStateOf(0)
    val lockedMessage = mutableStateOf<String?>(null)
    val screen = mutableStateOf(if (shouldShowOnboarding(prefs)) Screen.Onboarding else Screen.Home)
    val backStack = mutableStateListOf<Screen>()
    val pauseAppTitle = mutableStateOf<String?>(null)
    val onboardingStep = mutableIntStateOf(0)

    fun navigate(to: Screen) {
        if (to == screen.value) return
        backStack.add(screen.value)
        screen.value = to
    }

    fun goBack() {
        screen.value = backStack.removeLastOrNull() ?: Screen.Home
    }

    fun openTab(to: Screen) {
        backStack.clear()
        screen.value = to
    }

    fun locked(text: String) {
        lockedMessage.value = text
    }

    fun selectPrayer(title: String, text: String) {
        selectedPrayerTitle.value = title
        selectedPrayerText.value = text
        prefs.edit().putString("selected_prayer_title", title).putString("selected_prayer_text", text).apply()
    }

    fun setFocusWatch(enabled: Boolean) {
        focusWatchEnabled.value = enabled
        prefs.edit().putBoolean("focus_watch_enabled", enabled).apply()
        val service = Intent(context, FocusWatchService::class.java)
        if (enabled) ContextCompat.startForegroundService(context, service) else context.stopService(service)
    }

    fun setBibleQuotes(enabled: Boolean) {
        bibleQuotesEnabled.value = enabled
        prefs.edit().putBoolean("bible_quotes_enabled", enabled).apply()
        if (enabled) scheduleBibleVerseReminders(context) else cancelBibleVerseReminders(context)
    }

    fun setStreakReminder(enabled: Boolean) {
        streakReminderEnabled.value = enabled
        prefs.edit().putBoolean(PREF_STREAK_REMINDER_ENABLED, enabled).apply()
        if (enabled) scheduleStreakReminders(context) else cancelStreakReminders(context)
    }

    fun toggleApp(id: String) {
        val current = selectedAppIds.value
        val next = when {
            id in current -> current - id
            !canSelectAnotherApp(isProUser.value, current.size) -> {
                locked(lockedAppLimitText())
                return
            }
            else -> current + id
        }
        selectedAppIds.value = next
        prefs.edit().putStringSet("selected_app_ids", next).apply()
    }

    /** When the paid term has ended, every paid choice falls back to a free one. */
    fun applyProExpiry() {
        if (!handleProExpiryTransition(prefs)) return
        isProUser.value = false
        selectedAppIds.value = trimToFreeApps(selectedAppIds.value)
        if (!durationIsFree(selectedDurationSeconds.value)) selectedDurationSeconds.value = 60
        if (!focusModeIsFree(selectedFocusModeId.value)) selectedFocusModeId.value = "daily_pause"
        prayerAfterListChange(selectedPrayerTitle.value, "", "", prayers.filter { it.isFree }.map { it.title })
            ?.let { title -> prayers.first { it.title == title }.let { selectPrayer(it.title, it.text) } }
        prefs.edit()
            .putStringSet("selected_app_ids", selectedAppIds.value)
            .putInt("selected_duration_seconds", selectedDurationSeconds.value)
            .putString("selected_focus_mode_id", selectedFocusModeId.value)
            .apply()
        cancelProExpiryChecks(context)
    }

    suspend fun checkPendingIfDue() {
        val pendingId = prefs.getString(PREF_PENDING_REQUEST, null) ?: return
        if (pendingCheckInFlight.value) return
        if (System.currentTimeMillis() - lastPendingCheckAt.value < PENDING_CHECK_MIN_INTERVAL_MS) return
        pendingCheckInFlight.value = true
        // A started check runs to its end even when the effect that began it restarts (as on resume),
        // so its answer is never dropped after it has counted as the last check.
        withContext(NonCancellable) {
            checkPendingPayment(
                pendingId, prefs, donationThanksPending, selectedDurationSeconds, selectedPrayerTitle,
                selectedPrayerText, selectedAppIds, selectedFocusModeId, isProUser, proExpiresAt,
                lastPendingCheckAt, pendingCheckInFlight,
            )
            prefsTick.intValue++
        }
    }

    suspend fun sendRequest(plan: String) {
        val id = UUID.randomUUID().toString()
        prefs.edit()
            .putString(PREF_PENDING_REQUEST, id)
            .remove(PREF_LOST_REQUEST)
            .remove(PREF_LAST_REJECTED_REQUEST)
            .apply()
        prefsTick.intValue++
        if (!sendPaymentRequest(id, plan)) markRequestLost(prefs, id)
        prefsTick.intValue++
    }
}

@Composable
fun TaldaRelApp(notificationFocusAppTitle: String, onConsumed: () -> Unit) {
    val context = LocalContext.current
    val app = remember {
        paymentServerUrl = context.getString(R.string.payment_server_url)
        AppState(context, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
    var resumeTick by remember { mutableIntStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumeTick++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    val screen = app.screen.value
    // On start and on every return: end an expired term, then ask about a pending request; while
    // the support screen is open, keep asking.
    LaunchedEffect(resumeTick, screen == Screen.Pro) {
        app.applyProExpiry()
        app.checkPendingIfDue()
        while (screen == Screen.Pro && app.prefs.getString(PREF_PENDING_REQUEST, null) != null) {
            delay(PENDING_CHECK_MIN_INTERVAL_MS)
            app.checkPendingIfDue()
        }
    }
    LaunchedEffect(app.isProUser.value) {
        if (app.isProUser.value) scheduleProExpiryChecks(context)
    }
    // A tapped pause notification opens the pause for its app, once.
    LaunchedEffect(notificationFocusAppTitle) {
        if (notificationFocusAppTitle.isNotEmpty()) {
            app.pauseAppTitle.value = notificationFocusAppTitle
            app.navigate(Screen.PrayerTimer)
            onConsumed()
        }
    }
    BackHandler(enabled = app.backStack.isNotEmpty()) { app.goBack() }

    GlassBackground {
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            Box(Modifier.weight(1f)) {
                when (screen) {
                    Screen.Onboarding -> OnboardingRoute(app, resumeTick)
                    Screen.Home -> HomeScreen(app, resumeTick)
                    Screen.PrayerTimer -> PrayerTimerScreen(app)
                    Screen.Prayers -> PrayersScreen(app)
                    Screen.CustomPrayer -> CustomPrayerScreen(app)
                    Screen.Stats -> StatsScreen(app)
                    Screen.Journal -> JournalScreen(app)
                    Screen.Settings -> SettingsScreen(app)
                    Screen.FocusMode -> FocusModeScreen(app)
                    Screen.ScripturePicker -> ScripturePickerScreen(app)
                    Screen.AppSelection -> AppSelectionScreen(app)
                    Screen.InstalledApps -> InstalledAppsScreen(app)
                    Screen.Pro -> ProScreen(app)
                    Screen.Diagnostics -> DiagnosticsScreen(app, resumeTick)
                }
            }
            if (screen != Screen.Onboarding && screen != Screen.PrayerTimer) {
                BottomBar(
                    current = when (screen) {
                        Screen.Home, Screen.Stats, Screen.Journal -> NavTab.HOME
                        Screen.Prayers, Screen.CustomPrayer, Screen.ScripturePicker -> NavTab.PRAYER
                        else -> NavTab.SETTINGS
                    },
                    onSelect = { tab ->
                        app.openTab(
                            when (tab) {
                                NavTab.HOME -> Screen.Home
                                NavTab.PRAYER -> Screen.Prayers
                                NavTab.SETTINGS -> Screen.Settings
                            }
                        )
                    }
                )
            }
        }
        app.lockedMessage.value?.let { message ->
            ConfirmDialog(
                title = "После пожертвования",
                text = message,
                confirmText = "Поддержать храм",
                dismissText = "Закрыть",
                onConfirm = {
                    app.lockedMessage.value = null
                    app.navigate(Screen.Pro)
                },
                onDismiss = { app.lockedMessage.value = null }
            )
        }
    }
}

@Composable
private fun BottomBar(current: NavTab, onSelect: (NavTab) -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Ink.Elevated).padding(vertical = Spacing.xxs),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        NavTab.entries.forEach { tab ->
            val selected = tab == current
            Column(
                Modifier
                    .weight(1f)
                    .heightIn(min = Sizes.touchMin)
                    .pressable(role = Role.Tab, selected = selected, onClick = { onSelect(tab) }),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                AppIcon(tab.icon, if (selected) Candle.gold else Content.tertiary, Modifier.size(Sizes.icon))
                Text(
                    tab.label,
                    color = if (selected) Candle.gold else Content.secondary,
                    fontSize = TypeScale.captionSize,
                    lineHeight = TypeScale.captionLine
                )
            }
        }
    }
}

/** A scrolling screen with its heading; a back link when there is somewhere to go back to. */
@Composable
private fun ScreenColumn(app: AppState, title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .wrapContentWidth(Alignment.CenterHorizontally)
            .widthIn(max = Sizes.contentMax)
            .padding(horizontal = Spacing.screenHorizontal, vertical = Spacing.screenVertical)
    ) {
        if (app.backStack.isNotEmpty()) {
            AppTextButton("Назад", onClick = { app.goBack() }, color = Content.secondary)
        }
        Text(
            title,
            modifier = Modifier.semantics { heading() },
            color = Content.primary,
            fontSize = TypeScale.titleSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.titleLine
        )
        Spacer(Modifier.height(Spacing.md))
        content()
        Spacer(Modifier.height(Spacing.lg))
    }
}

@Composable
private fun BodyText(text: String, color: Color = Content.secondary) {
    Text(text, color = color, fontSize = TypeScale.bodySize, lineHeight = TypeScale.bodyLine)
}

// ─── Onboarding ───────────────────────────────────────────────────

@Composable
private fun OnboardingRoute(app: AppState, resumeTick: Int) {
    val context = app.context
    val prefs = app.prefs
    var step by app.onboardingStep
    val notificationRequest = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        app.prefsTick.intValue++
    }
    val selected = app.selectedAppIds.value
    val finish = {
        prefs.edit().putBoolean(PREF_ONBOARDING_DONE, true).apply()
        app.openTab(Screen.Home)
    }
    OnboardingScreen(
        step = step,
        resumeTick = resumeTick + app.prefsTick.intValue,
        selectedAppsText = selected.sorted().joinToString(", ") { titleForAlias(it) ?: it },
        appSelected = selected.isNotEmpty(),
        bibleQuotesEnabled = app.bibleQuotesEnabled.value,
        streakReminderEnabled = app.streakReminderEnabled.value,
        focusWatchEnabled = app.focusWatchEnabled.value,
        onStepChange = { step = it },
        onSelectApp = { app.navigate(Screen.AppSelection) },
        onRequestNotifications = {
            // Once asked and refused, only the system settings can allow them.
            if (Build.VERSION.SDK_INT >= 33 && !prefs.getBoolean(PREF_NOTIFICATIONS_ASKED, false)) {
                prefs.edit().putBoolean(PREF_NOTIFICATIONS_ASKED, true).apply()
                notificationRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                openAppNotificationSettings(context)
            }
        },
        onBibleQuotesToggle = { app.setBibleQuotes(it) },
        onStreakReminderToggle = { app.setStreakReminder(it) },
        onEnableWatch = { app.setFocusWatch(true) },
        onTrialPause = {
            app.pauseAppTitle.value = null
            app.navigate(Screen.PrayerTimer)
        },
        onSkip = finish,
        onFinish = finish
    )
}

// ─── Home ─────────────────────────────────────────────────────────

@Composable
private fun HomeScreen(app: AppState, resumeTick: Int) {
    val context = app.context
    val prefs = app.prefs
    // Read again on every return and after our own writes.
    val tick = resumeTick + app.prefsTick.intValue
    val now = remember(tick) { System.currentTimeMillis() }
    val usageGranted = remember(tick) { hasUsageStatsPermission(context) }
    val overlayGranted = remember(tick) { hasOverlayPermission(context) }
    val counters = remember(tick) { readPauseCounters(prefs) }
    val streak = remember(tick) { currentStreakValue(prefs) }
    val enabled = app.focusWatchEnabled.value
    val heartbeatFresh = now - prefs.getLong("focus_watch_last_seen", 0L) <= FOCUS_WATCH_HEARTBEAT_STALE_MS
    val steps = buildSetupSteps(
        context,
        appSelected = app.selectedAppIds.value.isNotEmpty(),
        usageGranted = usageGranted,
        overlayGranted = overlayGranted,
        onSelectApp = { app.navigate(Screen.AppSelection) }
    )
    val stepsDone = steps.all { it.done }
    fun setPref(edit: SharedPreferences.Editor.() -> Unit) {
        prefs.edit().apply(edit).apply()
        app.prefsTick.intValue++
    }
    ScreenColumn(app, "Минута молитвы") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LivingCandle(lit = enabled && heartbeatFresh, modifier = Modifier.size(Sizes.candleWidth, Sizes.candleHeight))
            Spacer(Modifier.width(Spacing.md))
            Column(Modifier.weight(1f)) {
                BodyText(if (enabled) "Пауза включена" else "Пауза выключена", Content.primary)
                BodyText("Сегодня пауз: ${counters.today} · всего: ${counters.total}")
            }
            StreakChip(days = streak, onClick = { app.navigate(Screen.Stats) })
        }
        Spacer(Modifier.height(Spacing.md))
        if (app.donationThanksPending.value) {
            ThanksCard(app)
            Spacer(Modifier.height(Spacing.md))
        }
        if (enabled && !heartbeatFresh) {
            AlertStrip("Пауза включена, но давно не отвечает. Телефон мог остановить её.")
            Spacer(Modifier.height(Spacing.xs))
            SecondaryButtonSlot(
                onClick = { app.navigate(Screen.Diagnostics) },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivityKt.openDiagnosticsLabel
            )
            Spacer(Modifier.height(Spacing.md))
        }
        if (!stepsDone) {
            GlassPanel(Modifier.fillMaxWidth()) { SetupChecklist(steps) }
            Spacer(Modifier.height(Spacing.md))
        }
        if (enabled) {
            AppSecondaryButton("Выключить паузу", onClick = { app.setFocusWatch(false) })
        } else if (stepsDone) {
            GlassActionButton("Включить паузу", onClick = { app.setFocusWatch(true) })
        }
        Spacer(Modifier.height(Spacing.xs))
        AppSecondaryButton(
            "Помолиться сейчас",
            onClick = {
                app.pauseAppTitle.value = null
                app.navigate(Screen.PrayerTimer)
            },
            icon = R.drawable.ic_play
        )
        Spacer(Modifier.height(Spacing.md))
        if (!prefs.getBoolean(PREF_BATTERY_HINT_DISMISSED, false)) {
            BatteryHintCard(
                onOpenSettings = { openBatteryOptimizationSettings(context) },
                onDismiss = { setPref { putBoolean(PREF_BATTERY_HINT_DISMISSED, true) } }
            )
            Spacer(Modifier.height(Spacing.md))
        }
        if (shouldShowRatingPrompt(
                counters.total,
                streak,
                prefs.getBoolean(PREF_RATE_PROMPT_DISABLED, false),
                prefs.getLong(PREF_RATE_PROMPT_SNOOZE_UNTIL, 0L),
                now
            )
        ) {
            RatingPromptCard(
                onRate = {
                    openStorePage(context)
                    setPref { putBoolean(PREF_RATE_PROMPT_DISABLED, true) }
                },
                onLater = { setPref { putLong(PREF_RATE_PROMPT_SNOOZE_UNTIL, System.currentTimeMillis() + RATE_PROMPT_SNOOZE_MILLIS) } },
                onNever = { setPref { putBoolean(PREF_RATE_PROMPT_DISABLED, true) } }
            )
            Spacer(Modifier.height(Spacing.md))
        }
        if (app.isProUser.value && proRenewalWindowOpen(app.proExpiresAt.value, now)) {
            ProExpiryCard(app.proExpiresAt.value, onRenew = { app.navigate(Screen.Pro) })
        }
    }
}

private fun openStorePage(context: Context) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
        // Без браузера и магазина открыть страницу негде.
    }
}

@Composable
private fun ThanksCard(app: AppState) {
    // Shown once: the saved flag is cleared as soon as the thanks appear.
    LaunchedEffect(Unit) { app.prefs.edit().remove(PREF_DONATION_THANKS_PENDING).apply() }
    GlassPanel(Modifier.fillMaxWidth(), done = true) {
        BodyText("Спасибо за пожертвование храму! Расширенные возможности открыты до ${formatDayMonth(app.proExpiresAt.value)}.", Content.primary)
    }
}

// ─── The pause ────────────────────────────────────────────────────

@Composable
private fun PrayerTimerScreen(app: AppState) {
    val prefs = app.prefs
    val passage = remember { pauseScripturePassage(app.context, prefs) }
    val total = remember { pauseDurationSeconds(prefs) }
    var left by remember { mutableIntStateOf(total) }
    var note by remember { mutableStateOf("") }
    val shownTitle = passage?.reference ?: app.selectedPrayerTitle.value
    LaunchedEffect(Unit) {
        while (left > 0) {
            delay(1_000L)
            left--
        }
        completePause(prefs, passage)
        app.prefsTick.intValue++
    }
    if (left > 0) {
        val view = LocalView.current
        DisposableEffect(view) {
            view.keepScreenOn = true
            KeepScreenOnDisposable(view)
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.screenHorizontal, vertical = Spacing.screenVertical),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        EyebrowLabel(app.pauseAppTitle.value?.let { "Перед $it" } ?: "Минута молитвы")
        Spacer(Modifier.height(Spacing.md))
        if (passage != null) {
            ScriptureReading(passage)
        } else {
            Text(
                app.selectedPrayerTitle.value,
                color = Candle.bright,
                fontSize = TypeScale.bodyLargeSize,
                fontWeight = FontWeight.Medium,
                lineHeight = TypeScale.bodyLargeLine
            )
            Spacer(Modifier.height(Spacing.sm))
            Text(
                app.selectedPrayerText.value,
                color = PauseScreenText.body,
                fontSize = TypeScale.prayerSize,
                fontFamily = TypeScale.prayerFamily,
                textAlign = TextAlign.Center,
                lineHeight = TypeScale.prayerLine
            )
        }
        Spacer(Modifier.height(Spacing.lg))
        AndroidView(
            factory = { PrayerRingView(it) },
            modifier = Modifier.size(200.dp),
            update = { it.setTime(left, total) }
        )
        if (left <= 0) {
            Spacer(Modifier.height(Spacing.lg))
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ComposableSingletonsMainActivityKt.journalNotePlaceholder
            )
            Spacer(Modifier.height(Spacing.md))
            SecondaryButtonSlot(
                onClick = {
                    if (note.isNotBlank()) {
                        val entries = prefs.getStringSet("journal_entries", emptySet()).orEmpty() +
                            encodeJournalEntry(JournalEntry(System.currentTimeMillis(), shownTitle, note.trim()))
                        prefs.edit().putStringSet("journal_entries", entries).apply()
                    }
                    app.goBack()
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivityKt.returnLabel
            )
        }
    }
}

// ─── Prayers and Scripture ────────────────────────────────────────

@Composable
private fun PrayersScreen(app: AppState) {
    val context = app.context
    val prefs = app.prefs
    val isPro = app.isProUser.value
    val tick = app.prefsTick.intValue
    val customTitle = remember(tick) { prefs.getString("custom_prayer_title", null).orEmpty() }
    val customText = remember(tick) { prefs.getString("custom_prayer_text", null).orEmpty() }
    val bookKey = effectiveBookKey(app.scriptureBookKey, app.isProUser)
    val content = app.pauseContent.value
    val nextReference = remember(tick, bookKey) { nextScriptureReference(context, prefs, app.scriptureBookKey, app.isProUser) }
    val chosenReference by produceState<String?>(null, tick, bookKey) { value = prayersChosenReference(context, bookKey) }
    val positions by produceState<Map<String, String>>(emptyMap(), tick) { value = prayersPositions(context) }
    ScreenColumn(app, "Молитва") {
        SettingsSectionLabel("Молитва в паузе")
        SettingsGroup {
            prayers.forEachIndexed { index, prayer ->
                if (index > 0) SettingsDivider()
                val locked = !isPro && !prayer.isFree
                ChoiceRow(
                    title = prayer.title,
                    description = prayer.category,
                    selected = prayer.title == app.selectedPrayerTitle.value,
                    locked = locked,
                    onClick = { if (locked) app.locked(lockedFeatureText()) else app.selectPrayer(prayer.title, prayer.text) }
                )
            }
            SettingsDivider()
            ChoiceRow(
                title = if (customText.isNotBlank()) customTitle else "Своя молитва",
                description = if (customText.isNotBlank()) "Своя молитва" else "Напишите свои слова",
                selected = customText.isNotBlank() && customTitle == app.selectedPrayerTitle.value,
                locked = !isPro,
                onClick = { if (!isPro) app.locked(lockedFeatureText()) else app.navigate(Screen.CustomPrayer) }
            )
        }
        Spacer(Modifier.height(Spacing.lg))
        SettingsSectionLabel("Что показывать в паузе")
        PauseContentChooser(content) { chosen ->
            app.pauseContent.value = chosen
            prefs.edit().putString(PREF_PAUSE_CONTENT, pauseContentToPref(chosen)).apply()
        }
        if (content != PauseContent.Prayer) {
            Spacer(Modifier.height(Spacing.md))
            nextReference?.let { BodyText("Следующий отрывок: $it") }
            chosenReference?.let { reference ->
                BodyText("Выбран отрывок: $reference", Content.primary)
                AppTextButton("Убрать выбранный отрывок", onClick = {
                    clearChosenScripture(prefs)
                    app.prefsTick.intValue++
                })
            }
            Spacer(Modifier.height(Spacing.xs))
            AppSecondaryButton("Выбрать отрывок", onClick = { app.navigate(Screen.ScripturePicker) })
            Spacer(Modifier.height(Spacing.lg))
            ScriptureBookChooser(
                selectedKey = bookKey,
                positions = positions,
                isProUser = isPro,
                onSelect = { key ->
                    app.scriptureBookKey.value = key
                    prefs.edit().putString("scripture_book", key).apply()
                    app.prefsTick.intValue++
                },
                onLocked = { app.locked(lockedFeatureText()) }
            )
        }
    }
}

@Composable
private fun CustomPrayerScreen(app: AppState) {
    val prefs = app.prefs
    var title by remember { mutableStateOf(prefs.getString("custom_prayer_title", null).orEmpty()) }
    var text by remember { mutableStateOf(prefs.getString("custom_prayer_text", null).orEmpty()) }
    var refused by remember { mutableStateOf(false) }
    ScreenColumn(app, "Своя молитва") {
        OutlinedTextField(
            value = title,
            onValueChange = { title = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = ComposableSingletonsMainActivityKt.prayerTitlePlaceholder
        )
        Spacer(Modifier.height(Spacing.sm))
        OutlinedTextField(
            value = text,
            onValueChange = { text = it; refused = false },
            modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
            placeholder = ComposableSingletonsMainActivityKt.prayerTextPlaceholder
        )
        if (refused) {
            Spacer(Modifier.height(Spacing.xs))
            AlertStrip("Сначала напишите текст молитвы.")
        }
        Spacer(Modifier.height(Spacing.md))
        SecondaryButtonSlot(
            onClick = {
                if (text.isBlank()) {
                    refused = true
                } else {
                    val savedTitle = title.trim().ifEmpty { "Своя молитва" }
                    prefs.edit()
                        .putString("custom_prayer_title", savedTitle)
                        .putString("custom_prayer_text", text.trim())
                        .apply()
                    app.selectPrayer(savedTitle, text.trim())
                    app.goBack()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.saveAndSelectLabel
        )
    }
}

@Composable
private fun ScripturePickerScreen(app: AppState) {
    val context = app.context
    val book = scriptureBookByKey(effectiveBookKey(app.scriptureBookKey, app.isProUser)) ?: scriptureBooks[0]
    val verses by produceState(emptyList<ScriptureVerse>(), book.key) { value = scripturePickerVerses(context, book.key) }
    var chapter by remember(book.key) { mutableStateOf<Int?>(null) }
    var fromVerse by remember(book.key) { mutableIntStateOf(1) }
    var toVerse by remember(book.key) { mutableIntStateOf(0) }
    var reading by remember(book.key) { mutableStateOf<ScripturePassage?>(null) }
    ScreenColumn(app, book.title) {
        val passage = reading
        if (passage != null) {
            ScriptureReading(passage)
            Spacer(Modifier.height(Spacing.md))
            AppSecondaryButton("К выбору отрывка", onClick = { reading = null })
        } else {
            ScripturePicker(
                book = book,
                chapters = scriptureChapters(verses),
                verseCount = { scriptureChapterVerseCount(verses, it) },
                chapter = chapter,
                fromVerse = fromVerse,
                toVerse = toVerse,
                previewText = { c, v -> scriptureVerseText(verses, c, v) },
                onChapterSelect = { chapter = it; fromVerse = 1; toVerse = 0 },
                onFromChange = { fromVerse = it },
                onToChange = { toVerse = it },
                onWholeChapter = { fromVerse = 1; toVerse = 0 },
                onReadNow = {
                    chapter?.let { reading = buildChosenScripturePassage(book, verses, it, fromVerse, toVerse) }
                },
                onReadNext = {
                    chapter?.let {
                        saveChosenScripture(app.prefs, book.key, it, fromVerse, toVerse)
                        app.scriptureBookKey.value = book.key
                        app.prefsTick.intValue++
                        app.goBack()
                    }
                }
            )
        }
    }
}

// ─── Stats and journal ────────────────────────────────────────────

@Composable
private fun StatsScreen(app: AppState) {
    val counters = remember { readPauseCounters(app.prefs) }
    val streak = remember { currentStreakValue(app.prefs) }
    ScreenColumn(app, "Статистика") {
        SettingsGroup {
            StatRow("Пауз сегодня", counters.today.toString())
            SettingsDivider()
            StatRow("Пауз всего", counters.total.toString())
            SettingsDivider()
            StatRow("Серия", daysWord(streak))
        }
    }
}

@Composable
private fun StatRow(title: String, value: String) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Sizes.rowMin).padding(horizontal = Spacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, Modifier.weight(1f), color = Content.secondary, fontSize = TypeScale.bodySize, lineHeight = TypeScale.bodyLine)
        Text(value, color = Content.primary, fontSize = TypeScale.bodyLargeSize, fontWeight = FontWeight.SemiBold, lineHeight = TypeScale.bodyLargeLine)
    }
}

@Composable
private fun JournalScreen(app: AppState) {
    val entries = remember {
        app.prefs.getStringSet("journal_entries", emptySet()).orEmpty()
            .mapNotNull(::decodeJournalEntry)
            .sortedByDescending { it.timestampMillis }
    }
    val format = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) }
    ScreenColumn(app, "Дневник") {
        if (entries.isEmpty()) BodyText("Записей пока нет. После паузы можно записать, что почувствовали.")
        entries.forEach { entry ->
            GlassPanel(Modifier.fillMaxWidth(), paddingDp = 16) {
                Text(format.format(Date(entry.timestampMillis)), color = Content.tertiary, fontSize = TypeScale.captionSize, lineHeight = TypeScale.captionLine)
                Text(entry.prayerTitle, color = Candle.bright, fontSize = TypeScale.labelSize, fontWeight = FontWeight.SemiBold, lineHeight = TypeScale.labelLine)
                Spacer(Modifier.height(Spacing.xxs))
                BodyText(entry.note, Content.primary)
            }
            Spacer(Modifier.height(Spacing.xs))
        }
    }
}

// ─── Settings ─────────────────────────────────────────────────────

@Composable
private fun SettingsRow(
    icon: SettingsIconKind,
    title: String,
    subtitle: String? = null,
    switchChecked: Boolean? = null,
    onClick: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Sizes.rowMin)
            .pressable(
                role = if (switchChecked != null) Role.Switch else Role.Button,
                selected = switchChecked,
                onClick = onClick
            )
            .padding(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(icon.icon, Candle.gold, Modifier.size(Sizes.icon))
        Spacer(Modifier.width(Spacing.md))
        Column(Modifier.weight(1f)) {
            Text(title, color = Content.primary, fontSize = TypeScale.bodySize, fontWeight = FontWeight.Medium, lineHeight = TypeScale.bodyLine)
            if (subtitle != null) {
                Text(subtitle, color = Content.secondary, fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine)
            }
        }
        if (switchChecked != null) {
            Switch(
                checked = switchChecked,
                onCheckedChange = null,
                colors = SwitchDefaults.colors(checkedTrackColor = Candle.gold, checkedThumbColor = Content.onAccent)
            )
        }
    }
}

@Composable
private fun SettingsScreen(app: AppState) {
    val context = app.context
    val isPro = app.isProUser.value
    val mode = focusModeOptions.firstOrNull { it.id == app.selectedFocusModeId.value }
    ScreenColumn(app, "Настройки") {
        SettingsSectionLabel("Пауза")
        SettingsGroup {
            SettingsRow(SettingsIconKind.APPS, "Приложения", app.selectedAppIds.value.sorted().joinToString(", ") { titleForAlias(it) ?: it }.ifEmpty { "Не выбраны" }) {
                app.navigate(Screen.AppSelection)
            }
            SettingsDivider()
            SettingsRow(SettingsIconKind.FOCUS, "Когда показывать паузу", mode?.title) { app.navigate(Screen.FocusMode) }
            SettingsDivider()
            SettingsRow(SettingsIconKind.PRAYER, "Молитва", app.selectedPrayerTitle.value) { app.openTab(Screen.Prayers) }
        }
        Spacer(Modifier.height(Spacing.lg))
        SettingsSectionLabel("Длительность паузы")
        SettingsGroup {
            durationOptionsSeconds.forEachIndexed { index, seconds ->
                if (index > 0) SettingsDivider()
                val locked = !isPro && !durationIsFree(seconds)
                ChoiceRow(
                    title = durationTitle(seconds),
                    description = null,
                    selected = seconds == app.selectedDurationSeconds.value,
                    locked = locked,
                    onClick = {
                        if (locked) {
                            app.locked(lockedFeatureText())
                        } else {
                            app.selectedDurationSeconds.value = seconds
                            app.prefs.edit().putInt("selected_duration_seconds", seconds).apply()
                        }
                    }
                )
            }
        }
        Spacer(Modifier.height(Spacing.lg))
        SettingsSectionLabel("Напоминания")
        SettingsGroup {
            SettingsRow(SettingsIconKind.BIBLE, "Стихи из Библии два раза в день", switchChecked = app.bibleQuotesEnabled.value) {
                app.setBibleQuotes(!app.bibleQuotesEnabled.value)
            }
            SettingsDivider()
            SettingsRow(SettingsIconKind.BELL, "Вечернее напоминание о серии", switchChecked = app.streakReminderEnabled.value) {
                app.setStreakReminder(!app.streakReminderEnabled.value)
            }
        }
        Spacer(Modifier.height(Spacing.lg))
        SettingsSectionLabel("Ещё")
        SettingsGroup {
            SettingsRow(SettingsIconKind.STATS, "Статистика") { app.navigate(Screen.Stats) }
            SettingsDivider()
            SettingsRow(SettingsIconKind.JOURNAL, "Дневник") { app.navigate(Screen.Journal) }
            SettingsDivider()
            SettingsRow(SettingsIconKind.PRO, "Поддержать храм", if (isPro) "Открыто до ${formatDayMonth(app.proExpiresAt.value)}" else null) {
                app.navigate(Screen.Pro)
            }
            SettingsDivider()
            SettingsRow(SettingsIconKind.DEVICE, "Батарея", "Чтобы телефон не останавливал паузу") { openBatteryOptimizationSettings(context) }
            SettingsDivider()
            SettingsRow(SettingsIconKind.ALERT, "Диагностика") { app.navigate(Screen.Diagnostics) }
            SettingsDivider()
            SettingsRow(SettingsIconKind.SHARE, "Поделиться приложением") {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "«Минута молитвы» — минута молитвы перед приложениями, которые отнимают время: $STORE_PAGE_URL")
                context.startActivity(Intent.createChooser(send, "Поделиться").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            SettingsDivider()
            SettingsRow(SettingsIconKind.STAR, "Оценить приложение") { openStorePage(context) }
        }
    }
}

private fun durationTitle(seconds: Int): String =
    if (seconds % 60 == 0) "${seconds / 60} мин" else "$seconds ${secondsWord(seconds)}"

@Composable
private fun FocusModeScreen(app: AppState) {
    val prefs = app.prefs
    val isPro = app.isProUser.value
    var customLimit by remember { mutableIntStateOf(clampCustomDailyLimit(prefs.getInt("custom_daily_limit", CUSTOM_DAILY_DEFAULT))) }
    ScreenColumn(app, "Когда показывать паузу") {
        SettingsGroup {
            focusModeOptions.forEachIndexed { index, option ->
                if (index > 0) SettingsDivider()
                val locked = option.isPro && !isPro
                ChoiceRow(
                    title = option.title,
                    description = option.description,
                    selected = option.id == app.selectedFocusModeId.value,
                    locked = locked,
                    onClick = {
                        if (locked) {
                            app.locked(lockedFeatureText())
                        } else {
                            app.selectedFocusModeId.value = option.id
                            prefs.edit().putString("selected_focus_mode_id", option.id).apply()
                        }
                    }
                )
            }
        }
        if (app.selectedFocusModeId.value == "several_daily") {
            Spacer(Modifier.height(Spacing.md))
            SettingsGroup {
                fun save(value: Int) {
                    customLimit = clampCustomDailyLimit(value)
                    prefs.edit().putInt("custom_daily_limit", customLimit).apply()
                }
                VerseStepper(
                    label = "Раз в день",
                    value = customLimit,
                    canDecrease = customLimit > CUSTOM_DAILY_MIN,
                    canIncrease = customLimit < CUSTOM_DAILY_MAX,
                    onDecrease = { save(customLimit - 1) },
                    onIncrease = { save(customLimit + 1) }
                )
            }
        }
    }
}

// ─── Apps to pause before ─────────────────────────────────────────

@Composable
private fun AppSelectionScreen(app: AppState) {
    val context = app.context
    val selected = app.selectedAppIds.value
    val entries by produceState<List<QuickPickEntry>?>(null, selected) {
        value = withContext(Dispatchers.IO) { loadQuickPickList(selected, context) }
    }
    ScreenColumn(app, "Приложения") {
        GlassPanel(Modifier.fillMaxWidth(), content = ComposableSingletonsMainActivityKt.quickListNote)
        Spacer(Modifier.height(Spacing.md))
        entries?.forEach { entry ->
            AppChoiceCard(entry.app, entry.app.id in selected, app.isProUser.value, selected.size) { app.toggleApp(entry.app.id) }
            Spacer(Modifier.height(Spacing.xs))
        }
        AppTextButton("Все приложения телефона", onClick = { app.navigate(Screen.InstalledApps) })
        Spacer(Modifier.height(Spacing.xs))
        GlassActionButton("Готово", onClick = { app.goBack() })
    }
}

@Composable
private fun InstalledAppsScreen(app: AppState) {
    val context = app.context
    val apps by produceState<List<DistractingApp>?>(null) {
        value = withContext(Dispatchers.IO) { loadInstalledApps(context) }
    }
    var query by rememberSaveable { mutableStateOf("") }
    val shown = apps?.filter { it.title.contains(query.trim(), ignoreCase = true) }
    val selected = app.selectedAppIds.value
    Column(Modifier.fillMaxSize().padding(horizontal = Spacing.screenHorizontal)) {
        AppTextButton("Назад", onClick = { app.goBack() }, color = Content.secondary)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text("Поиск приложения") },
            leadingIcon = ComposableSingletonsMainActivityKt.searchIcon
        )
        Spacer(Modifier.height(Spacing.sm))
        LazyColumn(Modifier.fillMaxSize()) {
            when {
                shown == null -> item(content = ComposableSingletonsMainActivityKt.loadingItem)
                shown.isEmpty() -> item(content = ComposableSingletonsMainActivityKt.nothingFoundItem)
                else -> items(shown.size) { index ->
                    InstalledAppItem(shown, index, selected, app.isProUser.value, selected.size, app::toggleApp)
                }
            }
            item(content = ComposableSingletonsMainActivityKt.listEndSpace)
        }
    }
}

// ─── Support the church ───────────────────────────────────────────

@Composable
private fun ProScreen(app: AppState) {
    val prefs = app.prefs
    val scope = rememberCoroutineScope()
    val tick = app.prefsTick.intValue
    val now = remember(tick) { System.currentTimeMillis() }
    val isPro = app.isProUser.value
    val pending = remember(tick) { prefs.getString(PREF_PENDING_REQUEST, null) }
    val lost = remember(tick) { prefs.getString(PREF_LOST_REQUEST, null) }
    val rejected = remember(tick) { prefs.getString(PREF_LAST_REJECTED_REQUEST, null) }
    var plan by rememberSaveable { mutableStateOf("year") }
    val qr by produceState<ImageBitmap?>(null) { value = sbpQrBitmap() }
    ScreenColumn(app, "Поддержать храм") {
        if (app.donationThanksPending.value) {
            ThanksCard(app)
            Spacer(Modifier.height(Spacing.md))
        }
        BodyText("Пожертвование храму открывает расширенные возможности: $PRO_PRICE_MONTH_RUB ₽ на месяц или $PRO_PRICE_YEAR_RUB ₽ на год.")
        Spacer(Modifier.height(Spacing.md))
        GlassPanel(Modifier.fillMaxWidth(), paddingDp = 8, content = ComposableSingletonsMainActivityKt.proFeatureList)
        Spacer(Modifier.height(Spacing.md))
        if (isPro) {
            BodyText("Расширенные возможности открыты до ${formatDayMonth(app.proExpiresAt.value)}.", Content.primary)
            Spacer(Modifier.height(Spacing.md))
        }
        when {
            pending != null -> BodyText("Заявка отправлена и ждёт подтверждения. Возможности откроются, как только её подтвердят.", Content.primary)
            isPro && !proRenewalWindowOpen(app.proExpiresAt.value, now) -> Unit
            else -> {
                if (lost != null || rejected != null) {
                    AlertStrip(
                        if (lost != null) "Заявку не удалось отправить. Проверьте интернет и отправьте её заново."
                        else "Заявка отклонена: пожертвование не нашлось."
                    )
                    Spacer(Modifier.height(Spacing.xs))
                    SecondaryButtonSlot(
                        onClick = { scope.launch { app.sendRequest(plan) } },
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsMainActivityKt.resendRequestLabel
                    )
                    Spacer(Modifier.height(Spacing.md))
                }
                SettingsGroup {
                    ChoiceRow("На месяц", "$PRO_PRICE_MONTH_RUB ₽", plan == "month", false) { plan = "month" }
                    SettingsDivider()
                    ChoiceRow("На год", "$PRO_PRICE_YEAR_RUB ₽", plan == "year", false) { plan = "year" }
                }
                Spacer(Modifier.height(Spacing.md))
                BodyText("Отсканируйте QR-код в приложении банка (СБП) и переведите ${if (plan == "month") PRO_PRICE_MONTH_RUB else PRO_PRICE_YEAR_RUB} ₽. Затем отправьте заявку.")
                qr?.let {
                    Spacer(Modifier.height(Spacing.sm))
                    Image(it, contentDescription = "QR-код для пожертвования", modifier = Modifier.fillMaxWidth().aspectRatio(1f))
                }
                Spacer(Modifier.height(Spacing.md))
                GlassActionButton("Я пожертвовал — отправить заявку", onClick = { scope.launch { app.sendRequest(plan) } })
            }
        }
    }
}

// ─── Diagnostics ──────────────────────────────────────────────────

@Composable
private fun DiagnosticsScreen(app: AppState, resumeTick: Int) {
    val context = app.context
    val prefs = app.prefs
    var restarts by remember { mutableIntStateOf(0) }
    val tick = resumeTick + restarts
    val now = remember(tick) { System.currentTimeMillis() }
    val lastSeen = remember(tick) { prefs.getLong("focus_watch_last_seen", 0L) }
    val running = remember(tick) { prefs.getBoolean("focus_watch_service_running", false) }
    ScreenColumn(app, "Диагностика") {
        SettingsGroup {
            DiagnosticRow("Доступ к истории использования", remember(tick) { hasUsageStatsPermission(context) }) {
                openUsageStatsPermissionSettings(context)
            }
            SettingsDivider()
            DiagnosticRow("Поверх других приложений", remember(tick) { hasOverlayPermission(context) }) {
                openOverlayPermissionSettings(context)
            }
            SettingsDivider()
            DiagnosticRow("Уведомления", remember(tick) { areNotificationsAllowed(context) }) {
                openAppNotificationSettings(context)
            }
            SettingsDivider()
            DiagnosticRow("Пауза включена", app.focusWatchEnabled.value, null)
            SettingsDivider()
            DiagnosticRow("Сервис работает", running, null)
        }
        Spacer(Modifier.height(Spacing.md))
        val age = now - lastSeen
        BodyText(
            when {
                lastSeen == 0L -> "Сервис ещё не отвечал."
                age > FOCUS_WATCH_HEARTBEAT_STALE_MS -> "Последний ответ сервиса ${age / 1000} с назад — устарел."
                else -> "Последний ответ сервиса ${age / 1000} с назад."
            },
            Content.primary
        )
        Spacer(Modifier.height(Spacing.md))
        SecondaryButtonSlot(
            onClick = {
                val service = Intent(context, FocusWatchService::class.java)
                context.stopService(service)
                ContextCompat.startForegroundService(context, service)
                restarts++
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivityKt.restartPauseLabel
        )
    }
}

@Composable
private fun DiagnosticRow(title: String, ok: Boolean, onOpenSettings: (() -> Unit)?) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Sizes.rowMin).padding(horizontal = Spacing.md, vertical = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            if (ok) R.drawable.ic_circle_check else R.drawable.ic_alert_circle,
            if (ok) Candle.gold else Semantic.warning,
            Modifier.size(Sizes.icon)
        )
        Spacer(Modifier.width(Spacing.sm))
        Text("$title: ${if (ok) "да" else "нет"}", Modifier.weight(1f), color = Content.primary, fontSize = TypeScale.bodySize, lineHeight = TypeScale.bodyLine)
        if (!ok && onOpenSettings != null) AppTextButton("Настройки", onClick = onOpenSettings)
    }
}
