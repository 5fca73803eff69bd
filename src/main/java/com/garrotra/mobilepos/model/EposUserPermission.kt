package com.garrotra.mobilepos.model

/**
 * What the logged-in user may do: each entry is allowed when its actions.list is true.
 */
class EposUserPermission(
    val print_all: Permission? = null,
    val print_bill: Permission? = null,
    val online_order_count: Permission? = null,
    val online_reservation_count: Permission? = null,
    val online_order_total_business: Permission? = null,
    val online_order_calculated_commission: Permission? = null,
    val online_order_type: Permission? = null,
    val online_order_payment: Permission? = null,
) {
    class Permission(val actions: Actions = Actions())

    class Actions(val list: Boolean = false)
}
