/*
 * Shared Compose building blocks for the app's screens: buttons, a streak chip, a setup checklist,
 * a confirm dialog, setting and app-choice rows, an animated candle, glass-style panels and
 * Russian plural helpers. Most widgets take colours, sizes, radii and type from the theme objects,
 * so a theme change restyles them together. Taps go through the pressable modifier, which pairs
 * clickable with an accessibility role and, for toggling rows, a selected state. Setup runs in two
 * steps: buildSetupSteps turns three permission flags into SetupStep values, and SetupChecklist
 * renders them, opening only the first unfinished one. Counts shown as text pass through
 * stepsLeftText or russianPlural, which pick the one/few/many form from the last one or two
 * digits.
 */
package ru.taldarel.app

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import ru.taldarel.app.ui.theme.Ink
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Motion
import ru.taldarel.app.ui.theme.Radii
import ru.taldarel.app.ui.theme.Semantic
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.Surfaces
import ru.taldarel.app.ui.theme.TypeScale

// ─── Widgets ──────────────────────────────────────────────────────

@Composable
fun AppIcon(
    @DrawableRes icon: Int,
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    // Thin wrapper that loads a drawable resource as a painter and tints it; contentDescription
    // defaults to null, so the icon is treated as decorative unless a caller labels it.
    Icon(
        painter = painterResource(icon),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

// The secondary action: a full pill on a raised surface. Pressing
// gives way 3%.
@Composable
fun AppSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: Int? = null
) {
    // The interaction source is remembered so the same instance is handed to the Button and read
    // here; a fresh one on each recomposition would lose the pressed state.
    val source = remember { MutableInteractionSource() }
    // pressed is true while the button is held and false on release or cancel, and it drives the
    // scale target below.
    val pressed by source.collectIsPressedAsState()
    // Animates between Motion.pressScale and 1 over Motion.fast; the scale modifier shrinks only
    // the drawn button, so its layout size and its neighbours stay put.
    val scale by animateFloatAsState(
        targetValue = if (pressed) Motion.pressScale else 1f,
        animationSpec = tween(Motion.fast, easing = Motion.easeOut),
        label = "secondaryPress"
    )
    // Every elevation state is zeroed so the raised surface colour, not a shadow, separates the
    // pill from the background; heightIn sets only a floor, so long text can make the button
    // taller.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Sizes.buttonSecondary)
            .scale(scale),
        shape = RoundedCornerShape(Radii.pill),
        interactionSource = source,
        colors = ButtonDefaults.buttonColors(
            containerColor = Surfaces.raised,
            contentColor = Content.primary
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        )
    ) {
        // The optional leading icon is tinted Candle.bright regardless of contentColor, and its
        // spacer appears only with it, so text-only buttons stay centred.
        if (icon != null) {
            AppIcon(icon, Candle.bright, Modifier.size(Sizes.iconSmall))
            Spacer(Modifier.width(Spacing.xs))
        }
        Text(
            text,
            fontSize = TypeScale.buttonSize,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = TypeScale.buttonLine
        )
    }
}

// The quiet action — calm by nature, for secondary decisions.
@Composable
fun AppTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Candle.gold
) {
    // heightIn keeps the tap target at least Sizes.touchMin tall even though a text button has no
    // visible fill.
    TextButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = Sizes.touchMin),
        shape = RoundedCornerShape(Radii.pill)
    ) {
        Text(
            text,
            color = color,
            fontSize = TypeScale.bodySize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.bodyLine
        )
    }
}

