/*
 * Stand-in for Stripe Terminal SDK internals (not in its public artifact): EMV account types and
 * transaction results. Only what the app's payment collection callbacks use.
 */
package com.stripe.hardware.emv

enum class AccountType { DEFAULT, SAVINGS, CHEQUE, CREDIT }

class TransactionResult(val result: Result, val data: Any?) {
    enum class Result { APPROVED, DECLINED, CANCELED }
}
