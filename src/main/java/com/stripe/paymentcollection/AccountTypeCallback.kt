/*
 * Forwards the outcome of an account type prompt to the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.emv.AccountType
import com.stripe.hardware.paymentcollection.Disposition

/**
 * Callback for account type selection completion.
 */
internal class AccountTypeCallback(
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<AccountType>) -> Unit {
    override fun invoke(it: Disposition<AccountType>) {
        // A completed selection stores the chosen AccountType, and a cancel stops payment method
        // collection as a customer-initiated cancel.
        when (it) {
            is Disposition.Completed -> coordinator.setSelectedAccountType(it.result)
            is Disposition.Canceled -> coordinator.cancelPaymentMethodCollectionViaCustomer()
        }
    }
}