// Streak day counter — a calm chip: a flame and the number of days.
@Composable
fun StreakChip(
    days: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order matters: clip comes before background so the fill is rounded, and padding
    // comes after pressable so the whole pill, padding included, reacts to taps.
    Row(
        modifier = modifier
            .heightIn(min = Sizes.touchMin)
            .clip(RoundedCornerShape(Radii.pill))
            .background(Surfaces.raised)
            .pressable(onClick = { onClick() }, role = Role.Button)
            .padding(horizontal = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(R.drawable.ic_flame, Candle.gold, Modifier.size(Sizes.iconSmall))
        // The gap is one and a half Spacing.xxs.
        Spacer(Modifier.width(Spacing.xxs + Spacing.xxs / 2))
        // daysWord puts the count before the plural form: 21 gives «21 день», 3 gives «3 дня», and
        // 12 gives «12 дней».
        Text(
            text = daysWord(days),
            color = Content.primary,
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.labelLine
        )
    }
}

// ─── Setup checklist ──────────────────────────────────────────────

// The setup steps in order: choose the app, then grant usage access,
// then allow drawing over other apps.
fun buildSetupSteps(
    context: Context,
    appSelected: Boolean,
    usageGranted: Boolean,
    overlayGranted: Boolean,
    onSelectApp: () -> Unit
): List<SetupStep> = listOf(
    SetupStep(
        title = "Выбрать приложение",
        hint = "Перед ним будет появляться минута молитвы.",
        done = appSelected,
        actionText = "Выбрать",
        onAction = onSelectApp
    ),
    SetupStep(
        title = "Доступ к истории использования",
        hint = "Так «Минута молитвы» узнаёт, что вы открыли выбранное приложение. В списке найдите «Минута молитвы» и включите переключатель, затем нажмите «Назад».",
        done = usageGranted,
        actionText = "Открыть настройки телефона",
        onAction = { openUsageStatsPermissionSettings(context) }
    ),
    SetupStep(
        title = "Поверх других приложений",
        hint = "Так молитва появится прямо поверх выбранного приложения. Включите переключатель у «Минуты молитвы», затем нажмите «Назад».",
        done = overlayGranted,
        actionText = "Открыть настройки телефона",
        onAction = { openOverlayPermissionSettings(context) }
    )
)

/**
 * Heading text for SetupChecklist: zero or a negative count reads as all done; otherwise the count
 * is embedded and the verb agrees with the noun form.
 */
fun stepsLeftText(left: Int): String {
    if (left <= 0) return "Всё готово"
    val n = left % 100
    // Numbers ending in 11–14 take the many form before the last digit is checked, so 11 gives
    // «шагов» even though it ends in 1.
    if (n in 11..14) return "Осталось $left шагов"
    // Otherwise the last digit decides: 1 and 21 give «Остался … шаг», 2–4 and 23 give «шага»,
    // everything else «шагов»; a three-step setup only ever shows 1, 2 or 3.
    return when (left % 10) {
        1 -> "Остался $left шаг"
        2, 3, 4 -> "Осталось $left шага"
        else -> "Осталось $left шагов"
    }
}

// The setup reads as a path: only the current step (the first one
// not done) shows its hint and a button.
@Composable
fun SetupChecklist(steps: List<SetupStep>, modifier: Modifier = Modifier) {
    // done counts finished steps wherever they sit, so the heading stays right even if a later
    // step was finished before an earlier one.
    val done = steps.count { it.done }
    // currentIndex is the first unfinished step, or -1 when all are done; with -1 no row matches,
    // so every title turns secondary and no hint or button is shown.
    val currentIndex = steps.indexOfFirst { !it.done }
    Column(modifier = modifier.fillMaxWidth()) {
        // How many steps remain.
        Text(
            stepsLeftText(steps.size - done),
            color = Content.primary,
            fontSize = TypeScale.headingSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = TypeScale.headingLine
        )
        // A padding-only Spacer works as a vertical gap of Spacing.sm under the heading.
        Spacer(Modifier.padding(top = Spacing.sm))
        // Rows are separated by Spacing.md; the first row gets none, so the gap under the heading
        // stays sm.
        steps.forEachIndexed { index, step ->
            if (index > 0) Spacer(Modifier.padding(top = Spacing.md))
            Row(verticalAlignment = Alignment.Top) {
                // A done step shows a gold check, any other step a tertiary empty circle; the
                // content descriptions let screen readers announce the state without relying on
                // colour.
                AppIcon(
                    if (step.done) R.drawable.ic_circle_check else R.drawable.ic_circle,
                    tint = if (step.done) Candle.gold else Content.tertiary,
                    modifier = Modifier.padding(top = Spacing.xxs / 2).size(Sizes.icon),
                    contentDescription = if (step.done) "Готово" else "Не сделано"
                )
                Spacer(Modifier.width(Spacing.sm))
                // weight(1f) gives the text column the remaining width, so long hints wrap instead
                // of pushing past the icon.
                Column(Modifier.weight(1f)) {
                    Text(
                        step.title,
                        color = if (index == currentIndex) Content.primary else Content.secondary,
                        fontSize = TypeScale.bodySize,
                        fontWeight = FontWeight.Medium,
                        lineHeight = TypeScale.bodyLine
                    )
                    // Only the next step explains itself and asks —
                    // every other row stays calm text.
                    if (index == currentIndex) {
                        Text(
                            step.hint,
                            color = Content.secondary,
                            fontSize = TypeScale.labelSize,
                            lineHeight = TypeScale.labelLine
                        )
                        Spacer(Modifier.padding(top = Spacing.xs))
                        // The action uses the primary gold style across the column width; its
                        // onAction is whatever buildSetupSteps attached, such as opening the phone
                        // settings for the second or third step.
                        GlassActionButton(step.actionText, step.onAction)
                    }
                }
            }
        }
    }
}

// ─── Small surfaces ───────────────────────────────────────────────

@Composable
fun AlertStrip(
    text: String,
    modifier: Modifier = Modifier
) {
    // A notice on the raised surface with a warning-tinted alert icon; clip precedes background,
    // so the fill takes the Radii.sm corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radii.sm))
            .background(Surfaces.raised)
            .padding(Spacing.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(R.drawable.ic_alert_circle, Semantic.warning, Modifier.size(Sizes.icon))
        Spacer(Modifier.width(Spacing.sm))
        Text(
            text,
            color = Content.primary,
            fontSize = TypeScale.labelSize,
            lineHeight = TypeScale.labelLine
        )
    }
}

// ─── Dialog ───────────────────────────────────────────────────────

@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog or pressing back calls the same onDismiss as the dismiss button,
    // so callers handle both exits in one place.
    AlertDialog(
        onDismissRequest = onDismiss,
        // The kit's text-buttons: the action is gold, the way out is quiet
        confirmButton = { AppTextButton(confirmText, onConfirm) },
        dismissButton = { AppTextButton(dismissText, onDismiss, color = Content.secondary) },
        title = { Text(title, fontSize = TypeScale.headingSize, fontWeight = FontWeight.SemiBold) },
        text = { Text(text, fontSize = TypeScale.bodySize, lineHeight = TypeScale.bodyLine) },
        containerColor = Surfaces.cardSelected,
        titleContentColor = Content.primary,
        textContentColor = Content.secondary
    )
}

