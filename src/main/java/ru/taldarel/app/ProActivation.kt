/*
 * Keeps the paid Pro state in SharedPreferences and moves it through payment requests and expiry.
 * applyApprovedRequest turns an approved request into a new expiry, sets the Pro flag and restores
 * settings saved at the last expiry, all in one synchronously committed edit.
 * handleProExpiryTransition goes the other way once the expiry has passed: it backs up current
 * selections and clears the flag. The remaining functions record request outcomes and test time
 * windows against the stored expiry.
 */
package ru.taldarel.app

import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Terms have a fixed length: a month is always 30 days and a year 365, whatever the calendar.
 */
const val PRO_MONTH_MILLIS = 30L * 24L * 60L * 60L * 1000L

const val PRO_YEAR_MILLIS = 365L * 24L * 60L * 60L * 1000L

const val PRO_RENEWAL_WINDOW_MILLIS = 7L * 24L * 60L * 60L * 1000L

const val PRO_EXPIRY_WARNING_MILLIS = 3L * 24L * 60L * 60L * 1000L

/**
 * Id of the last request turned into Pro time; a request with this id is never applied twice.
 */
const val PREF_LAST_APPLIED_REQUEST = "last_applied_payment_request_id"

const val PREF_LAST_REJECTED_REQUEST = "last_rejected_payment_request_id"

const val PREF_LOST_REQUEST = "lost_payment_request_id"

const val PREF_PENDING_REQUEST = "pending_payment_request_id"

const val PREF_DONATION_THANKS_PENDING = "donation_thanks_pending"

const val PREF_PRO_EXPIRY_NOTIFIED_FOR = "pro_expiry_notified_for"

const val PREF_PRO_BACKUP_PRESENT = "pro_settings_backup_present"

private const val PREF_BACKUP_DURATION = "pro_backup_selected_duration_seconds"

private const val PREF_BACKUP_PRAYER_TITLE = "pro_backup_selected_prayer_title"

private const val PREF_BACKUP_PRAYER_TEXT = "pro_backup_selected_prayer_text"

private const val PREF_BACKUP_APP_IDS = "pro_backup_selected_app_ids"

private const val PREF_BACKUP_FOCUS_MODE = "pro_backup_selected_focus_mode_id"

internal fun proExpiryForApprovedRequest(
    lastAppliedId: String?,
    id: String,
    plan: String,
    now: Long,
    currentExpiresAt: Long = 0L,
    currentlyPro: Boolean = false
): Long? {
    if (id == lastAppliedId) return null
    val duration = when (plan) {
        "month" -> PRO_MONTH_MILLIS
        "year" -> PRO_YEAR_MILLIS
        else -> return null
    }
    // A repeated id or unknown plan yields null. Renewing while active extends from the current
    // expiry: with 5 days left, a month plan ends 35 days from now; otherwise the term starts now.
    val base = if (currentlyPro && currentExpiresAt > now) currentExpiresAt else now
    return base + duration
}

/**
 * Day and month only, two digits each, in the device locale.
 */
internal fun formatDayMonth(millis: Long): String =
    SimpleDateFormat("dd.MM", Locale.getDefault()).format(Date(millis))

fun applyApprovedRequest(
    prefs: SharedPreferences,
    id: String,
    plan: String,
    now: Long = System.currentTimeMillis()
): Boolean {
    // Returns false without writing anything when the request was already applied or its plan is
    // unknown.
    val expiresAt = proExpiryForApprovedRequest(
        prefs.getString(PREF_LAST_APPLIED_REQUEST, null),
        id,
        plan,
        now,
        currentExpiresAt = prefs.getLong("pro_expires_at", 0L),
        currentlyPro = prefs.getBoolean("is_pro_user", false)
    ) ?: return false
    val editor = prefs.edit()
        .putBoolean("is_pro_user", true)
        .putLong("pro_expires_at", expiresAt)
        .putString("pro_plan", plan)
        .putString(PREF_LAST_APPLIED_REQUEST, id)
        .remove(PREF_PENDING_REQUEST)
        // Новый оплаченный срок — флаг «предупреждение об истечении показано» сбрасывается,
        // иначе следующий истекающий срок не вызовет уведомление.
        .remove(PREF_PRO_EXPIRY_NOTIFIED_FOR)
    // Restoring into the same editor puts the flag, expiry and restored settings into one commit,
    // whose result is returned.
    restoreProSettingsBackup(prefs, editor)
    return editor.commit()
}

