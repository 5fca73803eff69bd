/*
 * Passes a newly created order on to the socket and to the order screen: serializes it to JSON,
 * emits it on the create-order topic, pops the back stack, then starts NewOrder with the same JSON
 * as an extra.
 */
package com.garrotra.mobilepos.ui.table

import android.content.Intent
import android.util.Log
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.ui.new_order.NewOrder
import com.garrotra.mobilepos.utils.Constants

fun TableFragment.openNewOrder(order: Order) {

    Log.e(
        "SocketService",
        "SocketServiceksksksk " + order.table.toString()
    )

    val json = Gson().toJson(order)
    myApp.emitDataInSocket(json, Constants.CREATE_ORDER_TOPIC, false)
    findNavController().popBackStack()

    val intent = Intent(
        requireActivity(),
        NewOrder::class.java
    )
    intent.putExtra("order_object", Gson().toJson(order))
    startActivity(intent)

}
