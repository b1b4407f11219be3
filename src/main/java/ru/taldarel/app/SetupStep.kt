package ru.taldarel.app

/** Шаг настройки: заголовок, подсказка, готовность и действие. */
data class SetupStep(
    val title: String,
    val hint: String,
    val done: Boolean,
    val actionText: String,
    val onAction: () -> Unit,
)