fun handleProExpiryTransition(prefs: SharedPreferences): Boolean {
    if (!prefs.getBoolean("is_pro_user", false)) return false
    if (proStillActive(prefs)) return false

    val editor = prefs.edit()
    // A backup is written only if none exists, so a later call keeps the values saved at the first
    // expiry.
    if (!prefs.getBoolean(PREF_PRO_BACKUP_PRESENT, false)) {
        val apps = prefs.getStringSet("selected_app_ids", emptySet())?.toSet() ?: emptySet()
        editor
            .putInt(PREF_BACKUP_DURATION, prefs.getInt("selected_duration_seconds", 60))
            .putString(PREF_BACKUP_PRAYER_TITLE, prefs.getString("selected_prayer_title", null))
            .putString(PREF_BACKUP_PRAYER_TEXT, prefs.getString("selected_prayer_text", null))
            .putStringSet(PREF_BACKUP_APP_IDS, apps)
            .putString(PREF_BACKUP_FOCUS_MODE, prefs.getString("selected_focus_mode_id", "daily_pause"))
            .putBoolean(PREF_PRO_BACKUP_PRESENT, true)
    }
    // Returns true only when this call moved the user from Pro to not Pro.
    editor.putBoolean("is_pro_user", false).commit()
    return true
}

/**
 * Runs only when the backup marker is set; title and text come back only if saved non-null, and
 * removing every backup key afterward lets the next expiry take a fresh backup.
 */
private fun restoreProSettingsBackup(prefs: SharedPreferences, editor: SharedPreferences.Editor) {
    if (!prefs.getBoolean(PREF_PRO_BACKUP_PRESENT, false)) return
    editor.putInt("selected_duration_seconds", prefs.getInt(PREF_BACKUP_DURATION, 60))
    prefs.getString(PREF_BACKUP_PRAYER_TITLE, null)?.let { editor.putString("selected_prayer_title", it) }
    prefs.getString(PREF_BACKUP_PRAYER_TEXT, null)?.let { editor.putString("selected_prayer_text", it) }
    val apps = prefs.getStringSet(PREF_BACKUP_APP_IDS, emptySet())?.toSet() ?: emptySet()
    // The saved app selection is restored only with more than two entries; otherwise the current
    // selection stays.
    if (apps.size > 2) editor.putStringSet("selected_app_ids", apps)
    editor.putString("selected_focus_mode_id", prefs.getString(PREF_BACKUP_FOCUS_MODE, "daily_pause"))
    editor
        .remove(PREF_BACKUP_DURATION)
        .remove(PREF_BACKUP_PRAYER_TITLE)
        .remove(PREF_BACKUP_PRAYER_TEXT)
        .remove(PREF_BACKUP_APP_IDS)
        .remove(PREF_BACKUP_FOCUS_MODE)
        .remove(PREF_PRO_BACKUP_PRESENT)
}

/**
 * Both record the request id and drop the pending id, writing asynchronously with apply.
 */
fun markRequestRejected(prefs: SharedPreferences, id: String) {
    prefs.edit()
        .remove(PREF_PENDING_REQUEST)
        .putString(PREF_LAST_REJECTED_REQUEST, id)
        .apply()
}

fun markRequestLost(prefs: SharedPreferences, id: String) {
    prefs.edit()
        .putString(PREF_LOST_REQUEST, id)
        .remove(PREF_PENDING_REQUEST)
        .apply()
}

/**
 * Both windows exclude expiries already passed. Example: an expiry 2 days ahead is inside both; 5
 * days ahead is inside only the 7-day renewal window.
 */
fun proExpiryWarningDue(expiresAt: Long, now: Long): Boolean =
    expiresAt > now && expiresAt - now <= PRO_EXPIRY_WARNING_MILLIS

fun proRenewalWindowOpen(expiresAt: Long, now: Long): Boolean =
    expiresAt > now && expiresAt - now <= PRO_RENEWAL_WINDOW_MILLIS

/** The paid term is still running: its expiry lies in the future. */
fun proStillActive(prefs: SharedPreferences): Boolean =
    prefs.getLong("pro_expires_at", 0L) > System.currentTimeMillis()
