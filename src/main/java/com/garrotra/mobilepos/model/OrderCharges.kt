package com.garrotra.mobilepos.model

/**
 * A charge row of an order (discount, gratuity, service charge) with its money amount as text.
 */
class OrderCharges(val chargeName: String? = null, var amount: String? = null)
