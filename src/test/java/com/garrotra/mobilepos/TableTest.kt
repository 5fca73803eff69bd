/*
 * Tests the table screen and the helper functions called on TableFragment. openTables seeds one
 * table and one floor in the Room database, navigates to tableFragment and waits until its adapter
 * shows the table. saveOrder then stores a registered device, a business and a user, runs
 * saveOfflineOrder off the main thread, and reads back the order that the started NewOrder
 * activity received as JSON. The tests check the stored customer, order and ids, and how
 * refreshTableList, updateTableScreen and insertTableAndNotify change the lists, the refresh flag
 * and the stored table.
 */
package com.garrotra.mobilepos

import androidx.lifecycle.lifecycleScope
import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.data.model.Floor
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.ui.main.MainActivity
import com.garrotra.mobilepos.ui.new_order.NewOrder
import com.garrotra.mobilepos.ui.table.TableFragment
import com.garrotra.mobilepos.ui.table.insertTableAndNotify
import com.garrotra.mobilepos.ui.table.refreshTableList
import com.garrotra.mobilepos.ui.table.saveOfflineOrder
import com.garrotra.mobilepos.ui.table.updateTableScreen
import com.garrotra.mobilepos.utils.MyPreferences
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TableTest {
    private fun table(id: String, status: String) = Table().apply { this.id = id; name = "Table $id"; this.status = status }
    /**
     * A getter, so each use reads the app's current database.
     */
    private val db get() = app.appDatabase

    private fun openTables(): Pair<MainActivity, TableFragment> {
        backend()
        val activity = startApp()
        // Database work runs on Dispatchers.IO because Room rejects queries on the main thread
        // unless they are allowed.
        runBlocking(Dispatchers.IO) {
            db.tableDao().insert(table("t1", "Free"))
            db.floorDao().insert(Floor().apply { id = "f1"; name = "Ground" })
        }
        activity.navController.navigate(R.id.tableFragment)
        idleUntil { activity.currentFragment is TableFragment }
        val screen = activity.currentFragment as TableFragment
        // The table list fills asynchronously from the database, so the test waits for the single
        // seeded row.
        idleUntil { screen.tableListAdapter!!.itemCount == 1 }
        return activity to screen
    }

    /** Saves an offline order for t1 as the program does, off the main thread, and returns the started NewOrder's order. */
    private fun saveOrder(customer: Customer, user: User): Pair<MainActivity, Order> {
        val (activity, screen) = openTables()
        // The device id dev1 and the business id b1 set here make up the tail of the order's
        // unique_id checked below.
        app.getSharedPreferences("mobilepos", 0).edit().putString(MyPreferences.REGISTERED_DEVICE, """{"id":"dev1"}""").commit()
        app.myPreferences.saveBusinessId("b1")
        app.myPreferences.saveLoggedInUser(user)
        val order = Order().apply { table = table("t1", "Occupied") }
        screen.lifecycleScope.launch(Dispatchers.IO) { screen.saveOfflineOrder(order, customer) }
        // NewOrder is started from a background coroutine, so the looper is run until the start is
        // recorded.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NewOrder::class.java.name, intent.component!!.className)
        // The app itself is expected to still sit on selectBusiness; the order screen is a
        // separate activity.
        assertEquals(R.id.selectBusiness, activity.navController.currentDestination!!.id)
        return activity to Gson().fromJson(intent.getStringExtra("order_object"), Order::class.java)
    }

    @Test
    fun offlineOrderIsSavedWithNewCustomerAndDisplayIdAndOpensNewOrder() {
        // Seconds since the epoch, taken before saving, as the lower bound for the time in
        // unique_id.
        val now = System.currentTimeMillis() / 1000
        val customer = Customer().apply { name = "Jo" }
        val (_, sent) = saveOrder(customer, User(id = "u1", preffix = "AL"))
        runBlocking(Dispatchers.IO) {
            assertEquals("Occupied", db.tableDao().list().single().status)
            assertEquals(1, db.customerDao().customerIds().size)
            val order = db.orderDao().list().single()
            assertTrue(customer._id > 0)
            assertEquals(customer._id, order._customer_id)
            assertEquals("Jo", order.customer_name)
            // The display id is expected to be the prefix followed by the row id; for example,
            // prefix AL and row id 1 give AL1.
            assertEquals("AL" + order._id, order.display_order_id)
            // unique_id is expected to be seconds, then the business id, then the device id. For
            // example, 1700000000b1dev1 passes when now is at most 60 seconds earlier.
            assertTrue(order.unique_id.removeSuffix("b1dev1").toLong() in now..now + 60)
            assertEquals(order._id, sent._id)
            assertEquals(order.display_order_id, sent.display_order_id)
            assertEquals(order.unique_id, sent.unique_id)
        }
    }

    @Test
    fun existingCustomerIsUpdatedAndNoPrefixLeavesNoDisplayId() {
        val customer = Customer().apply { id = "cu9"; name = "Old" }
        // The customer is stored first, so it already has a row id and the id cu9. Saving must
        // update that row rather than add a second one.
        runBlocking(Dispatchers.IO) { customer._id = db.customerDao().insert(customer).toInt() }
        customer.name = "New"
        val (_, sent) = saveOrder(customer, User(id = "u2", preffix = ""))
        runBlocking(Dispatchers.IO) {
            assertEquals(1, db.customerDao().customerIds().size)
            assertEquals("New", db.customerDao().view("cu9").name)
            val order = db.orderDao().list().single()
            assertEquals(customer._id, order._customer_id)
            // An empty prefix is expected to leave display_order_id null rather than the bare row
            // id.
            assertNull(order.display_order_id)
        }
        assertNull(sent.display_order_id)
    }

    @Test
    fun tableListsFollowUpdatesAndStatusChangeIsStoredAndToasted() {
        val (_, screen) = openTables()
        val binding = screen.viewDataBinding!!
        assertEquals(listOf("Table t1 (Free)"), binding.rvTableList.rowTexts())
        assertEquals(listOf("Ground"), binding.rvFloorList.rowTexts())
        // Loading the screen is expected to set shallWeRefreshOrders; the flag is cleared so the
        // test can see which calls set it again.
        assertTrue(app.shallWeRefreshOrders)
        app.shallWeRefreshOrders = false
        // A null list is expected to leave the flag unset, while a non-null list replaces the rows
        // and sets it.
        screen.refreshTableList(null)
        assertFalse(app.shallWeRefreshOrders)
        screen.refreshTableList(mutableListOf(table("t2", "Occupied")))
        assertEquals(listOf("Table t2 (Occupied)"), binding.rvTableList.rowTexts())
        assertTrue(app.shallWeRefreshOrders)
        // With both lists empty, the table list is expected to empty while the floor list keeps
        // Ground.
        screen.updateTableScreen(mutableListOf(), mutableListOf())
        assertEquals(listOf<String>(), binding.rvTableList.rowTexts())
        assertEquals(listOf("Ground"), binding.rvFloorList.rowTexts())
        // Runs off the main thread; a toast is expected once the Reserved table has replaced the
        // stored one.
        screen.lifecycleScope.launch(Dispatchers.IO) { screen.insertTableAndNotify(table("t1", "Reserved")) }
        idleUntil { ShadowToast.getTextOfLatestToast() == "Table status changed successfully" }
        runBlocking(Dispatchers.IO) { assertEquals("Reserved", db.tableDao().list().single().status) }
    }
}
