/*
 * Supplies one fixed sample of the pause screen for onboarding: an icon, a caption with an app
 * name, a prayer line and a progress bar. All of it is drawn from constants, so the preview shows
 * the pause without running a timer or reading any state.
 */
package ru.taldarel.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.taldarel.app.ui.theme.Candle
import ru.taldarel.app.ui.theme.Content
import ru.taldarel.app.ui.theme.Radii
import ru.taldarel.app.ui.theme.Sizes
import ru.taldarel.app.ui.theme.Spacing
import ru.taldarel.app.ui.theme.Surfaces
import ru.taldarel.app.ui.theme.TypeScale

internal object ComposableSingletonsOnboardingKt {
    /**
     * The inner Column fills the width and centers every child horizontally, so the alignment of
     * the receiving ColumnScope does not affect the sample.
     */
    internal val pauseSample: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppIcon(
                R.drawable.ic_nav_prayer,
                Candle.gold,
                Modifier.size(Sizes.iconTile)
            )
            Spacer(Modifier.height(Spacing.sm))
            Text("Перед YouTube", color = Content.secondary, fontSize = TypeScale.labelSize, lineHeight = TypeScale.labelLine)
            Spacer(Modifier.height(Spacing.sm))
            // The prayer uses its own font family, size and line height from TypeScale. It is
            // centered so that wrapped lines stay balanced.
            Text(
                "Господи Иисусе Христе, Сыне Божий, помилуй мя грешного.", color = Content.primary,
                fontSize = TypeScale.prayerSize,
                fontFamily = TypeScale.prayerFamily,
                textAlign = TextAlign.Center,
                lineHeight = TypeScale.prayerLine
            )
            // A larger gap precedes the bar. The track is 70% of the column width and 4.dp tall,
            // clipped to a pill shape. The fill takes 65% of the track, so it spans about 45.5% of
            // the column (0.7 × 0.65).
            Spacer(Modifier.height(Spacing.md))
            // Static progress bar filled to 65%.
            Box(
                Modifier
                    .fillMaxWidth(0.7f)
                    .height(4.dp)
                    .clip(RoundedCornerShape(Radii.pill))
                    .background(Surfaces.raised),
                contentAlignment = Alignment.TopStart
            ) { Box(Modifier.fillMaxWidth(0.65f).fillMaxHeight().background(Candle.gold)) }
        }
    }
}
