/*
 * Robolectric tests for the callbacks that pass card-reader prompt results (Disposition values) to
 * a PaymentCollectionCoordinator, its context and its state machine, plus a test of
 * CustomTerminalEventListener logging. A Completed disposition stores its value on the coordinator
 * or the state machine, or moves the machine's state. Most Canceled dispositions end collection as
 * a customer cancel, which sets canceledByCustomer and clears paymentCollectionContext. Tipping
 * and non-card cancels are the exceptions checked here.
 */
package com.garrotra.mobilepos

import com.garrotra.mobilepos.ui.payment_module.card_reader.CustomTerminalEventListener
import com.stripe.hardware.emv.AccountType
import com.stripe.hardware.emv.TransactionResult
import com.stripe.hardware.paymentcollection.*
import com.stripe.hardware.paymentcollection.Disposition.Canceled.Reason
import com.stripe.paymentcollection.*
import com.stripe.paymentcollection.PaymentCollectionCoordinator.PaymentCollectionContext
import com.stripe.paymentcollection.PaymentCollectionStateMachine.State
import com.stripe.stripeterminal.external.models.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PaymentCollectionTest {
    private val coordinator = PaymentCollectionCoordinator()
    /**
     * Read once, so tests keep this context and its machine after a cancel clears the
     * coordinator's reference.
     */
    private val context = coordinator.paymentCollectionContext!!
    private val machine = context.paymentCollectionStateMachine

    /**
     * A customer cancel both sets the flag and drops the collection context.
     */
    private fun assertCustomerCancel(c: PaymentCollectionCoordinator) {
        assertTrue(c.canceledByCustomer)
        assertNull(c.paymentCollectionContext)
    }

    @Test
    fun terminalStatusChangesAreLoggedAsJson() {
        val listener = CustomTerminalEventListener(startApp())
        listener.onConnectionStatusChange(ConnectionStatus.CONNECTED)
        listener.onPaymentStatusChange(PaymentStatus.WAITING_FOR_INPUT)
        // Status changes are logged under "MobilePOS" with each enum written as a quoted JSON
        // string. The filter keeps only those messages from the tag's log.
        assertEquals(listOf("connectionStatus Change: \"CONNECTED\"", "Payment Status Change: \"WAITING_FOR_INPUT\""),
            ShadowLog.getLogsForTag("MobilePOS").map { it.msg }.filter { "Status Change" in it })
    }

    @Test
    fun completedPromptsReachCoordinatorOrStateMachine() {
        val entry = ManualEntryResult()
        val tip = TippingSelectionResult()
        AccountTypeCallback(coordinator)(Disposition.Completed(AccountType.CREDIT))
        ApplicationIndexCallback(context, coordinator)(Disposition.Completed(2))
        DynamicCurrencyConversionCallback(coordinator)(Disposition.Completed(true))
        ManualEntryCallback(context, coordinator)(Disposition.Completed(entry))
        NonCardPaymentMethodCallback(coordinator, context)(Disposition.Completed(PaymentMethodType.WECHAT_PAY))
        TippingSelectionCallback(context, coordinator)(Disposition.Completed(tip))
        CancelOnlyCallback(coordinator)(Disposition.Completed(Unit))
        PaymentMethodCollectionCallback(coordinator)(Disposition.Completed(PaymentMethodCollectionResult()))
        // A plain collection result moves the machine to card payment-method collection.
        assertEquals(State.CARD_PAYMENT_METHOD_COLLECTION, machine.state)
        // A completed retry request puts the machine in RETRY.
        RetryRequestCallback(context, coordinator)(Disposition.Completed(Unit))
        assertEquals(State.RETRY, machine.state)
        // A display-non-card result moves to NON_CARD_PAYMENT_METHODS and creates a pending
        // nonCardPaymentMethodResult.
        PaymentMethodCollectionCallback(coordinator)(Disposition.Completed(DisplayNonCardPaymentMethodsResult()))
        assertEquals(State.NON_CARD_PAYMENT_METHODS, machine.state)
        assertNotNull(context.nonCardPaymentMethodResult)
        assertEquals(AccountType.CREDIT, coordinator.accountType)
        assertEquals(2, machine.selectedApplicationIndex)
        assertEquals(true, coordinator.dynamicCurrencyConversion)
        assertSame(entry, machine.manualEntryResult)
        assertEquals(PaymentMethodType.WECHAT_PAY, coordinator.nonCardPaymentMethod)
        assertSame(tip, machine.tippingSelectionResult)
        assertFalse(coordinator.canceledByCustomer)
    }

    @Test
    fun cancelsEndCollectionExceptNonCardReturnAndTipReset() {
        // Disposition<Nothing> lets callbacks of different result types share one list. Each
        // factory gets a fresh coordinator, so every cancel is checked on its own.
        listOf<(PaymentCollectionCoordinator, PaymentCollectionContext) -> (Disposition<Nothing>) -> Unit>(
            { c, _ -> AccountTypeCallback(c) }, { c, x -> ApplicationIndexCallback(x, c) },
            { c, _ -> CancelOnlyCallback(c) }, { c, _ -> DynamicCurrencyConversionCallback(c) },
            { c, x -> ManualEntryCallback(x, c) }, { c, _ -> PaymentMethodCollectionCallback(c) },
            { c, x -> RetryRequestCallback(x, c) },
        ).forEach { make ->
            val c = PaymentCollectionCoordinator()
            // Even the RESET reason counts as a customer cancel for these seven callbacks.
            make(c, c.paymentCollectionContext!!)(Disposition.Canceled(Reason.RESET))
            assertCustomerCancel(c)
        }
        val tipping = TippingSelectionCallback(context, coordinator)
        tipping(Disposition.Completed(TippingSelectionResult()))
        // For tipping, RESET only clears the stored tip result and leaves collection running.
        tipping(Disposition.Canceled(Reason.RESET))
        assertNull(machine.tippingSelectionResult)
        coordinator.displayNonCardPaymentMethods()
        // Cancelling the non-card prompt returns to card collection and is not a customer cancel.
        NonCardPaymentMethodCallback(coordinator, context)(Disposition.Canceled(Reason.CUSTOMER))
        assertEquals(State.CARD_PAYMENT_METHOD_COLLECTION, machine.state)
        assertFalse(coordinator.canceledByCustomer)
        // A tipping cancel for any other reason, such as TIMEOUT, ends collection as a customer
        // cancel.
        tipping(Disposition.Canceled(Reason.TIMEOUT))
        assertCustomerCancel(coordinator)
    }

    @Test
    fun nonCardResultCancelReleasesPendingResultAndRejectsOtherEvents() {
        coordinator.displayNonCardPaymentMethods()
        val pending = context.nonCardPaymentMethodResult!!
        NonCardResultCancelCallback(coordinator)(Disposition.Canceled(Reason.CUSTOMER))
        // The cancel completes the pending non-card result with CANCELED.
        assertEquals(TransactionResult.Result.CANCELED, pending.getCompleted().result)
        assertCustomerCancel(coordinator)
        // A second cancel, after the context is already cleared, does not throw.
        NonCardResultCancelCallback(coordinator)(Disposition.Canceled(Reason.CUSTOMER))
        val thrown = assertThrows(TerminalException::class.java) {
            // A Completed result is rejected with a TerminalException carrying
            // UNEXPECTED_SDK_ERROR.
            NonCardResultCancelCallback(PaymentCollectionCoordinator())(Disposition.Completed(Unit))
        }
        assertEquals(TerminalErrorCode.UNEXPECTED_SDK_ERROR, thrown.errorCode)
    }
}
