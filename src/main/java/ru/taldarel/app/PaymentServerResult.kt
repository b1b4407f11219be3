package ru.taldarel.app

/** What the server said of a request: found with its status, not known to it, or no answer. */
sealed interface PaymentServerResult {
    data class Found(val request: PaymentRequestStatus) : PaymentServerResult
    data object NotFound : PaymentServerResult
    data object Failure : PaymentServerResult
}