// A secondary-styled button with a free content slot; only the content
// color of the given colors is used.
@Composable
fun SecondaryButtonSlot(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(Radii.pill),
    colors: ButtonColors? = null,
    content: @Composable RowScope.() -> Unit
) {
    // When enabled is false the button switches to Surfaces.disabled with tertiary content;
    // shadows are zeroed in every state, as in AppSecondaryButton.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = Sizes.buttonSecondary),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Surfaces.raised,
            contentColor = colors?.contentColor ?: Content.primary,
            disabledContainerColor = Surfaces.disabled,
            disabledContentColor = Content.tertiary
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        ),
        content = content
    )
}

// ─── Setting row ──────────────────────────────────────────────────

@Composable
fun ChoiceRow(
    title: String,
    description: String?,
    selected: Boolean,
    locked: Boolean,
    onClick: () -> Unit
) {
    // The whole row is one radio-button target whose selected flag reaches accessibility through
    // pressable; heightIn lets two-line rows grow past Sizes.rowMin.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Sizes.rowMin)
            .pressable(onClick = { onClick() }, role = Role.RadioButton, selected = selected)
            .padding(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = Content.primary, fontSize = TypeScale.bodySize, fontWeight = FontWeight.Medium, lineHeight = TypeScale.bodyLine)
            // A null, empty or whitespace-only description is skipped entirely, so a single-line
            // row centres its title vertically.
            if (!description.isNullOrBlank()) {
                Text(
                    description,
                    color = Content.secondary,
                    fontSize = TypeScale.labelSize,
                    lineHeight = TypeScale.labelLine
                )
            }
        }
        Spacer(Modifier.width(Spacing.sm))
        // The lock wins over the check: a locked row shows the lock even when selected, but the
        // tint still follows selected, so a locked selected row shows a gold lock.
        AppIcon(
            icon = if (locked) R.drawable.ic_lock
                else if (selected) R.drawable.ic_circle_check else R.drawable.ic_circle,
            tint = if (selected) Candle.gold else Content.tertiary,
            modifier = Modifier.size(Sizes.icon),
            contentDescription = when {
                // The lock label takes precedence over the selection label; an unlocked,
                // unselected row has no description, so its empty circle stays silent.
                locked -> "после пожертвования"
                selected -> "выбрано"
                else -> null
            }
        )
    }
}

