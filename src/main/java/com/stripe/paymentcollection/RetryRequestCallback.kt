/*
 * Forwards the customer's answer to a retry prompt: agreeing signals the shared context's state
 * machine, while cancelling goes to the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.paymentcollection.PaymentCollectionCoordinator.PaymentCollectionContext

/**
 * Callback for retry request completion.
 */
internal class RetryRequestCallback(
    private val context: PaymentCollectionContext,
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<Unit>) -> Unit {
    override fun invoke(it: Disposition<Unit>) {
        // The Unit result carries no data, so completion alone means the retry was requested.
        when (it) {
            is Disposition.Completed -> context.paymentCollectionStateMachine.setUserRetryRequested()
            is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
        }
    }
}
