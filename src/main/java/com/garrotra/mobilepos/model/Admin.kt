package com.garrotra.mobilepos.model

/**
 * The logged-in admin and the business chosen for this device.
 */
class Admin(
    val login_email: String? = null,
    var selected_business: Business? = null,
)

/**
 * This device as registered with the server.
 */
class Device(val id: String? = null)
