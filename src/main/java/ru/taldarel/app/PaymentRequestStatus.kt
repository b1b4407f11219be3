/*
 * Holds a payment request's id, plan and status, all as plain strings.
 */
package ru.taldarel.app

data class PaymentRequestStatus(val id: String, val plan: String, val status: String)
