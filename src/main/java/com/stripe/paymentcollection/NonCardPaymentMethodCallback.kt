package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.paymentcollection.PaymentCollectionCoordinator.PaymentCollectionContext
import com.stripe.stripeterminal.external.models.PaymentMethodType

/**
 * Callback for non-card payment method completion.
 *
 * [context] is needed to be able to get back to the card payment method collection step.
 */
internal class NonCardPaymentMethodCallback(
    private val coordinator: PaymentCollectionCoordinator,
    private val context: PaymentCollectionContext
) : (Disposition<PaymentMethodType>) -> Unit {
    override fun invoke(it: Disposition<PaymentMethodType>) {
        // A cancel here does not end collection. It returns to card collection through the state
        // machine, which is why context is held.
        when (it) {
            is Disposition.Completed -> coordinator.setSelectedNonCardPaymentMethod(it.result)
            is Disposition.Canceled -> context.paymentCollectionStateMachine.returnToCardPaymentMethodCollection()
        }
    }
}
