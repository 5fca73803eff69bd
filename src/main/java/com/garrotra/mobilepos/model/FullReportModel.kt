package com.garrotra.mobilepos.model

/**
 * The server's report of online orders; each per-platform list holds one entry with its count and total.
 */
class FullReportModel(
    val online_order_count: String? = null,
    val online_reservation_count: String? = null,
    val online_order_total_business: String? = null,
    val online_order_calculated_commission: String? = null,
    val android_online_order_count: List<ReportOrderType>? = null,
    val web_online_order_count: List<ReportOrderType>? = null,
    val ios_online_order_count: List<ReportOrderType>? = null,
    val online_order_type: List<ReportOrderType>? = null,
    val online_order_payment: List<ReportOrderPaymentMethod>? = null,
)

class ReportOrderType(val order_type: String? = null, val count: Int = 0, val total: Float = 0f)

class ReportOrderPaymentMethod(val payment_method: String? = null, val count: Int = 0, val total: Float = 0f)

/**
 * A report row: a title with a count and an amount, or a header that starts a section.
 */
class ReportTextModel(
    val title: String,
    val count: String?,
    val amount: String?,
    val countColor: String? = null,
    val amountColor: String? = null,
    val isHeader: Boolean = false,
)
