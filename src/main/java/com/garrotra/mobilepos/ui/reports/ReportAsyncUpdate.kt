/*
 * Hides the report's progress bar and, while an activity is attached, posts a stop-scroll and full
 * adapter refresh to the report list. Any exception, such as a null binding or adapter, is printed
 * and swallowed.
 */
package com.garrotra.mobilepos.ui.reports

import android.view.View

class ReportAsyncUpdate(private val report: FullReport) {
    fun run() {
        try {
            report.viewDataBinding!!.progressReport.visibility = View.GONE
            if (report.activity != null) {
                report.viewDataBinding!!.rvReports.post(Runnable {
                    report.viewDataBinding!!.rvReports.stopScroll()
                    report.reportAdapter!!.notifyDataSetChanged()
                })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
