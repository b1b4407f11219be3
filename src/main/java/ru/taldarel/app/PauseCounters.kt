package ru.taldarel.app

import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * date is "yyyy-MM-dd"; today counts pauses on that date, total counts all pauses.
 */
data class PauseCounters(val date: String, val today: Int, val total: Int)

/**
 * A changed date resets today to 0 before adding 1, while total always grows. Example: date
 * differs, today 5, total 40 gives today 1, total 41.
 */
fun nextPauseCounters(savedDate: String?, savedToday: Int, savedTotal: Int, today: String): PauseCounters {
    val resetToday = if (savedDate == today) savedToday else 0
    return PauseCounters(today, resetToday + 1, savedTotal + 1)
}

// Одна точка истины для «сегодня»: и счётчик пауз, и дневной стрик.
// Локальная зона устройства — «сегодня» = день человека, не UTC.
fun todayDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

fun readPauseCounters(prefs: SharedPreferences, today: String = todayDateString()): PauseCounters {
    val savedDate = prefs.getString("today_date", "").orEmpty()
    // A missing date reads as "", never equal to today, so an old day's count shows 0 without a
    // write.
    val todayPauses = if (savedDate == today) prefs.getInt("today_pauses", 0) else 0
    return PauseCounters(today, todayPauses, prefs.getInt("total_pauses", 0))
}

fun recordCompletedPause(prefs: SharedPreferences): PauseCounters {
    // Computed once so the counters and the streak record the same day, even across midnight.
    val today = todayDateString()
    val counters = nextPauseCounters(
        savedDate = prefs.getString("today_date", ""),
        savedToday = prefs.getInt("today_pauses", 0),
        savedTotal = prefs.getInt("total_pauses", 0),
        today = today
    )
    prefs.edit()
        .putString("today_date", counters.date)
        .putInt("today_pauses", counters.today)
        .putInt("total_pauses", counters.total)
        .apply()
    // Каждая завершённая пауза засчитывается в стрик.
    updateStreakForCompletedPause(prefs, today)
    return counters
}

/**
 * A pause on the day after the last one adds a day to the streak; a gap starts it again at 1; a
 * second pause on the same day changes nothing.
 */
fun updateStreakForCompletedPause(prefs: SharedPreferences, today: String) {
    val lastDay = prefs.getString("streak_last_date", null)
    if (lastDay == today) return
    val count = if (lastDay != null && lastDay == dayBefore(today)) prefs.getInt("streak_count", 0) + 1 else 1
    prefs.edit().putInt("streak_count", count).putString("streak_last_date", today).apply()
}

/** The streak still counts while its last day is today or yesterday; after that it is 0. */
fun currentStreakValue(prefs: SharedPreferences): Int {
    val lastDay = prefs.getString("streak_last_date", null) ?: return 0
    val today = todayDateString()
    return if (lastDay == today || lastDay == dayBefore(today)) prefs.getInt("streak_count", 0) else 0
}

private fun dayBefore(day: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val calendar = Calendar.getInstance().apply {
        time = format.parse(day) ?: Date()
        add(Calendar.DAY_OF_YEAR, -1)
    }
    return format.format(calendar.time)
}
