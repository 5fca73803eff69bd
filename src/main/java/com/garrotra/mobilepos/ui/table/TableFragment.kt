/*
 * Sets up empty table and floor adapters, reads all tables and floors from the local database on
 * an IO coroutine, and hands both lists to updateTableScreen on the main thread.
 */
package com.garrotra.mobilepos.ui.table

import androidx.lifecycle.lifecycleScope
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.adapter.FloorListAdapter
import com.garrotra.mobilepos.adapter.TableListAdapter
import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.databinding.FragmentTableBinding
import com.garrotra.mobilepos.ui.base.BaseFragment
import com.garrotra.mobilepos.ui.base.MyApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The floors and their tables, where an order for a table is started.
 */
class TableFragment : BaseFragment<FragmentTableBinding>() {
    var myApp: MyApp = MyApp.ourInstance
    var tableListAdapter: TableListAdapter? = null
    var floorListAdapter: FloorListAdapter? = null
    var selectedCustomer: Customer? = null

    override fun getLayoutId() = R.layout.fragment_table

    override fun setupUI() {
        // Attached empty first, so the lists have adapters before the database read returns.
        tableListAdapter = TableListAdapter(ArrayList())
        floorListAdapter = FloorListAdapter(ArrayList())
        viewDataBinding!!.rvTableList.adapter = tableListAdapter
        viewDataBinding!!.rvFloorList.adapter = floorListAdapter
        // lifecycleScope cancels this load if the fragment is destroyed, and Room would reject
        // these reads on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val tables = myApp.appDatabase.tableDao().list()
            val floors = myApp.appDatabase.floorDao().list()
            withContext(Dispatchers.Main) {
                // Both lists arrive together, so the screen is filled once, after both reads have
                // finished.
                updateTableScreen(tables, floors)
            }
        }
    }
}
