package ru.taldarel.app

/** A verse with its reference, e.g. «Мф. 11:28». */
data class BibleVerse(val text: String, val reference: String)
