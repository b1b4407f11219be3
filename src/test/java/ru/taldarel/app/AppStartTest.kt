package ru.taldarel.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.taldarel.app.ui.theme.typography

/** The start: MainActivity as Android launches it. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun newUserSeesOnboardingFirst() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.onNodeWithText("Знакомство · шаг 1 из 6").assertIsDisplayed()
            rule.onNodeWithText("Минута молитвы").assertIsDisplayed()
            // What a Text leaves unset, such as letter spacing, comes from the theme's typography
            // (Type.kt).
            val layouts = mutableListOf<TextLayoutResult>()
            rule.onNodeWithText("Перед YouTube", substring = true)
                .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            assertEquals(typography.bodyLarge.letterSpacing, layouts.single().layoutInput.style.letterSpacing)
            scenario.onActivity { activity ->
                val decor = activity.window.decorView
                val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(bitmap))
                File("target").mkdirs()
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot: target/start.png")
            println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE)
                .lines().filter { "Text = " in it }.joinToString("\n") { it.trim() })
        }
    }

    @Test
    fun onboardingDoneOpensHome() {
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("minuta_molitvy_stats", Context.MODE_PRIVATE)
            .edit().putBoolean(PREF_ONBOARDING_DONE, true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Пауза выключена").assertIsDisplayed()
            rule.onNodeWithText("Главная").assertIsDisplayed()
            rule.onNodeWithText("Настройки").assertIsDisplayed()
        }
    }
}
