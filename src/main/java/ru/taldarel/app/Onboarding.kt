/*
 * Decides whether the first-run introduction is needed and draws it as six numbered steps: intro,
 * app choice, usage-history access, overlay access, notifications, and turning the pause on.
 * shouldShowOnboarding reads saved preferences and marks the introduction finished for anyone who
 * has already used the app. OnboardingScreen holds no step of its own: the caller passes the
 * current step and switch states and gets changes back through callbacks. It re-reads the three
 * system permissions whenever the caller changes resumeTick. With a large system font, the step's
 * main button moves from the card into the bottom bar so it stays reachable.
 */
package ru.taldarel.app

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.Surfaces
import ru.taldarel.app.ui.theme.TypeScale

const val PREF_ONBOARDING_DONE = "onboarding_done"
const val PREF_NOTIFICATIONS_ASKED = "notifications_permission_asked"
/**
 * Drives the dot count, the "шаг N из M" label and which step counts as last, but
 * OnboardingScreen's when branches name steps 0–4 and treat everything else as the final step, so
 * changing this number also means changing those branches.
 */
const val ONBOARDING_STEPS = 6

/** True, если знакомство нужно показать: оно ещё не пройдено и приложение ещё не настраивали. */
fun shouldShowOnboarding(prefs: SharedPreferences): Boolean {
    // Checked first, so once the flag is set the preference keys below are never read again.
    if (prefs.getBoolean(PREF_ONBOARDING_DONE, false)) return false
    // Пользователю, который уже пользовался приложением, знакомство не показывается:
    // флаг завершения ставится сразу.
    val existingUser = isExistingUser(
        focusWatchEnabled = prefs.getBoolean("focus_watch_enabled", false),
        totalPauses = prefs.getInt("total_pauses", 0),
        selectedAppCount = prefs.getStringSet("selected_app_ids", emptySet())?.size ?: 0,
        bibleQuotesEnabled = prefs.getBoolean("bible_quotes_enabled", false),
        isProUser = prefs.getBoolean("is_pro_user", false),
        hasPendingRequest = prefs.getString("pending_payment_request_id", null) != null,
        streakCount = prefs.getInt("streak_count", 0),
        journalEntriesCount = prefs.getStringSet("journal_entries", emptySet())?.size ?: 0,
    )
    if (existingUser) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // later call in the same process already returns false at the first check.
        prefs.edit().putBoolean(PREF_ONBOARDING_DONE, true).apply()
        return false
    }
    return true
}

/**
 * Returns true if any single signal shows earlier use; for example, totalPauses = 3 with
 * everything else false or zero still gives true, and only all-false and all-zero input gives
 * false.
 */
fun isExistingUser(
    focusWatchEnabled: Boolean,
    totalPauses: Int,
    selectedAppCount: Int,
    bibleQuotesEnabled: Boolean,
    isProUser: Boolean,
    hasPendingRequest: Boolean,
    streakCount: Int,
    journalEntriesCount: Int
): Boolean =
    focusWatchEnabled || totalPauses > 0 || selectedAppCount > 0 || bibleQuotesEnabled || isProUser ||
        hasPendingRequest || streakCount > 0 || journalEntriesCount > 0

