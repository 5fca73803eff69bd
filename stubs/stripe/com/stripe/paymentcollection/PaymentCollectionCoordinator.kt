/*
 * Stand-in for Stripe Terminal SDK internals (not in its public artifact): the coordinator of a
 * reader's payment method collection and its state machine. It records each choice it is given
 * and how collection ended; only what the app's payment collection callbacks use.
 */
package com.stripe.paymentcollection

import com.stripe.hardware.emv.AccountType
import com.stripe.hardware.emv.TransactionResult
import com.stripe.hardware.paymentcollection.ManualEntryResult
import com.stripe.hardware.paymentcollection.TippingSelectionResult
import com.stripe.stripeterminal.external.models.PaymentMethodType
import kotlinx.coroutines.CompletableDeferred

class PaymentCollectionCoordinator {
    /** The collection under way; null once it has ended. */
    var paymentCollectionContext: PaymentCollectionContext? = PaymentCollectionContext()
    var canceledByCustomer = false
        private set
    var accountType: AccountType? = null
        private set
    var dynamicCurrencyConversion: Boolean? = null
        private set
    var nonCardPaymentMethod: PaymentMethodType? = null
        private set

    fun setSelectedAccountType(accountType: AccountType) {
        this.accountType = accountType
    }

    fun setSelectedDynamicCurrencyConversionCurrency(selected: Boolean) {
        dynamicCurrencyConversion = selected
    }

    fun setSelectedNonCardPaymentMethod(paymentMethodType: PaymentMethodType) {
        nonCardPaymentMethod = paymentMethodType
    }

    /** Shows the non-card methods; the result of the one chosen is then awaited. */
    fun displayNonCardPaymentMethods() {
        paymentCollectionContext?.let {
            it.paymentCollectionStateMachine.state = PaymentCollectionStateMachine.State.NON_CARD_PAYMENT_METHODS
            it.nonCardPaymentMethodResult = CompletableDeferred()
        }
    }

    fun cancelPaymentMethodCollectionViaCustomer() {
        canceledByCustomer = true
        paymentCollectionContext = null
    }

    class PaymentCollectionContext(
        val paymentCollectionStateMachine: PaymentCollectionStateMachine = PaymentCollectionStateMachine(),
        var nonCardPaymentMethodResult: CompletableDeferred<TransactionResult>? = null,
    )
}

/** The steps of collecting a card, with what the reader's prompts returned. */
class PaymentCollectionStateMachine {
    enum class State { CARD_PAYMENT_METHOD_COLLECTION, NON_CARD_PAYMENT_METHODS, RETRY }

    var state = State.CARD_PAYMENT_METHOD_COLLECTION
    var selectedApplicationIndex: Int? = null
        private set
    var manualEntryResult: ManualEntryResult? = null
        private set
    var tippingSelectionResult: TippingSelectionResult? = null
        private set

    fun setSelectedApplicationIndex(index: Int) {
        selectedApplicationIndex = index
    }

    fun setManualEntryResult(result: ManualEntryResult) {
        manualEntryResult = result
    }

    fun setTippingSelectionResult(result: TippingSelectionResult) {
        tippingSelectionResult = result
    }

    fun resetTipSelection() {
        tippingSelectionResult = null
    }

    fun setUserRetryRequested() {
        state = State.RETRY
    }

    fun returnToCardPaymentMethodCollection() {
        state = State.CARD_PAYMENT_METHOD_COLLECTION
    }
}
