/*
 * Forwards the customer's Dynamic Currency Conversion decision to the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.paymentcollection.Disposition

/**
 * Callback for Dynamic Currency Conversion completion.
 */
internal class DynamicCurrencyConversionCallback(
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<Boolean>) -> Unit {
    override fun invoke(it: Disposition<Boolean>) {
        // The Boolean result is passed on unchanged as the selection, and a cancel ends collection
        // as a customer-initiated cancel.
        when (it) {
            is Disposition.Completed -> coordinator.setSelectedDynamicCurrencyConversionCurrency(it.result)
            is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
        }
    }
}
