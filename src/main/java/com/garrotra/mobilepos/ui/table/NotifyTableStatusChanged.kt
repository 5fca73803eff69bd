package com.garrotra.mobilepos.ui.table

import com.garrotra.mobilepos.adapter.TableListAdapter
import com.garrotra.mobilepos.databinding.FragmentTableBinding
import com.garrotra.mobilepos.utils.showCustomToast

/**
 * Both casts throw if the binding or the adapter is of another type. Call this on the main thread.
 */
fun TableFragment.notifyTableStatusChanged() {
    requireContext().showCustomToast("Table status changed successfully")

    ((viewDataBinding as FragmentTableBinding).rvTableList.adapter as TableListAdapter).notifyDataSetChanged()
}
