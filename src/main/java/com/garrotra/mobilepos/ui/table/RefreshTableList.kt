/*
 * Pushes a non-null table list into the adapter and flags orders for refresh.
 */
package com.garrotra.mobilepos.ui.table

import com.garrotra.mobilepos.data.model.Table

fun TableFragment.refreshTableList(listOfTable: MutableList<Table>?) {
    if (listOfTable != null) {
        tableListAdapter?.notifyList(listOfTable)
        myApp.shallWeRefreshOrders = true
    }
}
