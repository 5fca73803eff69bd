/*
 * Stand-in for Stripe Terminal SDK internals (not in its public artifact): how a reader prompt
 * ended, with the prompt's results. Only what the app's payment collection callbacks use.
 */
package com.stripe.hardware.paymentcollection

/** How a reader prompt ended: completed with a result, or canceled for a reason. */
sealed class Disposition<out T> {
    class Completed<out T>(val result: T) : Disposition<T>()

    class Canceled(val reason: Reason) : Disposition<Nothing>() {
        enum class Reason { RESET, CUSTOMER, TIMEOUT }
    }
}

class ManualEntryResult

class TippingSelectionResult

open class PaymentMethodCollectionResult

class DisplayNonCardPaymentMethodsResult : PaymentMethodCollectionResult()
