package ru.taldarel.app

/** Лимит выбора приложений на бесплатном тарифе. */
const val FREE_APP_LIMIT = 2

/** Границы ручного ввода «своё количество раз в день». */
const val CUSTOM_DAILY_MIN = 3

const val CUSTOM_DAILY_MAX = 20

/** Значение «своё» по умолчанию. */
const val CUSTOM_DAILY_DEFAULT = 5

/** Варианты длительности паузы в секундах; бесплатно доступна только 60 (см. durationIsFree). */
val durationOptionsSeconds: List<Int> = listOf(30, 60, 90, 120, 180, 300)

private fun donationAmountsText(): String = "$PRO_PRICE_MONTH_RUB ₽ на месяц или $PRO_PRICE_YEAR_RUB ₽ на год"

fun lockedFeatureText(): String =
    "Эта возможность откроется после пожертвования храму: ${donationAmountsText()}. Деньги сами не списываются."

fun lockedAppLimitText(): String =
    "В бесплатной версии можно выбрать два приложения. Остальные откроются после пожертвования храму: ${donationAmountsText()}."

/**
 * Only these two mode ids are free; any other id, including an unknown one, counts as locked.
 */
fun focusModeIsFree(modeId: String): Boolean = modeId == "daily_pause" || modeId == "first_open"

/**
 * Оставляет не больше [FREE_APP_LIMIT] приложений, выбирая первые по id (String.sorted),
 * чтобы результат не зависел от порядка элементов.
 */
fun trimToFreeApps(ids: Set<String>): Set<String> {
    // A set within the limit is returned as is, without sorting.
    if (ids.size <= FREE_APP_LIMIT) return ids
    // Lexicographic sort makes the choice independent of set order: {"c","a","b"} keeps {"a","b"}.
    return ids.sorted().take(FREE_APP_LIMIT).toSet()
}

/** Можно ли добавить ещё одно приложение в список при текущем статусе Pro. */
fun canSelectAnotherApp(isPro: Boolean, selectedCount: Int): Boolean =
    isPro || selectedCount < FREE_APP_LIMIT

/** Доступна ли длительность на бесплатном тарифе. */
fun durationIsFree(seconds: Int): Boolean = seconds == 60

/**
 * Возвращает новое значение «своё количество раз в день», зажатое в
 * [CUSTOM_DAILY_MIN]..[CUSTOM_DAILY_MAX].
 */
fun clampCustomDailyLimit(v: Int): Int = v.coerceIn(CUSTOM_DAILY_MIN, CUSTOM_DAILY_MAX)

/**
 * Если выбранной молитвы больше нет в [knownTitles] — возвращает fallback
 * (первую из списка или null), иначе null.
 *
 * Выбранная пользовательская молитва с непустым текстом считается известной.
 */
fun prayerAfterListChange(
    selectedTitle: String,
    customTitle: String,
    customText: String,
    knownTitles: List<String>
): String? {
    if (selectedTitle in knownTitles) return null
    // A custom prayer counts as present only while its text is non-blank and its title matches the
    // selection.
    if (customText.isNotBlank() && customTitle == selectedTitle) return null
    // With empty knownTitles this also returns null, the same result as keeping the selection.
    return knownTitles.firstOrNull()
}
