package ru.taldarel.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Base address of the donation-request server; TaldaRelApp sets it from R.string.payment_server_url. */
@Volatile internal var paymentServerUrl: String = ""

private const val PAYMENT_TIMEOUT_MS = 10_000

private fun openPaymentConnection(path: String): HttpURLConnection =
    (URL("$paymentServerUrl$path").openConnection() as HttpURLConnection).apply {
        connectTimeout = PAYMENT_TIMEOUT_MS
        readTimeout = PAYMENT_TIMEOUT_MS
    }

/** Sends a new request (id and plan); true when the server took it. */
internal suspend fun sendPaymentRequest(id: String, plan: String): Boolean = withContext(Dispatchers.IO) {
    try {
        val connection = openPaymentConnection("/requests")
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            val body = JSONObject().put("id", id).put("plan", plan).toString()
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    } catch (_: Exception) {
        false
    }
}

/** Asks the server for a request's status: 200 is Found, 404 NotFound, anything else Failure. */
internal suspend fun fetchPaymentRequestStatus(id: String): PaymentServerResult = withContext(Dispatchers.IO) {
    try {
        val connection = openPaymentConnection("/requests/$id")
        try {
            when (connection.responseCode) {
                200 -> {
                    val json = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
                    PaymentServerResult.Found(
                        PaymentRequestStatus(json.getString("id"), json.getString("plan"), json.getString("status"))
                    )
                }
                404 -> PaymentServerResult.NotFound
                else -> PaymentServerResult.Failure
            }
        } finally {
            connection.disconnect()
        }
    } catch (_: Exception) {
        PaymentServerResult.Failure
    }
}

/**
 * Applies an approved request; when it applied, every given state is read again from prefs and the
 * thanks are marked to show once.
 */
internal fun applyApprovedPayment(
    prefs: SharedPreferences,
    donationThanksPending: MutableState<Boolean>,
    selectedDurationSeconds: MutableState<Int>,
    selectedPrayerTitle: MutableState<String>,
    selectedPrayerText: MutableState<String>,
    selectedAppIds: MutableState<Set<String>>,
    selectedFocusModeId: MutableState<String>,
    isProUser: MutableState<Boolean>,
    proExpiresAt: MutableState<Long>,
    pendingId: String,
    planId: String,
) {
    if (!applyApprovedRequest(prefs, pendingId, planId)) return
    prefs.edit().putBoolean(PREF_DONATION_THANKS_PENDING, true).apply()
    donationThanksPending.value = true
    selectedDurationSeconds.value = prefs.getInt("selected_duration_seconds", 60)
    prefs.getString("selected_prayer_title", null)?.let { selectedPrayerTitle.value = it }
    prefs.getString("selected_prayer_text", null)?.let { selectedPrayerText.value = it }
    selectedAppIds.value = prefs.getStringSet("selected_app_ids", emptySet())?.toSet() ?: emptySet()
    selectedFocusModeId.value = prefs.getString("selected_focus_mode_id", "daily_pause") ?: "daily_pause"
    isProUser.value = prefs.getBoolean("is_pro_user", false)
    proExpiresAt.value = prefs.getLong("pro_expires_at", 0L)
}
