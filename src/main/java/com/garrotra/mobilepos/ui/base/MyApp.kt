/*
 * Holds process-wide state: onCreate sets ourInstance and builds the preferences and the Room
 * database, and other classes reach them through MyApp.ourInstance. The socket is created and
 * connected on the first emit, not at start. The companion holds values read from anywhere, such
 * as the currency symbol, the number format and the session's permissions.
 */
package com.garrotra.mobilepos.ui.base

import android.app.Application
import androidx.room.Room
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.dao.AppDatabase
import com.garrotra.mobilepos.data.model.PullItems.OrderStatus
import com.garrotra.mobilepos.data.model.PullItems.TableStatus
import com.garrotra.mobilepos.model.EposUserPermission
import com.garrotra.mobilepos.model.SiteSetting
import com.garrotra.mobilepos.utils.LogUtils
import com.garrotra.mobilepos.utils.MyPreferences
import io.socket.client.IO
import io.socket.client.Socket
import java.text.DecimalFormat

class MyApp : Application() {
    lateinit var myPreferences: MyPreferences
    lateinit var appDatabase: AppDatabase

    /** Tells the dashboard to reload its orders. */
    var shallWeRefreshOrders = false
    var refreshListonResume = false
    var restaurant_id: String? = null
    val siteSettings = ArrayList<SiteSetting>()
    val tableStatuses = ArrayList<TableStatus>()
    val orderStatuses = ArrayList<OrderStatus>()

    /** The socket server (socket_url) relays orders to the business's other devices. */
    private val socket: Socket by lazy { IO.socket(getString(R.string.socket_url)).connect() }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, before anything else can read it; activities and services are created
        // only after Application.onCreate returns.
        ourInstance = this
        myPreferences = MyPreferences(this)
        // Room refuses queries on the main thread by default, so DAO calls must go through
        // background dispatchers or threads.
        appDatabase = Room.databaseBuilder(this, AppDatabase::class.java, "mobilepos.db").build()
    }

    /** Restores what the saved data pull decides for this session: the user's permissions. */
    fun setupData() {
        userPermission = myPreferences.eposUserPermission
    }

    fun emitDataInSocket(json: String, topic: String, fromService: Boolean) {
        LogUtils.e("SocketService", "Emitting on $topic, from service: $fromService")
        socket.emit(topic, json)
    }

    companion object {
        lateinit var ourInstance: MyApp
        var currencySymbol = "£"
        /**
         * Always two decimals, so 3f formats as "3.00"; the decimal separator follows the default
         * locale.
         */
        val df = DecimalFormat("0.00")
        var userPermission: EposUserPermission? = null
    }
}
