/*
 * Builds the home-screen hint cards and the check that decides when the rating invitation appears.
 * There are three cards: a battery-optimization hint with maker-specific instructions, a rating
 * invitation, and a notice about when extended features expire. The cards keep no state of their
 * own, and each button only invokes a caller-supplied lambda, so the caller must record dismissal,
 * disabling or snoozing. The preference keys declared here are available for that.
 * shouldShowRatingPrompt is a pure function that the caller feeds with stored counters, the stored
 * snooze deadline and the current time.
 */
package ru.taldarel.app

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.TypeScale

/**
 * These strings act as storage keys, so changing them would orphan values already saved under the
 * old names.
 */
const val PREF_BATTERY_HINT_DISMISSED = "battery_hint_dismissed"
const val PREF_RATE_PROMPT_DISABLED = "rate_prompt_disabled"

/**
 * Holds an epoch-millisecond deadline that is compared with now. A stored 0 means no snooze for
 * any non-negative now, and a deadline one week (RATE_PROMPT_SNOOZE_MILLIS) ahead keeps the prompt
 * hidden until now reaches it.
 */
const val PREF_RATE_PROMPT_SNOOZE_UNTIL = "rate_prompt_snooze_until"

/**
 * This is an inclusive minimum. For example, 4 total pauses with a 3-day streak returns false, and
 * 5 pauses with the same streak returns true, provided the prompt is not disabled and the snooze
 * has passed.
 */
const val RATE_PROMPT_MIN_PAUSES = 5

/**
 * Also inclusive: a streak of exactly 3 days qualifies.
 */
const val RATE_PROMPT_MIN_STREAK_DAYS = 3

/**
 * Неделя в миллисекундах.
 */
const val RATE_PROMPT_SNOOZE_MILLIS = 7L * 24 * 60 * 60 * 1000

/**
 * Открывает системный экран оптимизации батареи — пользователь добавляет приложение в список без ограничений.
 */
fun openBatteryOptimizationSettings(context: Context) {
    // This action opens the system list of apps for optimization exemption rather than a per-app
    // request.
    val request = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
        // Required when the context is not an Activity, such as an application context; starting
        // an activity from such a context without this flag throws.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Launching goes through startSettingsOrAppDetails rather than a direct startActivity call.
    startSettingsOrAppDetails(context, request)
}

/**
 * Текст подсказки батареи с инструкцией под производителя телефона: отдельные пути
 * в настройках для Samsung и для Xiaomi, Redmi и Poco.
 */
fun batteryHintText(manufacturer: String): String {
    // Kotlin's lowercase() is locale-invariant, so a value like "SAMSUNG" or "Xiaomi" matches its
    // lowercase token whatever the device language.
    val maker = manufacturer.lowercase()
    // Branches are tested in order and the first match wins. Any manufacturer that matches no
    // token, including an empty string, gets the generic text.
    return when {
        maker.contains("samsung") ->
            "Телефон может «усыпить» приложение, и пауза перестанет появляться. Разрешите ему работать " +
                "без ограничений батареи. На Samsung: Батарея → Ограничения фоновой работы → " +
                "«Никогда не переводить в спящий режим»."
        // Matching is by substring across three brand tokens, so a manufacturer string containing
        // any of them shares this instruction.
        maker.contains("xiaomi") || maker.contains("redmi") || maker.contains("poco") ->
            "Телефон может «усыпить» приложение, и пауза перестанет появляться. Разрешите ему работать " +
                "без ограничений батареи. На Xiaomi, Redmi и Poco: Настройки → Приложения → Разрешения → " +
                "Автозапуск — включите для «Минуты молитвы»."
        else ->
            "Телефон может «усыпить» приложение, и пауза перестанет появляться. Разрешите ему работать " +
                "без ограничений батареи."
    }
}

/**
 * Карточка-подсказка: что сделать, чтобы пауза точно приходила, с кнопкой настроек батареи и крестиком закрытия.
 */
