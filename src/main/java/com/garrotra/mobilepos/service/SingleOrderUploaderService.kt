package com.garrotra.mobilepos.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garrotra.mobilepos.data.dao.AppDatabase
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.ui.base.MyApp
import com.google.gson.Gson
import kotlin.concurrent.thread

/**
 * Uploads a table's status for an order, off the main thread. Started with the table and the
 * order as JSON and whether to upload whatever the sync mode.
 */
class SingleOrderUploaderService : Service() {
    val TAG = "SingleOrderUploader"
    lateinit var myApp: MyApp
    lateinit var appDatabase: AppDatabase
    var forceFully = false

    override fun onCreate() {
        super.onCreate()
        myApp = MyApp.ourInstance
        appDatabase = myApp.appDatabase
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val table = Gson().fromJson(intent?.getStringExtra(EXTRA_TABLE), Table::class.java)
        val order = Gson().fromJson(intent?.getStringExtra(EXTRA_ORDER), Order::class.java)
        forceFully = intent?.getBooleanExtra(EXTRA_FORCE_FULLY, false) ?: false
        thread { uploadTableStatusOnlineAction(table, order) }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** Tells the app, by local broadcast, whether the order's upload succeeded. */
    fun publishResult(success: Boolean, orderId: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent(ACTION_UPLOAD_RESULT).putExtra("success", success).putExtra("order_id", orderId)
        )
    }

    companion object {
        const val EXTRA_TABLE = "table"
        const val EXTRA_ORDER = "order"
        const val EXTRA_FORCE_FULLY = "force_fully"
        const val ACTION_UPLOAD_RESULT = "single_order_upload_result"
    }
}
