/*
 * Holds fixed pieces of Compose UI as function-typed values, so screens can pass one prebuilt
 * lambda to content, label, placeholder or list-item slots rather than creating one at each call
 * site. The receiver type decides where a value fits: RowScope values go to slots laid out as a
 * row, ColumnScope values to column bodies, LazyItemScope values to lazy-list items, and plain
 * values to slots with no scope. Styling is read from the theme objects, and nothingFoundItem
 * reuses nothingFoundBody.
 */
package ru.taldarel.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.TypeScale


// Composable lambdas without captured state, created once and shared by the screens.
internal object ComposableSingletonsMainActivityKt {
    /**
     * Every entry here captures no state, so one shared instance serves all callers.
     */
    internal val journalNotePlaceholder: @Composable () -> Unit = {
        Text("Что почувствовали за эту минуту? (можно не писать)")
    }
    /**
     * Vertical padding of 7.dp on the text adds height to the hosting row. resendRequestLabel
     * repeats this style, while restartPauseLabel and saveAndSelectLabel use 8.dp, body size and
     * bold weight instead.
     */
    internal val returnLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Вернуться",
            modifier = Modifier.padding(vertical = 7.dp),
            color = Content.primary,
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold
        )
    }
    internal val searchIcon: @Composable () -> Unit = {
        AppIcon(
            R.drawable.ic_search,
            Content.secondary,
            Modifier.size(Sizes.icon)
        )
    }
    /**
     * A heading over a smaller secondary note, with a fixed 8.dp gap between them. The caller's
     * column decides alignment and outer padding.
     */
    internal val quickListNote: @Composable ColumnScope.() -> Unit = {
        Text("Быстрый список", fontSize = TypeScale.headingSize, fontWeight = FontWeight.Bold, color = Content.primary)
        Spacer(Modifier.height(8.dp))
        Text("Пока показываем подготовленные приложения.", fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine, color = Content.secondary)
    }
    /**
     * The full-width box centers the gold spinner horizontally, and Spacing.lg above and below
     * gives the loading row height beyond the indicator itself.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(vertical = Spacing.lg), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Candle.gold)
        }
    }
    /**
     * Uses the same heading-then-note layout as quickListNote. It is kept as a ColumnScope value
     * so that nothingFoundItem can hand it to GlassPanel unchanged.
     */
    internal val nothingFoundBody: @Composable ColumnScope.() -> Unit = {
        Text("Ничего не найдено", fontSize = TypeScale.headingSize, fontWeight = FontWeight.Bold, color = Content.primary)
        Spacer(Modifier.height(8.dp))
        Text("Попробуйте другое название приложения.", fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine, color = Content.secondary)
    }
    /**
     * The empty-search panel: nothingFoundBody, declared above, in a GlassPanel.
     */
    internal val nothingFoundItem: @Composable LazyItemScope.() -> Unit = {
        GlassPanel(Modifier.fillMaxWidth(), false, content = nothingFoundBody)
    }
    /**
     * Two stacked spacers give a trailing gap of 26.dp (8 + 18) after the last item of the list.
     */
    internal val listEndSpace: @Composable LazyItemScope.() -> Unit = {
        Column {
            Spacer(Modifier.height(8.dp))
            Spacer(Modifier.height(18.dp))
        }
    }
    /**
     * No color is passed, so Text falls back to the current content color of its container, unlike
     * returnLabel and resendRequestLabel, which force Content.primary.
     */
    internal val restartPauseLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Перезапустить паузу",
            modifier = Modifier.padding(vertical = 8.dp),
            fontSize = TypeScale.bodySize,
            fontWeight = FontWeight.Bold
        )
    }
    internal val resendRequestLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отправить заявку заново",
            modifier = Modifier.padding(vertical = 7.dp),
            color = Content.primary,
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold
        )
    }
    /**
     * The outer padding is Spacing.md horizontally and Spacing.sm vertically around the whole
     * list.
     */
    internal val proFeatureList: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(Spacing.md, Spacing.sm)
        ) {
            // Each string becomes one row with a gold check icon. Adding or removing a string adds
            // or removes a row, and nothing else depends on the count.
            listOf(
                "Любое число приложений, не только два",
                "Своя молитва",
                "Другая длительность паузы: от 30 секунд до 5 минут",
                "Пауза «Каждый раз» и «Несколько раз в день»",
                "Остальной Новый Завет, Псалтирь и Притчи"
            ).forEach { item ->
                Row(Modifier.fillMaxWidth().heightIn(min = Sizes.touchMin), verticalAlignment = Alignment.CenterVertically) {
                    // Rows are at least Sizes.touchMin tall and center icon and text vertically,
                    // so a short item still gets the minimum height and wrapped text keeps the
                    // icon centered beside it.
                    AppIcon(R.drawable.ic_circle_check, Candle.gold, Modifier.size(Sizes.icon))
                    Spacer(Modifier.width(Spacing.sm))
                    Text(item, fontSize = TypeScale.bodySize, lineHeight = TypeScale.bodyLine, color = Content.primary)
                }
            }
        }
    }
    /**
     * Unlike the other row labels, it sets no vertical padding, so its height is that of one text
     * line.
     */
    internal val openDiagnosticsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Открыть диагностику",
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold,
            color = Content.primary
        )
    }
    internal val prayerTitlePlaceholder: @Composable () -> Unit = {
        Text("Например: Молитва перед работой")
    }
    internal val prayerTextPlaceholder: @Composable () -> Unit = {
        Text("Введите текст молитвы")
    }
    /**
     * Uses the same style as restartPauseLabel, so its color also comes from the container.
     */
    internal val saveAndSelectLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Сохранить и выбрать",
            modifier = Modifier.padding(vertical = 8.dp),
            fontSize = TypeScale.bodySize,
            fontWeight = FontWeight.Bold
        )
    }
}
