/*
 * Inserts the table through the table DAO, then reports the change on the main thread.
 */
package com.garrotra.mobilepos.ui.table

import com.garrotra.mobilepos.data.model.Table
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TableFragment.insertTableAndNotify(table: Table) {
    myApp.appDatabase.tableDao().insert(table)
    withContext(Dispatchers.Main) {
        notifyTableStatusChanged()
    }
}