// A living candle: the flame burns while lit, otherwise only the
// dimmed candle body remains.
//
// The flame is a slow breath plus a gentle sway — never a torch.
@Composable
fun LivingCandle(lit: Boolean, modifier: Modifier = Modifier) {
    // One infinite transition drives both flicker and sway; their different durations drift
    // against each other, so the flame's height and lean change out of step.
    val anim = rememberInfiniteTransition(label = "candle")
    // flicker scales the flame height and the halo alpha between 0.93 and 1.05, reversing every
    // 1.7 s.
    val flicker by anim.animateFloat(
        initialValue = 0.93f, targetValue = 1.05f,
        animationSpec = infiniteRepeatable(tween(1700, easing = Motion.easeInOut), RepeatMode.Reverse),
        label = "candleFlicker"
    )
    // sway is a fraction of the canvas width: on a 100 px wide canvas the tip moves between 46.5
    // and 53.5 px.
    val sway by anim.animateFloat(
        initialValue = -0.035f, targetValue = 0.035f,
        animationSpec = infiniteRepeatable(tween(2300, easing = Motion.easeInOut), RepeatMode.Reverse),
        label = "candleSway"
    )
    // The flame fades in and out instead of popping.
    val glow by animateFloatAsState(
        targetValue = if (lit) 1f else 0f,
        animationSpec = tween(600, easing = Motion.easeOut),
        label = "candleGlow"
    )
    // All geometry scales from the canvas size, so the candle fits whatever size the modifier
    // gives it; the worked numbers below use a 100×100 canvas.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val cx = w / 2f
        // The candle body holds still — only the flame above it lives.
        val flameW = w * 0.52f
        // With h = 100, bodyTop is 46 and bodyBottom is 96, so the body fills roughly the lower
        // half.
        val bodyTop = h * 0.46f
        val bodyBottom = h - w * 0.04f // keep the stroke inside the canvas
        // sw is 7 px at w = 100 and also sets the wick's thickness; a stroke is centred on its
        // outline, so the rect is inset by sw/2, keeping its outer edge between x 24 and 76 and y
        // 46 and 96.
        val sw = w * 0.07f
        // bodyColor switches as soon as lit changes, while the flame and halo fade over 600 ms
        // through glow.
        val bodyColor = if (lit) Candle.gold else Content.tertiary

        // Ambient warmth blooms only while the flame is lit.
        if (glow > 0f) {
            // The halo's alpha peaks at 0.3 × 1.05 ≈ 0.32 and pulses with flicker; it is drawn
            // first so the body and flame paint over it.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Candle.gold.copy(alpha = 0.3f * glow * flicker), Color.Transparent),
                    center = Offset(cx, h * 0.28f),
                    radius = w * 0.95f
                ),
                radius = w * 0.95f,
                center = Offset(cx, h * 0.28f)
            )
        }

        // The static candle: its body and the wick.
        drawRoundRect(
            color = bodyColor,
            topLeft = Offset(cx - flameW / 2 + sw / 2, bodyTop + sw / 2),
            size = Size(flameW - sw, bodyBottom - bodyTop - sw),
            cornerRadius = CornerRadius(w * 0.08f),
            style = Stroke(width = sw)
        )
        // The wick rises from bodyTop by 7% of the height, from y 46 to 39 at h = 100.
        drawLine(bodyColor, Offset(cx, bodyTop), Offset(cx, bodyTop - h * 0.07f), sw * 0.8f, StrokeCap.Round)

        // The living flame — alive only while lit.
        if (glow > 0f) {
            // At h = 100 the flame is 30 × flicker tall, about 28 to 31.5, measured up from baseY
            // = 41, so its base overlaps the wick top at 39 and its tip reaches about y 9.5 to 13.
            val flameH = h * 0.30f * flicker
            val baseY = bodyTop - h * 0.05f
            val path = Path()
            val tipX = cx + w * sway
            // The outline starts at the swaying tip, curves down the right side to the centre of
            // the base, then mirrors up the left; only the tip moves, while the control points
            // stay fixed around cx, at ±19.55 and ±15.3 px for w = 100.
            path.moveTo(tipX, baseY - flameH)
            path.cubicTo(cx + w * 0.17f * 1.15f, baseY - flameH * 0.45f, cx + w * 0.17f * 0.9f, baseY, cx, baseY)
            path.cubicTo(cx - w * 0.17f * 0.9f, baseY, cx - w * 0.17f * 1.15f, baseY - flameH * 0.45f, tipX, baseY - flameH)
            path.close()
            // The vertical gradient runs from bright at the tip to gold at the base, and alpha =
            // glow fades the whole flame in or out as lit changes.
            drawPath(
                path,
                Brush.verticalGradient(colors = listOf(Candle.bright, Candle.gold), startY = baseY - flameH, endY = baseY),
                alpha = glow
            )
        }
    }
}

