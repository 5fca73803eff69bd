/*
 * Picks which list backs the report adapter from the isOnlineReport argument, then requests the
 * business's report from the server. FetchReportCallback receives the answer together with this
 * screen.
 */
package com.garrotra.mobilepos.ui.reports

import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.adapter.ReportAdapter
import com.garrotra.mobilepos.databinding.FragmentFullReportBinding
import com.garrotra.mobilepos.model.FullReportModel
import com.garrotra.mobilepos.model.ReportTextModel
import com.garrotra.mobilepos.network.InterfaceAPI
import com.garrotra.mobilepos.network.RetrofitClientInstance
import com.garrotra.mobilepos.ui.base.BaseFragment
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.toNonNullString

/**
 * The server's report of the business's online orders. As the online report it shows the rows
 * in [reports]; otherwise the online orders are one section, [onlineReports].
 */
class FullReport : BaseFragment<FragmentFullReportBinding>() {
    var fullReport: FullReportModel? = null
    var isOnlineReport = true
    val reports = ArrayList<ReportTextModel>()
    val onlineReports = ArrayList<ReportTextModel>()
    var reportAdapter: ReportAdapter? = null

    override fun getLayoutId() = R.layout.fragment_full_report

    override fun setupUI() {
        // getBoolean gives false when the key is missing, which overrides the field's true
        // default; requireArguments throws if no arguments were passed.
        isOnlineReport = requireArguments().getBoolean("isOnlineReport")
        // The adapter holds the list object itself, so filling that same list later changes what
        // the adapter shows.
        reportAdapter = ReportAdapter(if (isOnlineReport) reports else onlineReports)
        viewDataBinding!!.rvReports.adapter = reportAdapter
        // With no Retrofit instance nothing is requested, and a missing business id goes into the
        // path as an empty string.
        RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)
            ?.fetchFullReport(MyApp.ourInstance.myPreferences.businessId.toNonNullString())
            ?.enqueue(FetchReportCallback(this))
    }

    fun reportAsync() {
        ReportAsyncUpdate(this).run()
    }
}
