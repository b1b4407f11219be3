/*
 * Builds the Material 3 Typography by overriding seven text roles with size and line-height pairs
 * from TypeScale, all in the sans-serif UI family. Roles not named here keep the library defaults.
 */
package ru.taldarel.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Role names and scale names do not match one to one. titleMedium takes the bodyLarge pair (18 on
 * 26 sp), bodyMedium takes the label pair (15 on 21 sp), and labelLarge, the button text role,
 * takes 17 on 22 sp.
 */
val typography = Typography(
    headlineMedium = TextStyle(
        fontSize = TypeScale.titleSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.titleLine
    ),
    titleLarge = TextStyle(
        fontSize = TypeScale.headingSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.headingLine
    ),
    titleMedium = TextStyle(
        fontSize = TypeScale.bodyLargeSize,
        fontWeight = FontWeight.Medium,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.bodyLargeLine
    ),
    bodyLarge = TextStyle(
        fontSize = TypeScale.bodySize,
        fontWeight = FontWeight.Normal,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.bodyLine
    ),
    bodyMedium = TextStyle(
        fontSize = TypeScale.labelSize,
        fontWeight = FontWeight.Normal,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.labelLine
    ),
    bodySmall = TextStyle(
        fontSize = TypeScale.captionSize,
        fontWeight = FontWeight.Normal,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.captionLine
    ),
    labelLarge = TextStyle(
        fontSize = TypeScale.buttonSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = TypeScale.uiFamily,
        lineHeight = TypeScale.buttonLine
    )
)
