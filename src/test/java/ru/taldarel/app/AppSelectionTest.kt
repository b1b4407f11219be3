package ru.taldarel.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppSelectionTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun absent(text: String) =
        assertTrue(rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty())

    @Test
    fun choosingAppsSavesAliasesUpToTheFreeLimit() {
        installApp("com.google.android.youtube", "YouTube")
        installApp("org.telegram.messenger", "Telegram")
        installApp("com.example.notes", "Заметки")
        launchApp().use {
            rule.click("Выбрать")
            rule.shows("Быстрый список")
            rule.click("YouTube")
            rule.click("Telegram")
            absent("Instagram")
            absent("Заметки")
            assertEquals(setOf("youtube", "telegram"), prefs().getStringSet("selected_app_ids", null))

            rule.click("Все приложения телефона")
            rule.shows("Заметки")
            rule.onNode(hasSetTextAction()).performTextInput("зам")
            rule.waitForIdle()
            absent("YouTube")
            rule.click("Заметки")
            rule.shows("В бесплатной версии можно выбрать два приложения")
            assertEquals(setOf("youtube", "telegram"), prefs().getStringSet("selected_app_ids", null))

            rule.onNode(hasSetTextAction()).performTextInput("яяя")
            rule.shows("Ничего не найдено")
        }
    }
}
