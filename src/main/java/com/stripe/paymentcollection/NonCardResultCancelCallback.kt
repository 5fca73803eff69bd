/*
 * Ends collection when the display of a non-card payment method result is canceled, first
 * resolving the pending non-card result and then cancelling through the coordinator.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.emv.TransactionResult
import com.stripe.hardware.paymentcollection.Disposition
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException

/**
 * Callback for non-card payment method result display cancelation.
 */
internal class NonCardResultCancelCallback(
    private val coordinator: PaymentCollectionCoordinator
) : (Disposition<Unit>) -> Unit {
    override fun invoke(it: Disposition<Unit>) {
        // Only a cancel is expected here, and any other disposition throws UNEXPECTED_SDK_ERROR.
        when (it) {
            is Disposition.Canceled -> {
                // The result is completed as CANCELED with a null second argument. If the context
                // or the pending result is null, this step is skipped and the cancel still
                // happens.
                coordinator.paymentCollectionContext?.nonCardPaymentMethodResult?.complete(
                    TransactionResult(
                        TransactionResult.Result.CANCELED,
                        null
                    )
                )
                coordinator.cancelPaymentMethodCollectionViaCustomer()
            }
            else -> throw TerminalException(
                TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                "Unexpected event for NonCardPaymentMethodActionRequired state."
            )
        }
    }
}
