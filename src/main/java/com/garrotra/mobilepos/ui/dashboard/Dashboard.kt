/*
 * Loads the dashboard's figures from the local database on an IO coroutine and applies them on the
 * main thread, replacing the order list each time. A pull to refresh repeats the same load.
 */
package com.garrotra.mobilepos.ui.dashboard

import androidx.lifecycle.lifecycleScope
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.adapter.OrderAdapter
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.databinding.FragmentDashboardBinding
import com.garrotra.mobilepos.ui.base.BaseFragment
import com.garrotra.mobilepos.ui.base.MyApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home screen: stored orders, the most sold items and the totals.
 */
class Dashboard : BaseFragment<FragmentDashboardBinding>() {
    var myApp: MyApp = MyApp.ourInstance
    val orders = ArrayList<Order>()
    var orderAdapter: OrderAdapter? = null
    var totalSales = 0f
    var totalProduct: Int? = null

    override fun getLayoutId() = R.layout.fragment_dashboard

    override fun setupUI() {
        orderAdapter = OrderAdapter(ArrayList())
        viewDataBinding!!.rvOrders.adapter = orderAdapter
        viewDataBinding!!.swipeRefreshLayout.setOnRefreshListener { loadOrders() }
        loadOrders()
    }

    private fun loadOrders() {
        lifecycleScope.launch(Dispatchers.IO) {
            val storedOrders = myApp.appDatabase.orderDao().list()
            val popularItems = myApp.appDatabase.orderItemDao().popularItems()
            // With no stored orders the sum query gives null; it is taken as 0f so the sales total
            // still shows as zero.
            val sales = myApp.appDatabase.orderDao().totalSales() ?: 0f
            val products = myApp.appDatabase.orderItemDao().totalProducts()
            withContext(Dispatchers.Main) {
                // Cleared before refilling, so a refresh replaces the list instead of appending
                // duplicates.
                orders.clear()
                orders.addAll(storedOrders)
                totalSales = sales
                totalProduct = products
                // Runs last, after every field it may read has been updated.
                refreshDashboardOrders(popularItems)
            }
        }
    }
}
