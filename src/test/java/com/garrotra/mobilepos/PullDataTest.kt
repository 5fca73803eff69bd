/*
 * Robolectric tests for the pull-data screen, which downloads a business's data, stores it in the
 * Room database and preferences, and then navigates on. pull resets topics and permissions, seeds
 * an admin and user u2, lets a test edit the backend's stored JSON, then starts the app on
 * pullData. Tests wait for the destination and check stored rows through raw SQL, topic
 * subscriptions and preferences. Failure cases cover a 400 server message, an unauthorized answer
 * that logs the admin out, and a lost network.
 */
package com.garrotra.mobilepos

import android.content.Context
import android.database.Cursor.FIELD_TYPE_FLOAT
import android.net.ConnectivityManager
import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.OrderItem
import com.garrotra.mobilepos.data.model.OrderItemAddon
import com.garrotra.mobilepos.data.model.OrderPayment
import com.garrotra.mobilepos.data.model.OrderSplit
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.ui.main.MainActivity
import com.garrotra.mobilepos.utils.MyPreferences
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PullDataTest {
    private val db get() = app.appDatabase
    private val topics get() = FirebaseMessaging.getInstance().topics

    /**
     * Blocks on Dispatchers.IO because Room rejects main-thread queries by default.
     */
    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    /**
     * Flattens every column of every row into one list. Floats come back as Float and other
     * columns through getString, so 4.5 and 0.75 read as 4.5f and 0.75f.
     */
    private fun q(sql: String): List<Any?> = io {
        db.openHelper.readableDatabase.query(sql).use { c ->
            buildList { while (c.moveToNext()) for (i in 0 until c.columnCount) add(if (c.getType(i) == FIELD_TYPE_FLOAT) c.getFloat(i) else c.getString(i)) }
        }
    }

    /** Logged in as Bob (u2) on [business], the app opens the pull screen. */
    private fun pull(business: String = "b1", edit: JsonObject.() -> Unit = {}): MainActivity {
        // The FirebaseMessaging instance is shared, so its topics are cleared before each pull.
        topics.clear()
        MyApp.userPermission = null
        seedAdmin(business)
        app.myPreferences.saveLoggedInUser(User(id = "u2"))
        // The edit lambda changes the stored JSON before the app starts, so the first fetch
        // already sees the change.
        backend().store().edit()
        return startApp().apply { navController.navigate(R.id.pullData) }
    }

    private fun MainActivity.await(destination: Int) = idleUntil { navController.currentDestination?.id == destination }

    private fun customers() = q("SELECT id FROM Customer ORDER BY id")

    @Test
    fun pullIsStoredAndAppGoesToDashboard() {
        pull().await(R.id.dashboard)
        assertEquals(setOf("business_b1"), topics)
        assertEquals(listOf("u1", "u2"), q("SELECT id FROM User ORDER BY id"))
        assertEquals(listOf("t1", "t2"), q("SELECT id FROM tables ORDER BY id"))
        // Ids sort as text, which puts "cu20" before "cu3". The local cu7 inserted in a later test
        // does not survive the first pull.
        assertEquals(listOf("cu1", "cu2", "cu20", "cu3", "cu9"), customers())
        assertEquals(listOf("v1"), q("SELECT id FROM Voucher"))
        assertEquals(listOf("o1", "o2", "o3", "o4"), q("SELECT id FROM orders ORDER BY id"))
        assertTrue(app.myPreferences.pullStatus)
        // The default card reader saved under this preference key must include the pulled reader
        // id.
        assertTrue(app.getSharedPreferences("mobilepos", 0).getString(MyPreferences.DEFAULT_CARD_READER, null)!!.contains("tmr_1"))
        // Permissions come from the pull: print_all is off and print_bill is on.
        assertFalse(MyApp.userPermission!!.print_all!!.actions.list)
        assertTrue(MyApp.userPermission!!.print_bill!!.actions.list)
    }

    @Test
    fun pullWithoutProductsFloorsOrOnlineOrdersStillReachesDashboard() {
        // Removes products and floors from the b1 pull and online_orders from the root.
        pull { getAsJsonObject("pulls").getAsJsonObject("b1").run { remove("products"); remove("floors") }; remove("online_orders") }
            .await(R.id.dashboard)
        assertEquals(listOf("u1", "u2"), q("SELECT id FROM User ORDER BY id"))
        assertTrue(app.myPreferences.pullStatus)
    }

    @Test
    fun customersAreReconciledOnlyOnTheFirstPull() {
        io { db.customerDao().insert(Customer().apply { id = "cu7" }) }
        val activity = pull()
        activity.await(R.id.dashboard)
        assertEquals(listOf("cu1", "cu2", "cu20", "cu3", "cu9"), customers())
        // After the first pull, a local delete (cu1) and a local insert (cu8) survive the second
        // pull.
        io { db.customerDao().delete("cu1"); db.customerDao().insert(Customer().apply { id = "cu8" }) }
        activity.navController.navigate(R.id.pullData)
        activity.await(R.id.dashboard)
        assertEquals(listOf("cu2", "cu20", "cu3", "cu8", "cu9"), customers())
    }

    @Test
    fun storedOnlineOrderIsMergedOnlyWhenUploadedAndChanged() {
        // Inserts a local order named "Local" and returns its Room row id, which the child rows
        // use as their foreign key.
        fun order(id: String, uploaded: Boolean, updatedAt: String) = io {
            db.orderDao().insert(Order().apply {
                this.id = id; unique_id = "170000000${id[1]}b1dev1"; i_uploaded_on_server = uploaded
                updated_at = updatedAt; customer_name = "Local"
            }).toInt()
        }
        order("o1", false, "2026-11-01 09:00:00")
        order("o2", true, "2026-12-01 10:15:00")
        val o3 = order("o3", true, "2026-11-01 09:00:00")
        io {
            db.orderSplitDao().insert(OrderSplit().apply { id = "os_old"; set_order_id(o3) })
            db.orderPaymentDao().insert(OrderPayment().apply { id = "op_old"; txn_id = "txn_old"; set_order_id(o3) })
            val item = db.orderItemDao().insert(OrderItem().apply { id = "oi3"; item_unique_id = "oi3-u"; quantity = 1; set_order_id(o3) }).toInt()
            db.orderItemAddonDao().insert(OrderItemAddon().apply { id = "oia_old"; set_order_item_id(item) })
        }
        pull().await(R.id.dashboard)
        // o1, not uploaded, and o2 keep the local name. o3 takes the server's copy, and o4 arrives
        // new.
        assertEquals(listOf("Local", "Local", "Jane Doe", "Lee Park"), q("SELECT customer_name FROM orders ORDER BY id"))
        // The merged order's split, payment and item addon are replaced by the server's rows,
        // while the item keeps its row id through item_unique_id.
        assertEquals(listOf("os3"), q("SELECT id FROM OrderSplit WHERE _order_id = $o3"))
        assertEquals(listOf("op3"), q("SELECT id FROM OrderPayment WHERE _order_id = $o3"))
        val item = "SELECT _id FROM OrderItem WHERE item_unique_id = 'oi3-u'"
        assertEquals(listOf("oia3"), q("SELECT id FROM OrderItemAddon WHERE _order_item_id = ($item)"))
        assertEquals(listOf(4.5f, 0.75f), q("SELECT addons_total, ingredients_total FROM OrderItem WHERE item_unique_id = 'oi3-u'"))
    }

    @Test
    fun badRequestShowsServerMessageAndUnauthorizedLogsAdminOut() {
        // For "nope" the 400 message is shown, the screen stays on pullData and the pull status
        // stays false.
        val activity = pull("nope")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Business not found" }
        assertEquals(R.id.pullData, activity.navController.currentDestination!!.id)
        assertFalse(app.myPreferences.pullStatus)
        // Pulling as b3 ends on splash, with admin, business id and pull status cleared and no
        // topic subscribed.
        seedAdmin("b3")
        app.myPreferences.savePullStatus(true)
        activity.navController.navigate(R.id.pullData)
        activity.await(R.id.splash)
        assertFalse("business_b3" in topics)
        assertNull(app.myPreferences.loggedInAdmin)
        assertNull(app.myPreferences.businessId)
        assertFalse(app.myPreferences.pullStatus)
    }

    @Test
    fun losingTheNetworkLeavesForTheDashboard() {
        val activity = pull("nope")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Business not found" }
        goOffline()
        // After goOffline, every registered network callback is told the network was lost, which
        // sends the screen to the dashboard with the offline toast.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks
            .forEach { it.onLost(ShadowNetwork.newInstance(0)) }
        activity.await(R.id.dashboard)
        assertEquals("No internet connection, Please try again when internet is connected.", ShadowToast.getTextOfLatestToast())
    }
}