@Composable
fun OnboardingScreen(
    step: Int,
    resumeTick: Int,
    selectedAppsText: String,
    appSelected: Boolean,
    bibleQuotesEnabled: Boolean,
    streakReminderEnabled: Boolean,
    focusWatchEnabled: Boolean,
    onStepChange: (Int) -> Unit,
    onSelectApp: () -> Unit,
    onRequestNotifications: () -> Unit,
    onBibleQuotesToggle: (Boolean) -> Unit,
    onStreakReminderToggle: (Boolean) -> Unit,
    onEnableWatch: () -> Unit,
    onTrialPause: () -> Unit,
    onSkip: () -> Unit,
    onFinish: () -> Unit
) {
    val context = LocalContext.current
    // remember runs each check only on first composition; the checks are plain function calls, not
    // observed state, so these values go stale until the resumeTick effect below re-reads them.
    var hasUsageAccess by remember { mutableStateOf(hasUsageStatsPermission(context)) }
    var hasOverlayAccess by remember { mutableStateOf(hasOverlayPermission(context)) }
    var notificationsAllowed by remember { mutableStateOf(areNotificationsAllowed(context)) }

    // При смене resumeTick перечитать разрешения.
    LaunchedEffect(resumeTick) {
        hasUsageAccess = hasUsageStatsPermission(context)
        hasOverlayAccess = hasOverlayPermission(context)
        notificationsAllowed = areNotificationsAllowed(context)
    }

    // With 6 steps this is true from step 5 on; the >= also treats any larger step as last.
    val isLastStep = step >= ONBOARDING_STEPS - 1
    // Паузу можно включить, когда есть оба разрешения и выбрано приложение.
    val allPermissionsGranted = hasUsageAccess && hasOverlayAccess
    // Ready means the pause can be switched on: both permissions and at least one chosen app;
    // notification permission plays no part here.
    val primaryReady = allPermissionsGranted && appSelected
    // Strictly greater: a font scale of 1.5 switches to the vertical bottom bar and pinned
    // actions, while exactly 1.3 keeps the side-by-side row.
    val largeFontStep = LocalDensity.current.fontScale > 1.3f
    val contentScroll = rememberScrollState()

    // При смене шага прокрутка возвращается наверх.
    LaunchedEffect(step) { contentScroll.scrollTo(0) }

    // Пока действие шага не выполнено, навигационная кнопка показывается второстепенной.
    val secondaryNavigation = when (step) {
        1 -> !appSelected
        2 -> !hasUsageAccess
        3 -> !hasOverlayAccess
        4 -> !notificationsAllowed
        // On the last step the navigation turns secondary only when the pause could be switched on
        // but is not; if something is still missing there is no enable button, so "На главную"
        // keeps the main style.
        5 -> !focusWatchEnabled && primaryReady
        else -> false
    }
    // Example on the last step: pause off, usage access granted but overlay missing gives
    // primaryReady false, so the label is "На главную"; once the pause is on it reads "Готово".
    val navigationLabel = when {
        !isLastStep -> "Дальше"
        focusWatchEnabled || primaryReady -> "Готово"
        else -> "На главную"
    }
    // Used only in the large-font layout, where cards hide their own action button; null means the
    // step has nothing left to do, and step 0 never has an action.
    val primaryAction = when (step) {
        0 -> null
        1 -> if (appSelected) null else Pair("Выбрать приложение", onSelectApp)
        2 -> if (hasUsageAccess) null
        else Pair("Открыть настройки", { openUsageStatsPermissionSettings(context) })
        3 -> if (hasOverlayAccess) null
        else Pair("Открыть настройки", { openOverlayPermissionSettings(context) })
        4 -> if (notificationsAllowed) null
        else Pair("Разрешить уведомления", onRequestNotifications)
        // Mirrors the last card's actionText: a button appears only while the pause is off and
        // every condition for it is met.
        5 -> if (focusWatchEnabled) null
        else if (primaryReady) Pair("Включить паузу", onEnableWatch) else null
        else -> null
    }
    // Steps only move up by one here and back by one in the skip button, so step stays between 0
    // and 5 as long as the caller stores exactly what onStepChange reports.
    val onNavigate = { if (isLastStep) onFinish() else onStepChange(step + 1) }

    GlassBackground {
        // Навигация вне прокрутки: кнопки внизу видны сразу.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .wrapContentWidth(Alignment.CenterHorizontally)
                .widthIn(max = Sizes.contentMax)
                .padding(horizontal = Spacing.screenHorizontal)
        ) {
            // weight(1f) gives the scrolling part all height left over after the bottom bar, so
            // the bar stays fixed at the bottom however long the step text is.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(contentScroll)
                    .padding(top = Spacing.screenVertical)
            ) {
                Spacer(Modifier.height(Spacing.xs))
                EyebrowLabel("Знакомство · шаг ${step + 1} из $ONBOARDING_STEPS")
                Spacer(Modifier.height(Spacing.sm))
                // Step is zero-based here while the label above adds one, so step 0 is shown as
                // "шаг 1 из 6".
                OnboardingDots(step)
                Spacer(Modifier.height(Spacing.lg))

                when (step) {
                    0 -> {
                        OnboardingCard(
                            title = "Минута молитвы",
                            body = "Перед YouTube, Telegram и другими приложениями, которые отнимают время, появится минута молитвы. Приложение вы выберете сами."
                        )
                        Spacer(Modifier.height(Spacing.md))
                        PausePreview()
                    }

                    1 -> {
                        OnboardingCard(
                            title = "Выберите приложение",
                            body = "Перед каким приложением делать паузу? Например, перед YouTube или Telegram. Бесплатно можно выбрать два приложения.",
                            done = appSelected,
                            doneBody = "Сейчас выбрано: $selectedAppsText.",
                            actionText = "Выбрать приложение",
                            doneActionText = "Выбрать другое",
                            pinAction = largeFontStep,
                            onAction = onSelectApp
                        )
                        Spacer(Modifier.height(Spacing.md))
                        GlassPanel(Modifier.fillMaxWidth(), content = ComposableSingletonsOnboardingKt.pauseSample)
                    }

                    2 -> {
                        // No doneActionText is given, so once access is granted the card shows no
                        // button at all.
                        OnboardingCard(
                            title = "Доступ к истории использования",
                            body = "Так «Минута молитвы» узнаёт, что вы открыли выбранное приложение. Больше она ничего не видит и никуда эти данные не отправляет.\n\n" +
                                "1. Нажмите кнопку ниже.\n" +
                                "2. Найдите «Минута молитвы» и включите переключатель. Телефон может показать предупреждение — это обычное сообщение Android.\n" +
                                "3. Нажмите «Назад» — вы вернётесь сюда.",
                            done = hasUsageAccess,
                            doneBody = "Доступ разрешён. Можно идти дальше.",
                            actionText = "Открыть настройки",
                            pinAction = largeFontStep,
                            onAction = { openUsageStatsPermissionSettings(context) }
                        )
                    }

                    3 -> {
                        OnboardingCard(
                            title = "Поверх других приложений",
                            body = "Так молитва появится прямо поверх выбранного приложения.\n\n" +
                                "1. Нажмите кнопку ниже.\n" +
                                "2. Включите переключатель у «Минуты молитвы».\n" +
                                "3. Нажмите «Назад» — вы вернётесь сюда.",
                            done = hasOverlayAccess,
                            doneBody = "Разрешено. Молитва сможет появляться поверх выбранного приложения.",
                            actionText = "Открыть настройки",
                            pinAction = largeFontStep,
                            onAction = { openOverlayPermissionSettings(context) }
                        )
                    }

                    4 -> {
                        // No doneBody is given, so the explanation stays the same after
                        // notifications are allowed; only the "Готово" mark appears.
                        OnboardingCard(
                            title = "Уведомления",
                            body = "Нужны для напоминаний: стихов из Библии и вечернего напоминания о серии дней. Без них приложение тоже работает.",
                            done = notificationsAllowed,
                            actionText = "Разрешить уведомления",
                            pinAction = largeFontStep,
                            onAction = onRequestNotifications
                        )
                        // Разрешение выдаёт система; сами напоминания включаются отдельными
                        // переключателями.
                        Spacer(Modifier.height(Spacing.sm))
                        // These switches only report the requested value through the callbacks;
                        // the shown values come back from the caller as bibleQuotesEnabled and
                        // streakReminderEnabled.
                        OnboardingChoiceRow(
                            title = "Стихи из Библии два раза в день",
                            enabled = bibleQuotesEnabled,
                            onToggle = onBibleQuotesToggle
                        )
                        Spacer(Modifier.height(Spacing.xs))
                        OnboardingChoiceRow(
                            title = "Вечернее напоминание о серии",
                            enabled = streakReminderEnabled,
                            onToggle = onStreakReminderToggle
                        )
                    }

                    else -> {
                        // Read only when the pause is off and not ready; since not ready means an
                        // app or a permission is missing, the list then has at least one entry and
                        // "Осталось:" is never followed by nothing.
                        val missingParts = buildList {
                            if (!appSelected) add("выбрать приложение")
                            if (!hasUsageAccess) add("разрешить доступ к истории использования")
                            if (!hasOverlayAccess) add("разрешить «Поверх других приложений»")
                        }
                        OnboardingCard(
                            title = "Включить паузу",
                            body = when {
                                // The pause being on already shows the ready text even if a
                                // permission has since been withdrawn; with done true the card
                                // shows doneBody instead in that case anyway.
                                primaryReady || focusWatchEnabled ->
                                    "Всё готово. Включите паузу — и перед выбранным приложением будет появляться молитвенная пауза."

                                // Перечисляем, чего не хватает для включения паузы.
                                else ->
                                    "Осталось: ${missingParts.joinToString("; ")}. Это можно сделать позже на главном экране — там есть список шагов."
                            },
                            done = focusWatchEnabled,
                            doneBody = "Пауза включена. Откройте выбранное приложение — появится минута молитвы.",
                            actionText = when {
                                focusWatchEnabled -> null
                                primaryReady -> "Включить паузу"
                                else -> null
                            },
                            pinAction = largeFontStep,
                            onAction = onEnableWatch
                        )
                        Spacer(Modifier.height(Spacing.sm))
                        // Offered whatever the readiness, so the trial pause can be started even
                        // when permissions are still missing.
                        AppSecondaryButton(
                            text = "Попробовать паузу сейчас",
                            onClick = onTrialPause,
                            icon = R.drawable.ic_play
                        )
                    }
                }

                Spacer(Modifier.height(Spacing.md))
            }

            // Both buttons take a Modifier so the same button can get weight(1f) in the row layout
            // and a plain Modifier in the column layout.
            val skipButton = @Composable { modifier: Modifier ->
                AppTextButton(
                    text = if (step == 0) "Пропустить" else "Назад",
                    onClick = { if (step == 0) onSkip() else onStepChange(step - 1) },
                    modifier = modifier,
                    color = Content.secondary
                )
            }
            val navButton = @Composable { modifier: Modifier ->
                if (secondaryNavigation) {
                    AppSecondaryButton(
                        text = navigationLabel,
                        onClick = onNavigate,
                        modifier = modifier
                    )
                } else {
                    GlassActionButton(
                        text = navigationLabel,
                        onClick = onNavigate,
                        modifier = modifier
                    )
                }
            }
            // In large-font mode the buttons stack in order: pinned step action, Next or Finish,
            // then Skip or Back.
            if (largeFontStep) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = Spacing.md),
                    verticalArrangement = Arrangement.spacedBy(Spacing.xs),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Destructures the label and callback pair built in primaryAction; nothing is
                    // drawn when the step has no pending task.
                    primaryAction?.let { (text, action) ->
                        GlassActionButton(
                            text = text,
                            onClick = action
                        )
                    }
                    navButton(Modifier)
                    skipButton(Modifier)
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = Spacing.md),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Equal weights split the row in half between back or skip and next.
                    skipButton(Modifier.weight(1f))
                    navButton(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun OnboardingDots(step: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(ONBOARDING_STEPS) { index ->
            Box(
                modifier = Modifier
                    .size(if (index == step) 10.dp else 8.dp)
                    .background(
                        if (index <= step) Candle.gold else Surfaces.strokeStrong,
                        CircleShape
                    )
            )
        }
    }
}

