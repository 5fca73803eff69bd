package com.garrotra.mobilepos.adapter

import com.garrotra.mobilepos.model.OrderCharges
import com.garrotra.mobilepos.utils.getCurrencySymbol

/**
 * The order's charges with their amounts; tapping one asks [onServiceChargeRemove] to remove it.
 */
class OrderChargesAdapter(
    charges: ArrayList<OrderCharges>,
    private val onServiceChargeRemove: (OrderCharges) -> Unit,
) : TextListAdapter<OrderCharges>(charges, { "${it.chargeName}  ${getCurrencySymbol()}${it.amount}" }) {
    override fun onItemClick(position: Int, item: OrderCharges) {
        onServiceChargeRemove(item)
    }
}
