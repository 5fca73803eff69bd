/*
 * Saves an order with its table and customer to the local database, then opens it. The customer is
 * stored first so the order can carry its id and name. The order is inserted before its display id
 * is built, because that id uses the generated order id.
 */
package com.garrotra.mobilepos.ui.table

import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TableFragment.saveOfflineOrder(order: Order, customer: Customer) {
    order.table?.let {
        myApp.appDatabase.tableDao().insert(it)
    }
    selectedCustomer=customer
    // An id above zero means the customer is already stored; otherwise insert returns the new row
    // id.
    if(customer._id>0){
        myApp.appDatabase.customerDao().update(customer)
    }else{
        customer._id = myApp.appDatabase.customerDao().insert(customer).toInt()
    }
    order._customer_id=customer._id
    order.customer_name=customer.name
    order.unique_id=""+System.currentTimeMillis()/1000 +myApp.myPreferences.businessId+myApp.myPreferences.registeredDevice?.id.toNonNullString()
    order._id = myApp.appDatabase.orderDao().insert(order).toInt()
    val prefix = myApp.myPreferences.loggedInUser?.preffix.toNonNullString()
    if (!Validators.isNullOrEmpty(prefix)) {
        val orderId=prefix + order._id
        order.display_order_id = orderId

        myApp.appDatabase.orderDao().updateDisplayOrderId(order._id,orderId)
    }
    withContext(Dispatchers.Main) {
        openNewOrder(order)
    }
}
