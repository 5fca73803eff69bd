package com.garrotra.mobilepos.data.model

import com.garrotra.mobilepos.data.model.PullItems.Addon
import com.garrotra.mobilepos.data.model.PullItems.Category
import com.garrotra.mobilepos.data.model.PullItems.DepositType
import com.garrotra.mobilepos.data.model.PullItems.Discount
import com.garrotra.mobilepos.data.model.PullItems.OrderStatus
import com.garrotra.mobilepos.data.model.PullItems.PaymentMethod
import com.garrotra.mobilepos.data.model.PullItems.PrepLocation
import com.garrotra.mobilepos.data.model.PullItems.PrintBlock
import com.garrotra.mobilepos.data.model.PullItems.TableStatus
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.model.SiteSetting
import com.garrotra.mobilepos.model.User

/**
 * Everything the server holds for one business, as one data pull.
 */
class DatabasePull(
    val site_settings: List<SiteSetting>? = null,
    val addons: List<Addon>? = null,
    val products: List<Product?>? = null,
    val users: List<User?>? = null,
    val categories: List<Category>? = null,
    val prep_locations: List<PrepLocation>? = null,
    val discounts: List<Discount>? = null,
    val customers: List<Customer?>? = null,
    val floors: List<Floor?>? = null,
    val table_statuses: List<TableStatus>? = null,
    val order_statuses: List<OrderStatus>? = null,
    val deposit_types: List<DepositType>? = null,
    val payment_methods: List<PaymentMethod>? = null,
    val print_blocks: List<PrintBlock>? = null,
    val business: Business? = null,
    val vouchers: List<Voucher?>? = null,
    val reservations: List<Reservation?>? = null,
)
