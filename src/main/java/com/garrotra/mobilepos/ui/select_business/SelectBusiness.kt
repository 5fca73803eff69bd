/*
 * Shows a list of businesses for the signed-in admin, stores the one picked and moves on when Next
 * is tapped. setupUI fetches the shared preferences, builds the list adapter and then asks the
 * server for businesses. That order matters because initAdapter reads myPreferences straight away.
 * A tap on a row saves the business id and the admin, with the business attached, to both the
 * normal and the offline-login slots. Next then goes either to splash or to device registration,
 * depending on the login email.
 */
package com.garrotra.mobilepos.ui.select_business

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.adapter.BusinessSelectionAdapter
import com.garrotra.mobilepos.databinding.FragmentSelectBusinessBinding
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.network.InterfaceAPI
import com.garrotra.mobilepos.network.RetrofitClientInstance
import com.garrotra.mobilepos.ui.base.BaseFragment
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.MyPreferences
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.disableForOneSecond
import com.garrotra.mobilepos.utils.isNetworkConnected
import com.garrotra.mobilepos.utils.showCustomToast
import com.garrotra.mobilepos.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectBusiness : BaseFragment<FragmentSelectBusinessBinding>() {

    /**
     * Set only by a row tap and holds the last business tapped.
     */
    var selectedBusiness: Business? = null
    lateinit var selectBusinessAdapter: BusinessSelectionAdapter
    /**
     * Starts empty and is passed to the adapter when it is built.
     */
    var businesses: ArrayList<Business> = ArrayList()
    private lateinit var myPreferences: MyPreferences

    override fun getLayoutId() = R.layout.fragment_select_business

    override fun setupUI() {
        myPreferences = MyApp.ourInstance.myPreferences
        initAdapter()
        callBusinessListApi()
    }

    /**
     * Adds nothing to the base behaviour; the screen is set up in setupUI.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initAdapter() {
        // Next stays disabled until a business is chosen, either by a tap or through a stored id
        // below.
        viewDataBinding!!.btnNext.isEnabled = false

        selectBusinessAdapter = BusinessSelectionAdapter(businesses,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    viewDataBinding!!.btnNext.isEnabled = true
                    // Unchecked cast: a row whose data is not a Business throws
                    // ClassCastException. If no admin is stored, null is saved back to both admin
                    // slots.
                    selectedBusiness = data as Business
                    myPreferences.saveBusinessId(selectedBusiness?.id)
                    myPreferences.saveForOfflineLoginBusinessId(selectedBusiness?.id)

                    val loggedInAdmin = myPreferences.loggedInAdmin
                    loggedInAdmin?.selected_business = selectedBusiness
                    myPreferences.saveLoggedInAdmin(loggedInAdmin)
                    myPreferences.saveForOfflineLoginLoggedInAdmin(loggedInAdmin)
                }
            })

        //Check if previously select business ID is available
        if (!Validators.isNullOrEmpty(myPreferences.businessId)) {
            // A stored id preselects its row and enables Next without a tap, so a returning user
            // can go straight on.
            selectBusinessAdapter.setSelectedBusinessId(myPreferences.businessId.toNonNullString())
            viewDataBinding!!.btnNext.isEnabled = true
        }

        viewDataBinding!!.rvBusinessList.adapter = selectBusinessAdapter

        viewDataBinding!!.rvBusinessList.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        viewDataBinding!!.btnNext.setOnClickListener {
            it.disableForOneSecond()

            val loggedInAdmin = myPreferences.loggedInAdmin
            val loggedInEmail = loggedInAdmin?.login_email.toNonNullString()

            // Only this one email, matched ignoring case, goes to splash. Every other login goes
            // to device registration.
            if (loggedInEmail.equals("store-review@mail.example", ignoreCase = true))
                findNavController().navigate(SelectBusinessDirections.actionSelectBusinessToSplash())
            else
                findNavController().navigate(SelectBusinessDirections.actionSelectBusinessToRegisterDevice())
        }
    }

    private fun callBusinessListApi() {
        val ctx = requireContext()
        // With no network, only a toast appears; the spinner stays hidden and the list stays
        // empty.
        if (ctx.isNetworkConnected()) {
            viewDataBinding!!.progressBusiness.visibility = View.VISIBLE
            // The request is built off the main thread and its result goes to BusinessListCallback
            // with this fragment. If retrofitInstance is null, no request is made.
            lifecycleScope.launch(Dispatchers.IO) {
                val call =
                    RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)
                        ?.fetchBusinessList()
                call?.enqueue(BusinessListCallback(this@SelectBusiness))
            }
        } else {
            ctx.showCustomToast(getString(R.string.no_internet_connection))
        }
    }
}