/**
 * Карточка шага знакомства. Пройденный шаг отмечается значком и меткой «Готово».
 */
@Composable
private fun OnboardingCard(
    title: String,
    body: String,
    done: Boolean = false,
    doneBody: String? = null,
    actionText: String? = null,
    doneActionText: String? = null,
    // При pinAction кнопка действия в карточке не показывается: она вынесена в нижнюю панель.
    pinAction: Boolean = false,
    onAction: () -> Unit = {}
) {
    // Order matters: a finished step shows doneActionText even when pinned, an open pinned step
    // shows no button because the bottom bar carries it, and otherwise actionText is used. A null
    // result leaves the card without a button.
    val action = when {
        done -> doneActionText
        pinAction -> null
        else -> actionText
    }
    GlassPanel(
        modifier = Modifier.fillMaxWidth(),
        done = done
    ) {
        if (done) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(
                    R.drawable.ic_circle_check,
                    Candle.gold,
                    Modifier.size(Sizes.iconSmall)
                )
                Spacer(Modifier.width(Spacing.xs))
                Text(
                    text = "Готово",
                    color = Candle.gold,
                    fontSize = TypeScale.labelSize,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = TypeScale.labelLine
                )
            }
            Spacer(Modifier.height(Spacing.xs))
        }
        Text(
            text = title,
            modifier = Modifier.semantics { heading() },
            color = Content.primary,
            fontSize = TypeScale.headingSize,
            fontWeight = FontWeight.Bold,
            lineHeight = TypeScale.headingLine
        )
        Spacer(Modifier.height(Spacing.sm))
        Text(
            text = if (done && doneBody != null) doneBody else body,
            color = Content.secondary,
            fontSize = TypeScale.bodySize,
            lineHeight = TypeScale.bodyLine
        )
        if (action != null) {
            Spacer(Modifier.height(Spacing.md))
            // A finished step's button is drawn in the secondary style, since what it offers is
            // optional.
            if (done) {
                AppSecondaryButton(text = action, onClick = onAction)
            } else {
                GlassActionButton(text = action, onClick = onAction)
            }
        }
    }
}

