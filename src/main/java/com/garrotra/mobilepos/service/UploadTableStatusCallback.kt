/*
 * Turns the server's answer to a table status upload into one result broadcast through the
 * service, tagged with the order's id.
 */
package com.garrotra.mobilepos.service

import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.utils.toNonNullString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Publishes whether the server took the table status sent for [order].
 */
class UploadTableStatusCallback(
    private val service: SingleOrderUploaderService,
    private val order: Order,
) : Callback<Table> {
    override fun onResponse(call: Call<Table>, response: Response<Table>) {
        // A reply outside the 2xx range also publishes false, and a null order id is published as
        // an empty string.
        service.publishResult(response.isSuccessful, order.id.toNonNullString())
    }

    override fun onFailure(call: Call<Table>, t: Throwable) {
        service.publishResult(false, order.id.toNonNullString())
    }
}
