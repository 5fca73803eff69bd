/*
 * Reacts only to a cancel, which ends payment method collection through the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition

/**
 * Cancel-only [coordinator] callback
 */
internal class CancelOnlyCallback(
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<Unit>) -> Unit {
    override fun invoke(it: Disposition<Unit>) {
        // A completed Unit disposition carries nothing, so only Canceled triggers work.
        when (it) {
            is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
            else -> Unit
        }
    }
}
