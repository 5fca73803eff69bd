package com.garrotra.mobilepos.adapter

import com.garrotra.mobilepos.data.model.Order

/**
 * The dashboard's orders: display id (or unique id) and customer.
 */
class OrderAdapter(orders: ArrayList<Order>) :
    TextListAdapter<Order>(orders, { "${it.display_order_id ?: it.unique_id}  ${it.customer_name ?: ""}" }) {
    fun updateList(orders: List<Order>) = notifyList(orders)
}