// ─── Glass surfaces ───────────────────────────────────────────────

// The full-screen canvas every screen sits on.
@Composable
fun GlassBackground(content: @Composable BoxScope.() -> Unit) {
    // Ink.Base fills the whole screen behind the content, and BoxScope lets callers align children
    // within it.
    Box(Modifier.fillMaxSize().background(Ink.Base), content = content)
}

// A card: done gives it the selected look (warmer fill, gold stroke).
@Composable
fun GlassPanel(
    modifier: Modifier = Modifier,
    done: Boolean = false,
    paddingDp: Int = 20,
    content: @Composable ColumnScope.() -> Unit
) {
    // Clip, background and border share one shape, so the fill and the hairline stroke follow the
    // same Radii.lg corners; paddingDp is an Int converted to dp, 20 by default.
    val shape = RoundedCornerShape(Radii.lg)
    Column(
        modifier = modifier
            .clip(shape)
            .background(if (done) Surfaces.cardSelected else Surfaces.card)
            .border(Sizes.hairline, if (done) Surfaces.strokeAccent else Surfaces.stroke, shape)
            .padding(paddingDp.dp),
        content = content
    )
}

// The primary action: a full gold pill; AppSecondaryButton is its quiet twin.
@Composable
fun GlassActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Unlike AppSecondaryButton, this keeps Material's default elevation and has no press scale;
    // heightIn uses the taller Sizes.buttonPrimary minimum.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().heightIn(min = Sizes.buttonPrimary),
        shape = RoundedCornerShape(Radii.pill),
        colors = ButtonDefaults.buttonColors(containerColor = Candle.gold, contentColor = Content.onAccent)
    ) {
        Text(
            text,
            fontSize = TypeScale.buttonSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = TypeScale.buttonLine
        )
    }
}

// A small gold label above a screen's heading.
@Composable
fun EyebrowLabel(text: String) {
    // Caption-sized gold text with no padding of its own, so the spacing to the heading below is
    // up to the caller.
    Text(
        text,
        color = Candle.gold,
        fontSize = TypeScale.captionSize,
        fontWeight = FontWeight.SemiBold,
        lineHeight = TypeScale.captionLine
    )
}

// A tap target with its role; selected, when given, is announced too.
fun Modifier.pressable(role: Role, selected: Boolean? = null, onClick: () -> Unit): Modifier =
    clickable(role = role, onClick = onClick)
        .then(if (selected != null) Modifier.semantics { this.selected = selected } else Modifier)

// ─── Settings groups ──────────────────────────────────────────────

@Composable
fun SettingsGroup(content: @Composable ColumnScope.() -> Unit) {
    // Uses the same clip, background and border pattern as GlassPanel, but with Radii.md and no
    // padding, so the rows inside set their own insets.
    val shape = RoundedCornerShape(Radii.md)
    Column(
        Modifier.fillMaxWidth().clip(shape).background(Surfaces.card).border(Sizes.hairline, Surfaces.stroke, shape),
        content = content
    )
}