/** Превью молитвенной паузы. */
@Composable
private fun PausePreview() {
    Text(
        text = "Так это будет выглядеть",
        modifier = Modifier.padding(start = Spacing.xxs, bottom = Spacing.xs),
        color = Content.secondary,
        fontSize = TypeScale.labelSize,
        lineHeight = TypeScale.labelLine
    )
    GlassPanel(
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            "«Всё в мире может быть пройдено, всё утрачено,— \nлишь мир души неотъемлем и зажжён \nбессмертьем. Отнять его нельзя.»",
            color = PauseScreenText.body,
            fontSize = 15.sp,
            lineHeight = 23.sp,
            fontStyle = FontStyle.Italic
        )
        Spacer(Modifier.height(Spacing.xs))
        Text(
            "Лев Николаевич Толстой",
            color = PauseScreenText.meta,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(Spacing.md))
        Box(
            Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The track fills 70% of the panel width, and the inner bar fills 22% of the track, so
            // the lit part is about 15% of the panel width.
            Box(
                Modifier.fillMaxWidth(0.7f)
                    .height(6.dp)
                    .background(PauseScreenText.progressTrack, CircleShape)
            ) {
                Box(
                    Modifier.fillMaxWidth(0.22f)
                        .height(6.dp)
                        .background(Candle.emberGradient, CircleShape)
                )
            }
        }
        Spacer(Modifier.height(Spacing.xs))
        Text(
            "Откроется через 37 сек",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = PauseScreenText.body,
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.labelLine
        )
    }
}

@Composable
private fun OnboardingChoiceRow(title: String, enabled: Boolean, onToggle: (Boolean) -> Unit) {
    GlassPanel(
        modifier = Modifier
            .fillMaxWidth()
            .pressable(
                role = Role.Switch,
                selected = enabled,
                onClick = { onToggle(!enabled) }
            ),
        paddingDp = 16
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = Content.primary,
                fontSize = TypeScale.labelSize,
                fontWeight = FontWeight.SemiBold,
                lineHeight = TypeScale.labelLine
            )
            Spacer(Modifier.width(Spacing.sm))
            // With onCheckedChange null the Material switch handles no input itself, so taps are
            // handled only by the panel and a tap is never counted twice.
            Switch(
                checked = enabled,
                onCheckedChange = null,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Content.onAccent,
                    checkedTrackColor = Candle.gold,
                    checkedBorderColor = Candle.gold,
                    uncheckedThumbColor = Content.secondary,
                    uncheckedTrackColor = Surfaces.raised,
                    uncheckedBorderColor = Surfaces.strokeStrong
                )
            )
        }
    }
}
