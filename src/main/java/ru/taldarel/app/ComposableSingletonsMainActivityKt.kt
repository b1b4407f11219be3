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

/**
 * The compiler already makes each block below a composable lambda. Wrapping it again in the
 * runtime's composableLambdaInstance would make the outer one check the inner one's arity (it
 * reports 2) before calling it, which fails for blocks with a receiver, so the block is kept as it
 * is; key and tracked stay only to name each entry.
 */
@Suppress("UNUSED_PARAMETER")
internal fun composableLambdaInstance(key: Int, tracked: Boolean, block: Any): Any = block

/**
 * Gives a shared lambda the composable function type its slot expects. An `as` cast to a function
 * type with a receiver would also check the arity and fail; this one only checks the interface.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asComposable(): T = this as T

// Composable lambdas without captured state, created once and shared by the screens.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsMainActivityKt {
    /**
     * Every entry here captures no state, so tracked = false and one shared instance serves all
     * callers. Each key must stay distinct within this object, because the runtime uses it to tell
     * the groups apart. The cast is unchecked and only restores the function type the call sites
     * expect.
     */
    internal val `lambda$-97475434`: @Composable () -> Unit = composableLambdaInstance(
        key = -97475434,
        tracked = false,
        block = @Composable { Text("Что почувствовали за эту минуту? (можно не писать)") }
    ) as @Composable () -> Unit
    /**
     * RowScope is unused; the receiver exists only so this fits a button's content slot.
     */
    internal val `lambda$-1750444328`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1750444328,
        tracked = false,
        block = @Composable { _: RowScope -> Text(
            text = "Вернуться",
            modifier = Modifier.padding(vertical = 7.dp),
            color = Content.primary,
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold
        ) }
    ).asComposable<@Composable RowScope.() -> Unit>()
    internal val `lambda$-1294244968`: @Composable () -> Unit = composableLambdaInstance(
        key = -1294244968,
        tracked = false,
        block = @Composable { AppIcon(
            R.drawable.ic_search,
            Content.secondary,
            Modifier.size(Sizes.icon)
        ) }
    ) as @Composable () -> Unit
    internal val `lambda$508591725`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 508591725,
        tracked = false,
        block = @Composable { _: ColumnScope ->
            Text("Быстрый список", fontSize = TypeScale.headingSize, fontWeight = FontWeight.Bold, color = Content.primary)
            // Fixed 8dp gap between heading and note, the same as in the "not found" panel below.
            Spacer(Modifier.height(8.dp))
            Text("Пока показываем подготовленные приложения.", fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine, color = Content.secondary)
        }
    ).asComposable<@Composable ColumnScope.() -> Unit>()
    /**
     * The indicator is centred in a full-width box whose Spacing.lg vertical padding gives the
     * list row its height while loading.
     */
    internal val `lambda$371271531`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        key = 371271531,
        tracked = false,
        block = @Composable { _: LazyItemScope -> Box(Modifier.fillMaxWidth().padding(vertical = Spacing.lg), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Candle.gold)
        } }
    ).asComposable<@Composable LazyItemScope.() -> Unit>()
    /**
     * Body of the empty-search panel. Only the entry below uses it.
     */
    internal val `lambda$439690266`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 439690266,
        tracked = false,
        block = @Composable { _: ColumnScope ->
            Text("Ничего не найдено", fontSize = TypeScale.headingSize, fontWeight = FontWeight.Bold, color = Content.primary)
            Spacer(Modifier.height(8.dp))
            Text("Попробуйте другое название приложения.", fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine, color = Content.secondary)
        }
    ).asComposable<@Composable ColumnScope.() -> Unit>()
    /**
     * This reads `lambda$439690266`, declared above. Object properties initialise in declaration
     * order, so moving this entry above that one would pass null as the panel content.
     */
    internal val `lambda$1627418402`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        key = 1627418402,
        tracked = false,
        block = @Composable { _: LazyItemScope -> GlassPanel(Modifier.fillMaxWidth(), false, content = `lambda$439690266`) }
    ).asComposable<@Composable LazyItemScope.() -> Unit>()
    /**
     * The column draws nothing visible; its two spacers add 8 + 18 = 26dp of blank space at that
     * list position.
     */
    internal val `lambda$-861467633`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        key = -861467633,
        tracked = false,
        block = @Composable { _: LazyItemScope -> Column {
            Spacer(Modifier.height(8.dp))
            Spacer(Modifier.height(18.dp))
        } }
    ).asComposable<@Composable LazyItemScope.() -> Unit>()
    internal val `lambda$-714784457`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -714784457,
        tracked = false,
        block = @Composable { _: RowScope -> Text(
            text = "Перезапустить паузу",
            modifier = Modifier.padding(vertical = 8.dp),
            fontSize = TypeScale.bodySize,
            fontWeight = FontWeight.Bold
        ) }
    ).asComposable<@Composable RowScope.() -> Unit>()
    internal val `lambda$-597507322`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -597507322,
        tracked = false,
        block = @Composable { _: RowScope -> Text(
            text = "Отправить заявку заново",
            modifier = Modifier.padding(vertical = 7.dp),
            color = Content.primary,
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold
        ) }
    ).asComposable<@Composable RowScope.() -> Unit>()
    internal val `lambda$982469257`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 982469257,
        tracked = false,
        block = @Composable { _: ColumnScope -> Column(
            modifier = Modifier.padding(Spacing.md, Spacing.sm)
        ) {
            // The list is rebuilt on every composition of this block. With five items it gives
            // five rows, each at least Sizes.touchMin tall.
            listOf(
                "Любое число приложений, не только два",
                "Своя молитва",
                "Другая длительность паузы: от 30 секунд до 5 минут",
                "Пауза «Каждый раз» и «Несколько раз в день»",
                "Остальной Новый Завет, Псалтирь и Притчи"
            ).forEach { item ->
                Row(Modifier.fillMaxWidth().heightIn(min = Sizes.touchMin), verticalAlignment = Alignment.CenterVertically) {
                    // Each row has the icon, a Spacing.sm gap, then the text, so wrapped lines
                    // stay clear of the icon.
                    AppIcon(R.drawable.ic_circle_check, Candle.gold, Modifier.size(Sizes.icon))
                    Spacer(Modifier.width(Spacing.sm))
                    Text(item, fontSize = TypeScale.bodySize, lineHeight = TypeScale.bodyLine, color = Content.primary)
                }
            }
        } }
    ).asComposable<@Composable ColumnScope.() -> Unit>()
    internal val `lambda$-1322323714`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -1322323714,
        tracked = false,
        block = @Composable { _: RowScope -> Text(
            text = "Открыть диагностику",
            fontSize = TypeScale.labelSize,
            fontWeight = FontWeight.SemiBold,
            color = Content.primary
        ) }
    ).asComposable<@Composable RowScope.() -> Unit>()
    /**
     * Placeholder for the title field; it is not a default value.
     */
    internal val `lambda$1580331687`: @Composable () -> Unit = composableLambdaInstance(
        key = 1580331687,
        tracked = false,
        block = @Composable { Text("Например: Молитва перед работой") }
    ) as @Composable () -> Unit
    /**
     * Placeholder for the prayer body field.
     */
    internal val `lambda$193559198`: @Composable () -> Unit = composableLambdaInstance(
        key = 193559198,
        tracked = false,
        block = @Composable { Text("Введите текст молитвы") }
    ) as @Composable () -> Unit
    internal val `lambda$53254133`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = 53254133,
        tracked = false,
        block = @Composable { _: RowScope -> Text(
            text = "Сохранить и выбрать",
            modifier = Modifier.padding(vertical = 8.dp),
            fontSize = TypeScale.bodySize,
            fontWeight = FontWeight.Bold
        ) }
    ).asComposable<@Composable RowScope.() -> Unit>()
}
