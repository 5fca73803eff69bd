/*
 * Forwards the outcome of an application selection prompt to either the shared context's state
 * machine or the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.paymentcollection.PaymentCollectionCoordinator.PaymentCollectionContext

/**
 * Callback for application selection completion.
 */
internal class ApplicationIndexCallback(
    private val context: PaymentCollectionContext,
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<Int>) -> Unit {
    override fun invoke(it: Disposition<Int>) {
        // A completed index goes straight to the state machine, and a cancel goes through the
        // coordinator instead.
        when (it) {
            is Disposition.Completed -> context.paymentCollectionStateMachine.setSelectedApplicationIndex(it.result)
            is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
        }
    }
}