@Composable
fun BatteryHintCard(onOpenSettings: () -> Unit, onDismiss: () -> Unit) {
    GlassPanel(Modifier.fillMaxWidth(), false) {
        Row(verticalAlignment = Alignment.Top) {
            AppIcon(R.drawable.ic_battery, Candle.bright, modifier = Modifier.size(Sizes.icon))
            Spacer(Modifier.width(Spacing.sm))
            // weight(1f) gives the text column all the width left after the icon and the close
            // button, so long text wraps instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Чтобы пауза не пропадала",
                    color = Content.primary,
                    fontSize = TypeScale.bodySize,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = TypeScale.bodyLine,
                )
                Spacer(Modifier.height(Spacing.xxs))
                // orEmpty() turns a null manufacturer into "", which falls through to the generic
                // hint.
                Text(
                    batteryHintText(Build.MANUFACTURER.orEmpty()),
                    color = Content.secondary,
                    fontSize = TypeScale.labelSize,
                    lineHeight = TypeScale.labelLine,
                )
                AppTextButton(
                    text = "Открыть настройки батареи",
                    onClick = onOpenSettings,
                )
            }
            // The tap target is sized to Sizes.touchMin while the icon inside is only
            // Sizes.iconSmall, so the clickable area is larger than the visible cross.
            Box(
                modifier = Modifier
                    .size(Sizes.touchMin)
                    .pressable(
                        role = Role.Button,
                        onClick = { onDismiss() },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    R.drawable.ic_close,
                    Content.tertiary,
                    modifier = Modifier.size(Sizes.iconSmall),
                    contentDescription = "Больше не показывать",
                )
            }
        }
    }
}

/**
 * Приглашение оставить отзыв в RuStore с кнопками «Оценить», «Позже» и «Не показывать».
 */
@Composable
fun RatingPromptCard(
    onRate: () -> Unit,
    onLater: () -> Unit,
    onNever: () -> Unit,
) {
    GlassPanel(Modifier.fillMaxWidth(), true) {
        Text(
            "Оцените «Минуту молитвы» в RuStore — ваш отзыв помогает другим найти приложение.",
            color = Content.primary,
            fontSize = TypeScale.headingSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.headingLine,
        )
        Spacer(Modifier.height(Spacing.md))
        // The primary action gets the full-width button, while the two declining choices are
        // smaller text buttons below it.
        GlassActionButton(text = "Оценить", onClick = onRate)
        Spacer(Modifier.height(Spacing.xs))
        // SpaceBetween pushes the two declining choices to opposite edges. Which one snoozes and
        // which disables is decided only by the lambdas the caller passes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AppTextButton(text = "Позже", onClick = onLater, color = Content.secondary)
            AppTextButton(text = "Не показывать", onClick = onNever, color = Content.secondary)
        }
    }
}

/**
 * Показывать ли приглашение к отзыву: оно не отключено, набрано достаточно пауз и дней подряд,
 * и срок откладывания уже прошёл.
 */
fun shouldShowRatingPrompt(
    totalPauses: Int,
    streakDays: Int,
    disabled: Boolean,
    snoozedUntil: Long,
    now: Long,
): Boolean = !disabled && totalPauses >= RATE_PROMPT_MIN_PAUSES &&
    streakDays >= RATE_PROMPT_MIN_STREAK_DAYS && now >= snoozedUntil

/**
 * Карточка со сроком расширенных возможностей и кнопкой, чтобы поддержать храм ещё раз заранее.
 */
@Composable
fun ProExpiryCard(expiresAt: Long, onRenew: () -> Unit) {
    GlassPanel(Modifier.fillMaxWidth(), true) {
        Text(
            "Расширенные возможности открыты до ${formatDayMonth(expiresAt)}",
            color = Content.primary,
            fontSize = TypeScale.headingSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.headingLine,
        )
        Spacer(Modifier.height(Spacing.xs))
        Text(
            "Если захотите, можно поддержать храм ещё раз заранее — срок прибавится к оставшемуся.",
            color = Content.secondary,
            fontSize = TypeScale.labelSize,
            lineHeight = TypeScale.labelLine,
        )
        Spacer(Modifier.height(Spacing.md))
        // The card only forwards the tap; any purchase flow behind onRenew belongs to the caller.
        GlassActionButton(text = "Поддержать храм", onClick = onRenew)
    }
}
