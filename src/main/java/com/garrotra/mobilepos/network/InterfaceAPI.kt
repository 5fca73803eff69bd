/*
 * Declares the server's REST endpoints for Retrofit. Each method only builds a Call, and nothing
 * is sent until the caller enqueues or executes it. A {business_id} or {id} in a path is filled
 * from the matching @Path argument, and updateTableStatus sends its Table as the request body.
 */
package com.garrotra.mobilepos.network

import com.garrotra.mobilepos.data.model.DatabasePull
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.model.FullReportModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface InterfaceAPI {
    @GET("businesses")
    fun fetchBusinessList(): Call<List<Business>>

    @GET("businesses/{business_id}/data-pull")
    fun fetchDataPull(@Path("business_id") business_id: String): Call<DatabasePull>

    @GET("businesses/{business_id}/report")
    fun fetchFullReport(@Path("business_id") business_id: String): Call<FullReportModel>

    @GET("online-orders")
    fun fetchOnlineOrders(): Call<List<Order>>

    @POST("users/{id}/logout")
    fun userLogout(@Path("id") id: String): Call<Any>

    @PUT("tables/{id}/status")
    fun updateTableStatus(@Path("id") id: String, @Body table: Table): Call<Table>
}
