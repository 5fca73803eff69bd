/*
 * Exercises SingleOrderUploaderService, which stores a table locally and may PUT its status to the
 * server. A receiver registered before each test records every ACTION_UPLOAD_RESULT broadcast as a
 * success flag and an order id. upload starts the service with a table and an order serialized as
 * JSON, then waits until the stored copy of the table is unlocked. Each test then compares these
 * broadcasts with the server's request log and store, across the Manual and Auto sync modes and
 * the force flag.
 */
package com.garrotra.mobilepos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garrotra.backend.BackendServer
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.service.SingleOrderUploaderService
import com.garrotra.mobilepos.service.SingleOrderUploaderService.Companion.EXTRA_FORCE_FULLY
import com.garrotra.mobilepos.service.SingleOrderUploaderService.Companion.EXTRA_ORDER
import com.garrotra.mobilepos.service.SingleOrderUploaderService.Companion.EXTRA_TABLE
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TableStatusUploadTest {
    private val results = mutableListOf<Pair<Boolean, String?>>()

    @Before
    fun listen() = LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) { results += i.getBooleanExtra("success", false) to i.getStringExtra("order_id") }
    }, IntentFilter(SingleOrderUploaderService.ACTION_UPLOAD_RESULT))

    private fun storedTable(id: String) = runBlocking(Dispatchers.IO) { app.appDatabase.tableDao().list().find { it.id == id } }

    /** Starts the service for [tableId] (now Occupied, locked) and its order, and waits until the table is stored. */
    private fun upload(tableId: String, force: Boolean, orderType: String = "2") {
        // The table is sent locked, so the stored copy turning unlocked marks that the service has
        // stored it.
        val table = Table().apply { id = tableId; table_status_id = "2"; status = "Occupied"; locked = true }
        val order = Order().apply { id = "o9"; order_type_id = orderType }
        Robolectric.buildService(SingleOrderUploaderService::class.java, Intent().putExtra(EXTRA_TABLE, Gson().toJson(table))
            .putExtra(EXTRA_ORDER, Gson().toJson(order)).putExtra(EXTRA_FORCE_FULLY, force)).create().startCommand(0, 1)
        idleUntil { storedTable(tableId)?.locked == false }
    }

    /**
     * Reads the status of the table at index on the first floor of b1's pull in the server's live
     * store, so it reflects what the PUT wrote.
     */
    private fun BackendServer.status(index: Int) = store().getAsJsonObject("pulls").getAsJsonObject("b1")
        .getAsJsonArray("floors")[0].asJsonObject.getAsJsonArray("tables")[index].asJsonObject["status"].asString

    @Test
    fun forcedUploadReachesServerAndPublishesItsAnswer() {
        val server = backend()
        app.myPreferences.saveOrderSyncMode("Manual")
        upload("t1", force = true)
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf(true to "o9"), results)
        assertEquals(listOf("PUT /tables/t1/status"), server.requests())
        assertEquals("Occupied", server.status(0))
        // Table t9 is expected to yield a failed result, still tagged with order o9, after the
        // earlier success.
        upload("t9", force = true)
        idleUntil { results.size == 2 }
        assertEquals(listOf(true to "o9", false to "o9"), results)
    }

    @Test
    fun manualModePublishesForOrderTypeOneAndSendsNothing() {
        val server = backend()
        app.myPreferences.saveOrderSyncMode("Manual")
        // In manual mode with order type 1, the service is expected to broadcast success without
        // any request to the server.
        upload("t1", force = false, orderType = "1")
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf(true to "o9"), results)
        assertEquals(listOf<String>(), server.requests())
    }

    @Test
    fun autoModeSendsOnlyWhenOnline() {
        val server = backend()
        app.myPreferences.saveOrderSyncMode("Auto")
        upload("t1", force = false)
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf("PUT /tables/t1/status"), server.requests())
        goOffline()
        // After goOffline, no new request is expected; the check runs as soon as t2 is stored
        // unlocked.
        upload("t2", force = false)
        assertEquals(listOf("PUT /tables/t1/status"), server.requests())
    }
}
