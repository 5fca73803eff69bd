package com.garrotra.mobilepos.utils

object Constants {
    /** Socket topic a new order is announced under. */
    const val CREATE_ORDER_TOPIC = "create_order"
}
