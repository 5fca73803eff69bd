/*
 * Unlocks a table and saves it locally, then, when allowed, sends its status to the server, with
 * the reply handled by UploadTableStatusCallback. Unforced uploads run only in auto sync mode with
 * a network connection.
 */
package com.garrotra.mobilepos.service

import com.google.gson.Gson
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.network.InterfaceAPI
import com.garrotra.mobilepos.network.RetrofitClientInstance
import com.garrotra.mobilepos.utils.LogUtils
import com.garrotra.mobilepos.utils.isNetworkConnected
import com.garrotra.mobilepos.utils.toNonNullString

internal fun SingleOrderUploaderService.uploadTableStatusOnlineAction(
    table: Table,
    currentOrder: Order
) {
    // The unlock is saved before any upload check, so the local copy changes even when nothing is
    // sent.
    table.locked = false
    appDatabase.tableDao().insert(table)

    if ("manual".equals(myApp.myPreferences.orderSyncMode, true)) {
        // This does not return, so the unforced manual-mode check below still stops the upload.
        if (!forceFully && currentOrder.order_type_id == "1") {
            publishResult(true, currentOrder.id.toNonNullString())
        }
    }
    LogUtils.e(this.TAG, "Uploading SERVICE_TABLE Status online::" + Gson().toJson(table))
    LogUtils.e(
        this.TAG,
        "SERVICE_TABLE STATUS:" + table.id + " & status_id: " + table.table_status_id + " as " + table.status + " Loked? " + table.locked
    )

    // Unless forced, upload only in auto sync mode and with a network connection
    if (!forceFully) {
        if ("auto".equals(myApp.myPreferences.orderSyncMode, true)) {
            if (!myApp.isNetworkConnected()) return
        } else {
            return
        }
    }

    // If the Retrofit instance is null, the safe calls silently skip the upload.
    val apis = RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)
    val call = apis?.updateTableStatus(table.id.toNonNullString(), table)
    call?.enqueue(UploadTableStatusCallback(this, currentOrder))
}
