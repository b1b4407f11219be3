package ru.taldarel.app

/** Стих: глава, номер и текст. */
data class ScriptureVerse(val chapter: Int, val verse: Int, val text: String)
