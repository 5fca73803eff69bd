package com.garrotra.mobilepos.data.model

/**
 * An online order as a merchant transaction; its fee is shown when the server calculated one.
 */
class MerchantOrderTransaction(
    val order_id: String? = null,
    val calculated_fees: CalculatedFees? = null,
    val grand_total: Float = 0f,
    val order_status: String? = null,
    val order_type: String? = null,
    val order_date: String? = null,
    var checked: Boolean = false,
)

class CalculatedFees(val total_fee: Float? = null)
