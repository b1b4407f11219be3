/*
 * Checks one pending payment request with the server and applies its outcome to preferences and
 * Compose state. Approved requests go to applyApprovedPayment with the server's id and plan.
 * Rejected ones are marked by markRequestRejected. Other statuses, and results other than Found,
 * change nothing.
 */
package ru.taldarel.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal suspend fun checkPendingPayment(
    pendingId: String,
    prefs: SharedPreferences,
    donationThanksPending: MutableState<Boolean>,
    selectedDurationSeconds: MutableState<Int>,
    selectedPrayerTitle: MutableState<String>,
    selectedPrayerText: MutableState<String>,
    selectedAppIds: MutableState<Set<String>>,
    selectedFocusModeId: MutableState<String>,
    isProUser: MutableState<Boolean>,
    proExpiresAt: MutableState<Long>,
    lastPendingCheckAt: MutableState<Long>,
    pendingCheckInFlight: MutableState<Boolean>,
) {
    try {
        val status = fetchPaymentRequestStatus(pendingId)
        if (status is PaymentServerResult.Found) {
            when (status.request.status) {
                "approved" -> applyApprovedPayment(
                    prefs = prefs,
                    donationThanksPending = donationThanksPending,
                    selectedDurationSeconds = selectedDurationSeconds,
                    selectedPrayerTitle = selectedPrayerTitle,
                    selectedPrayerText = selectedPrayerText,
                    selectedAppIds = selectedAppIds,
                    selectedFocusModeId = selectedFocusModeId,
                    isProUser = isProUser,
                    proExpiresAt = proExpiresAt,
                    pendingId = status.request.id,
                    planId = status.request.plan,
                )
                "rejected" -> {
                    // Uses the caller's pendingId, whereas the approved branch passes the id the
                    // server returned.
                    markRequestRejected(prefs, pendingId)
                }
            }
        }
    } finally {
        // This sits in finally, so even when fetching or applying throws, the check time is
        // recorded and the in-flight flag cleared, while the exception still propagates.
        lastPendingCheckAt.value = System.currentTimeMillis()
        pendingCheckInFlight.value = false
    }
}
