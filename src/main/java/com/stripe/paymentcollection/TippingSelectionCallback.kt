/*
 * Forwards the outcome of the tip selection prompt, telling a reset of the tip choice apart from a
 * real cancel of collection.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.hardware.paymentcollection.TippingSelectionResult
import com.stripe.paymentcollection.PaymentCollectionCoordinator.PaymentCollectionContext

/**
 * Callback for tipping selection method completion.
 */
internal class TippingSelectionCallback(
    private val context: PaymentCollectionContext,
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<TippingSelectionResult>) -> Unit {
    override fun invoke(it: Disposition<TippingSelectionResult>) {
        when (it) {
            is Disposition.Completed -> context.paymentCollectionStateMachine.setTippingSelectionResult(it.result)
            is Disposition.Canceled -> when (it.reason) {
                // A cancel with reason RESET only resets the tip selection in the state machine
                // and does not cancel collection, while any other reason cancels through the
                // coordinator.
                Disposition.Canceled.Reason.RESET -> context.paymentCollectionStateMachine.resetTipSelection()
                else -> coordinator.cancelPaymentMethodCollectionViaCustomer()
            }
        }
    }
}
