package com.garrotra.mobilepos.ui.table

import com.garrotra.mobilepos.utils.showCustomToast

/**
 * Call this on the main thread.
 */
fun TableFragment.notifyTableStatusChanged() {
    requireContext().showCustomToast("Table status changed successfully")

    viewDataBinding!!.rvTableList.adapter!!.notifyDataSetChanged()
}
