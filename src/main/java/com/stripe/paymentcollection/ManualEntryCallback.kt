/*
 * Forwards the outcome of manual card number entry: the entered result feeds the shared context's
 * state machine, while a cancel goes to the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.hardware.paymentcollection.ManualEntryResult
import com.stripe.paymentcollection.PaymentCollectionCoordinator.PaymentCollectionContext

/**
 * Callback for card number manual entry completion.
 */
internal class ManualEntryCallback(
    private val context: PaymentCollectionContext,
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<ManualEntryResult>) -> Unit {
    override fun invoke(it: Disposition<ManualEntryResult>) {
        // The ManualEntryResult is passed on without any checks in this callback.
        when (it) {
            is Disposition.Completed -> context.paymentCollectionStateMachine.setManualEntryResult(it.result)
            is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
        }
    }
}
