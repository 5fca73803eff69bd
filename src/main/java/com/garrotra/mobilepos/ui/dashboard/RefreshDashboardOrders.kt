/*
 * Redraws the dashboard once order data is ready. It marks orders for refresh on the shared app
 * object, switches between the order list and the empty-state text, and stops any swipe-refresh
 * spinner. It then fills up to three popular-item slots and the sales and product totals. It reads
 * orders, totalSales and totalProduct from the Dashboard receiver, so these must be set before the
 * call.
 */
package com.garrotra.mobilepos.ui.dashboard

import android.view.View
import com.garrotra.mobilepos.data.model.DaoReportNameTotalValue
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.format2Digit

// Updates the order list, the top three popular items and the sales totals on the dashboard.
fun Dashboard.refreshDashboardOrders(popularItems: List<DaoReportNameTotalValue>?) {
    myApp.shallWeRefreshOrders = true
    if (orders.isNotEmpty()) {
        viewDataBinding!!.constraintLayout2.visibility = View.VISIBLE
        viewDataBinding!!.rvOrders.visibility = View.VISIBLE
        viewDataBinding!!.txtNoData.visibility = View.GONE
    } else {
        viewDataBinding!!.constraintLayout2.visibility = View.GONE
        viewDataBinding!!.rvOrders.visibility = View.GONE
        viewDataBinding!!.txtNoData.visibility = View.VISIBLE
    }
    if (viewDataBinding!!.swipeRefreshLayout.isRefreshing) {
        viewDataBinding!!.swipeRefreshLayout.isRefreshing = false
    }
    orderAdapter?.updateList(orders)
    // The second and third slots are shown again below only for entries that fill them.
    viewDataBinding!!.rl2.visibility = View.GONE
    viewDataBinding!!.rl3.visibility = View.GONE
    if (!popularItems.isNullOrEmpty()) {
        viewDataBinding!!.rl1.visibility = View.VISIBLE
        // Only indices 0 to 2 have a branch, so entries past the third are ignored. With two
        // items, slots one and two show and slot three stays hidden from the reset above.
        for (i in popularItems.indices) {
            when (i) {
                0 -> {
                    viewDataBinding!!.txtPopularName1.text =
                        "${popularItems[i].name}"
                    viewDataBinding!!.txtPopularQuntity1.text =
                        "#${popularItems[i].quntity_sum}"
                }
                1 -> {
                    viewDataBinding!!.rl2.visibility = View.VISIBLE
                    viewDataBinding!!.txtPopularName2.text =
                        "${popularItems[i].name}"
                    viewDataBinding!!.txtPopularQuntity2.text =
                        "#${popularItems[i].quntity_sum}"
                }
                2 -> {
                    viewDataBinding!!.rl3.visibility = View.VISIBLE
                    viewDataBinding!!.txtPopularName3.text =
                        "${popularItems[i].name}"
                    viewDataBinding!!.txtPopularQuntity3.text =
                        "#${popularItems[i].quntity_sum}"
                }
            }
        }
    } else {
        // Slots two and three were already hidden above, so an empty or null list hides the whole
        // popular section.
        viewDataBinding!!.rl1.visibility = View.GONE
    }
    // These simulated taps run whatever click listeners the two views hold, as if the user had
    // selected them.
    viewDataBinding!!.constAll.performClick()
    viewDataBinding!!.constAllItems.performClick()
    // totalSales is formatted by format2Digit and prefixed with the app-wide currency symbol.
    viewDataBinding!!.tvPound.text = "${MyApp.currencySymbol}${format2Digit(totalSales)}"
    // A null product count is shown as 0.
    viewDataBinding!!.tvTotal.text = "${totalProduct ?: 0}"
}
