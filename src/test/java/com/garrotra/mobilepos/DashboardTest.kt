/*
 * Seeds the local database with orders and items, opens the dashboard and checks what it shows:
 * the order rows, which sections are visible, the top three items and the two totals. Each case
 * uses small numbers, so the sums and the ranking can be read off the inputs.
 */
package com.garrotra.mobilepos

import android.view.View
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.databinding.FragmentDashboardBinding
import com.garrotra.mobilepos.ui.dashboard.Dashboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Orders get display ids #1, #2 and so on in list order, with the customer Guest; items carry
     * only a name and a quantity.
     */
    private fun dashboard(totals: List<Float>, items: List<Pair<String, Int>>): FragmentDashboardBinding {
        // Inserted on an IO dispatcher because Room rejects main-thread queries, and before the
        // app starts so the first load sees them.
        runBlocking(Dispatchers.IO) {
            app.appDatabase.orderDao().insertMultiple(totals.mapIndexed { i, total -> Order().apply { display_order_id = "#${i + 1}"; customer_name = "Guest"; grand_total = total } })
            app.appDatabase.orderItemDao().insertMultiple(items.map { (n, q) -> OrderItem().apply { name = n; quantity = q } })
        }
        backend()
        val activity = startApp()
        activity.navController.navigate(R.id.dashboard)
        // The wait ends once tvTotal has text, which the test treats as the load having been
        // applied.
        idleUntil { (activity.currentFragment as? Dashboard)?.viewDataBinding?.tvTotal?.text?.isNotEmpty() == true }
        return (activity.currentFragment as Dashboard).viewDataBinding!!
    }

    private fun visibility(vararg views: View) = views.map { it.visibility }

    @Test
    fun showsOrdersPopularItemsAndTotals() {
        // Pizza 3 + 1 = 4 ranks between Cola 5 and Chips 2, and Salad 1 drops out of the top
        // three. Sales are 12.5 + 7.25 = 19.75 and quantities 3 + 5 + 2 + 1 + 1 = 12.
        val b = dashboard(listOf(12.5f, 7.25f), listOf("Pizza" to 3, "Cola" to 5, "Chips" to 2, "Salad" to 1, "Pizza" to 1))
        assertEquals(listOf("#1  Guest", "#2  Guest"), b.rvOrders.rowTexts())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), visibility(b.rvOrders, b.constraintLayout2, b.txtNoData))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), visibility(b.rl1, b.rl2, b.rl3))
        assertEquals(listOf("Cola", "#5", "Pizza", "#4", "Chips", "#2"),
            listOf(b.txtPopularName1, b.txtPopularQuntity1, b.txtPopularName2, b.txtPopularQuntity2, b.txtPopularName3, b.txtPopularQuntity3).map { it.text.toString() })
        assertEquals("£19.75", b.tvPound.text.toString())
        assertEquals("12", b.tvTotal.text.toString())
    }

    @Test
    fun noOrdersShowsNoDataAndFewerPopularRows() {
        val b = dashboard(emptyList(), listOf("Tea" to 2, "Cake" to 1))
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), visibility(b.rvOrders, b.constraintLayout2, b.txtNoData))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), visibility(b.rl1, b.rl2, b.rl3))
        assertEquals("Cake #1", "${b.txtPopularName2.text} ${b.txtPopularQuntity2.text}")
        // With no orders the null sales sum shows as £0.00, while the two items' quantities 2 + 1
        // give 3.
        assertEquals("£0.00", b.tvPound.text.toString())
        assertEquals("3", b.tvTotal.text.toString())
    }

    @Test
    fun emptyDatabaseHidesPopularItems() {
        val b = dashboard(emptyList(), emptyList())
        assertEquals(listOf(View.GONE, View.VISIBLE), visibility(b.rl1, b.txtNoData))
        assertEquals("0", b.tvTotal.text.toString())
    }
}
