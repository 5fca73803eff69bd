/*
 * Server data holders for card transactions, payment links and titled sections; every field is
 * optional or defaulted.
 */
package com.garrotra.mobilepos.model

/**
 * A card transaction; amount is in pence, created in epoch seconds.
 */
class MerchantTransaction(
    val amount: Float = 0f,
    val service: String? = null,
    val transaction_date_time: String? = null,
    val created: String? = null,
    val reporting_category: String? = null,
    val card_brand: String? = null,
    val refunded: Boolean = false,
    var checked: Boolean = false,
)

class PaymentLink(
    val amount: Float = 0f,
    val created: String? = null,
    val status: String? = null,
    val phone: String? = null,
)

/**
 * A section title with its total, both kept as text.
 */
class Header(val title: String? = null, val total: String? = null)
