/*
 * Handles the business list request for the select business screen. Both outcomes first hide the
 * progress bar, then either hand the list to the adapter or show a toast.
 */
package com.garrotra.mobilepos.ui.select_business

import android.view.View
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.utils.showCustomToast
import com.garrotra.mobilepos.utils.toNonNullString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the business list of [selectBusiness] from the server's answer.
 */
class BusinessListCallback(private val selectBusiness: SelectBusiness) : Callback<List<Business>> {
    override fun onResponse(call: Call<List<Business>>, response: Response<List<Business>>) {
        selectBusiness.viewDataBinding!!.progressBusiness.visibility = View.GONE
        val businesses = response.body()
        // Needs a 2xx status and a body; an empty list still goes to the adapter.
        if (response.isSuccessful && businesses != null) {
            selectBusiness.selectBusinessAdapter.notifyList(businesses)
        } else {
            selectBusiness.requireContext().showCustomToast("Error occurred while fetching businesses")
        }
    }

    override fun onFailure(call: Call<List<Business>>, t: Throwable) {
        selectBusiness.viewDataBinding!!.progressBusiness.visibility = View.GONE
        // A failure without a message shows an empty toast.
        selectBusiness.requireContext().showCustomToast(t.message.toNonNullString())
    }
}
