/*
 * Dismisses the progress dialog, then refreshes the table adapter when a table list is given and
 * the floor adapter when the floor list is non-empty.
 */
package com.garrotra.mobilepos.ui.table

import com.garrotra.mobilepos.data.model.Floor
import com.garrotra.mobilepos.data.model.Table

fun TableFragment.updateTableScreen(listOfTable: MutableList<Table>?, listOfFloor: MutableList<Floor>?) {
    progressDialog?.dismiss()
    listOfTable?.let {
        tableListAdapter?.notifyList(it)
        myApp.shallWeRefreshOrders = true
    }
    if (!listOfFloor.isNullOrEmpty()) {
        floorListAdapter?.notifyList(listOfFloor)
    }
}
