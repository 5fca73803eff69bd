/*
 * Reacts to the main payment method collection step, deciding from the result's type whether to
 * show non-card payment methods.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.DisplayNonCardPaymentMethodsResult
import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.hardware.paymentcollection.PaymentMethodCollectionResult

/**
 * Callback for primary PaymentMethodCollection step.
 */
internal class PaymentMethodCollectionCallback(
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<PaymentMethodCollectionResult>) -> Unit {
    /**
     * Other completed result types do nothing here, and a cancel ends collection as a
     * customer-initiated cancel.
     */
    override fun invoke(it: Disposition<PaymentMethodCollectionResult>) = when (it) {
        is Disposition.Completed -> when (it.result) {
            is DisplayNonCardPaymentMethodsResult -> coordinator.displayNonCardPaymentMethods()
            else -> Unit
        }
        is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
    }
}