/**
 * A hairline rule indented by Spacing.md from the start edge, matching ChoiceRow's horizontal
 * padding, and running to the end edge.
 */
@Composable
fun SettingsDivider() {
    Box(Modifier.fillMaxWidth().padding(start = Spacing.md).height(Sizes.hairline).background(Surfaces.hairline))
}

/**
 * Marked as a heading so screen readers can jump between settings groups; the small start inset
 * shifts it slightly inward from the group's edge.
 */
@Composable
fun SettingsSectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = Spacing.xxs, bottom = Spacing.xs).semantics { heading() },
        color = Content.secondary,
        fontSize = TypeScale.labelSize,
        fontWeight = FontWeight.SemiBold,
        lineHeight = TypeScale.labelLine
    )
}

// ─── App choice ───────────────────────────────────────────────────

// One app to pause before: its icon (when the system has one), title, category and a check.
// Past the free limit an unselected app shows a lock; the tap still reaches onToggle.
@Composable
fun AppChoiceCard(
    app: DistractingApp,
    selected: Boolean,
    isProUser: Boolean,
    selectedCount: Int,
    onToggle: () -> Unit
) {
    // An app that is already selected is never locked, so it can always be unchecked; for the
    // others, canSelectAnotherApp decides from the plan and the current count.
    val locked = !selected && !canSelectAnotherApp(isProUser, selectedCount)
    // When rememberAppIcon gives null, the image and its spacer are left out and the text starts
    // at the card's padded edge.
    val icon = rememberAppIcon(app.id)
    // The whole card is one checkbox target; done = selected gives it the warm fill and gold
    // stroke, and the padding is tightened to 16.
    GlassPanel(
        Modifier.fillMaxWidth().pressable(role = Role.Checkbox, selected = selected, onClick = onToggle),
        done = selected,
        paddingDp = 16
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Image(icon, contentDescription = null, modifier = Modifier.size(Sizes.iconTile))
                Spacer(Modifier.width(Spacing.sm))
            }
            Column(Modifier.weight(1f)) {
                Text(app.title, color = Content.primary, fontSize = TypeScale.bodySize, fontWeight = FontWeight.Medium, lineHeight = TypeScale.bodyLine)
                if (app.category.isNotBlank()) {
                    Text(app.category, color = Content.secondary, fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine)
                }
            }
            Spacer(Modifier.width(Spacing.sm))
            // The lock appears only on unselected apps, so it is always tinted tertiary; only
            // selected gets a description, so the lock itself is not announced.
            AppIcon(
                if (locked) R.drawable.ic_lock else if (selected) R.drawable.ic_circle_check else R.drawable.ic_circle,
                if (selected) Candle.gold else Content.tertiary,
                Modifier.size(Sizes.icon),
                contentDescription = if (selected) "выбрано" else null
            )
        }
    }
}

// ─── Pause text ───────────────────────────────────────────────────

// Colours of the pause's own text, shared by the preview and the pause.
object PauseScreenText {
    /**
     * Aliases into the theme, so the preview and the live pause read the same colours; changing a
     * value here changes both.
     */
    val body = Content.primary
    val meta = Content.secondary
    val progressTrack = Surfaces.raised
}

/** «1 день», «3 дня», «5 дней» — with the number. */
fun daysWord(n: Int): String = "$n " + russianPlural(n, "день", "дня", "дней")

/** «секунда», «секунды», «секунд» — the word alone. */
fun secondsWord(n: Int): String = russianPlural(n, "секунда", "секунды", "секунд")

/**
 * Checks the last two digits first, then the last digit: 11–14 give many, 1, 21 and 101 give one,
 * 2–4, 22 and 104 give few, and 0, 5–9 and 25 give many.
 */
private fun russianPlural(n: Int, one: String, few: String, many: String): String {
    // A negative n gives negative remainders, which match none of the ranges, so it falls through
    // to many.
    val mod100 = n % 100
    val mod10 = n % 10
    return when {
        mod100 in 11..14 -> many
        mod10 == 1 -> one
        mod10 in 2..4 -> few
        else -> many
    }
}
