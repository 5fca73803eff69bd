/*
 * Turns a fetched full report into display rows on the owning FullReport screen. It is Retrofit's
 * callback for that fetch. A 200 response with a body is stored on the screen, and the rows are
 * chosen by `isOnlineReport`. In online mode it rebuilds `reports`, with summary, order-type and
 * payment-type rows gated by the user's permissions, then refreshes the adapter. Otherwise it
 * rebuilds `onlineReports` with per-platform rows and calls `reportAsync`. Error codes and
 * failures show a toast, and outside online mode they still call `reportAsync`.
 */
package com.garrotra.mobilepos.ui.reports

import android.view.View

import com.garrotra.mobilepos.model.FullReportModel
import com.garrotra.mobilepos.model.ReportOrderPaymentMethod
import com.garrotra.mobilepos.model.ReportOrderType
import com.garrotra.mobilepos.model.ReportTextModel
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.showCustomToast
import com.garrotra.mobilepos.utils.toNonNullString

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Writes straight into the FullReport's public state: `fullReport`, both row lists, the binding
 * and the adapter. It must therefore run while that screen's binding is non-null.
 */
class FetchReportCallback(private val report: FullReport) :
    Callback<FullReportModel> {
    override fun onResponse(call: Call<FullReportModel>, response: Response<FullReportModel>) {
        // Hidden before any branching, so every HTTP response clears the spinner whatever its
        // code. onFailure does not hide it.
        report.viewDataBinding!!.progressReport.visibility = View.GONE
        if (response.isSuccessful) {
            val reportModel = response.body()

            if (reportModel != null) {

                // isSuccessful accepts any 2xx code, but only 200 builds rows. For example, a 204
                // reaches this check only if Retrofit still produced a body, and it then shows
                // `response.message()` as a toast.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Stored before the rows are built, so the full model stays available to
                        // the screen even if no permission allows any row.
                        report.fullReport = reportModel
                        if (report.isOnlineReport) {
                            // Cleared first so that a repeated fetch replaces the rows instead of
                            // appending a second copy.
                            report.reports.clear()
                            // Each permission check uses `!!`, so MyApp.userPermission and the
                            // named entry must be non-null here, or a NullPointerException ends
                            // the callback. The platform rows below depend on the same order-count
                            // permission as the "Orders" row.
                            if (MyApp.userPermission!!.online_order_count!!.actions.list) {
                                report.reports.add(
                                    ReportTextModel(
                                        "Orders",
                                        reportModel.online_order_count,
                                        ""
                                    )
                                )
                                // Only the first element of each platform list is read. For
                                // example, `[{count=3, total=12.5}]` becomes a row ("Android ",
                                // "3", df.format(12.5)), and any further elements are ignored. A
                                // null or empty list adds no row.
                                if (reportModel.android_online_order_count != null && reportModel.android_online_order_count!!.isNotEmpty()) {
                                    report.reports.add(
                                        ReportTextModel(
                                            "Android ",
                                            "" + reportModel.android_online_order_count!![0].count,
                                            MyApp.df.format(reportModel.android_online_order_count!![0].total)
                                        )
                                    )
                                }
                                if (reportModel.web_online_order_count != null && reportModel.web_online_order_count!!.isNotEmpty()) {
                                    report.reports.add(
                                        ReportTextModel(
                                            "Web",
                                            "" + reportModel.web_online_order_count!![0].count,
                                            MyApp.df.format(reportModel.web_online_order_count!![0].total)
                                        )
                                    )
                                }
                                if (reportModel.ios_online_order_count != null && reportModel.ios_online_order_count!!.isNotEmpty()) {
                                    report.reports.add(
                                        ReportTextModel(
                                            "IOS ",
                                            "" + reportModel.ios_online_order_count!![0].count,
                                            MyApp.df.format(reportModel.ios_online_order_count!![0].total)
                                        )
                                    )
                                }
                            }
                            // The reservation, business and commission checks are independent, so
                            // any mix of these rows can appear. Commission puts its text in the
                            // third field, while the other two use the second.
                            if (MyApp.userPermission!!.online_reservation_count!!.actions.list)
                                report.reports.add(
                                    ReportTextModel(
                                        "Reservations",
                                        reportModel.online_reservation_count,
                                        ""
                                    )
                                )
                            if (MyApp.userPermission!!.online_order_total_business!!.actions.list)
                                report.reports.add(
                                    ReportTextModel(
                                        "Order Businesses",
                                        reportModel.online_order_total_business,
                                        ""
                                    )
                                )
                            if (MyApp.userPermission!!.online_order_calculated_commission!!.actions.list)
                                report.reports.add(
                                    ReportTextModel(
                                        "Order Commission",
                                        "",
                                        reportModel.online_order_calculated_commission
                                    )
                                )

                            // Needs a non-empty list as well as the permission. The section adds a
                            // row built with `true` as the last argument and no count or total,
                            // then one row per order type in list order.
                            if (reportModel.online_order_type != null && reportModel.online_order_type!!.size > 0 && MyApp.userPermission!!.online_order_type!!.actions.list) {
                                report.reports.add(
                                    ReportTextModel(
                                        "Order type",
                                        "",
                                        null,
                                        null,
                                        null,
                                        true
                                    )
                                )
                                // The type and count are concatenated onto "" so that null values
                                // become the text "null" rather than failing. The total goes
                                // through MyApp.df.
                                for (r: ReportOrderType in reportModel.online_order_type!!)
                                    report.reports.add(
                                        ReportTextModel(
                                            "" + r.order_type,
                                            "" + r.count,
                                            MyApp.df.format(r.total)
                                        )
                                    )
                            }
                            // The same pattern as the order-type section: a `true` row, then one
                            // row per payment method, shown only when the list is non-empty and
                            // the permission allows it.
                            if (reportModel.online_order_payment != null && reportModel.online_order_payment!!.size > 0 && MyApp.userPermission!!.online_order_payment!!.actions.list) {
                                report.reports.add(
                                    ReportTextModel(
                                        "Payment type",
                                        "",
                                        null,
                                        null,
                                        null,
                                        true
                                    )
                                )
                                for (r: ReportOrderPaymentMethod in reportModel.online_order_payment!!)
                                    report.reports.add(
                                        ReportTextModel(
                                            "" + r.payment_method,
                                            "" + r.count,
                                            MyApp.df.format(r.total)
                                        )
                                    )
                            }

                        } else {
                            // Outside online mode only `onlineReports` is touched, holding one
                            // "Online orders" row plus the platform rows. No type, payment,
                            // reservation or commission rows are built here.
                            report.onlineReports.clear()
                            if (MyApp.userPermission!!.online_order_count!!.actions.list) {
                                report.onlineReports.add(
                                    ReportTextModel(
                                        "Online orders",
                                        "",
                                        null,
                                        null,
                                        null,
                                        true
                                    )
                                )

                                if (reportModel.android_online_order_count != null && reportModel.android_online_order_count!!.isNotEmpty()) {
                                    report.onlineReports.add(
                                        ReportTextModel(
                                            "Android ",
                                            "" + reportModel.android_online_order_count!![0].count,
                                            MyApp.df.format(reportModel.android_online_order_count!![0].total)
                                        )
                                    )
                                }
                                if (reportModel.web_online_order_count != null && reportModel.web_online_order_count!!.isNotEmpty()) {
                                    report.onlineReports.add(
                                        ReportTextModel(
                                            "Web",
                                            "" + reportModel.web_online_order_count!![0].count,
                                            MyApp.df.format(reportModel.web_online_order_count!![0].total)
                                        )
                                    )
                                }
                                if (reportModel.ios_online_order_count != null && reportModel.ios_online_order_count!!.isNotEmpty()) {
                                    report.onlineReports.add(
                                        ReportTextModel(
                                            "IOS ",
                                            "" + reportModel.ios_online_order_count!![0].count,
                                            MyApp.df.format(reportModel.ios_online_order_count!![0].total)
                                        )
                                    )
                                }
                            }
                            // Called even when the permission check added nothing, so the other
                            // path still runs after every 200 response with a body.
                            report.reportAsync()
                        }
                        // Print is enabled in both modes once a body has been stored.
                        // runOnUiThread is used because it needs a non-null activity.
                        if (report.activity != null) {
                            report.activity!!.runOnUiThread {
                                report.viewDataBinding!!.btnPrint.isEnabled = true
                            }

                        }
                        // Only online mode refreshes the adapter here. Posting to the RecyclerView
                        // queues the work on its UI thread, and stopScroll halts any fling before
                        // the whole data set is redrawn.
                        if (report.activity != null && report.isOnlineReport) {
                            report.viewDataBinding!!.rvReports.post(Runnable {
                                report.viewDataBinding!!.rvReports.stopScroll()
                                report.reportAdapter!!.notifyDataSetChanged()
                                report.viewDataBinding!!.btnPrint.visibility = View.VISIBLE
                            })
                        }

                    }
                } else report.requireContext().showCustomToast(response.message())
            } else {
                // A successful response with no body shows no toast. Outside online mode it still
                // calls reportAsync, so that path is not left waiting.
                if (!report.isOnlineReport)
                    report.reportAsync()
            }
        } else {
            // Outside online mode, reportAsync is called before the toast for every non-2xx code.
            if (!report.isOnlineReport)
                report.reportAsync()
            // A 400 body is parsed as JSON and its "message" is shown. A body that isn't JSON, or
            // has no "message", shows the generic text.
            if (response.code() == 400 && response.errorBody() != null) {
                // `errorBody().string()` reads the stream, so the body can be read only once. If
                // parsing fails, the empty JSONObject makes `optString` fall back to the generic
                // text.
                val errorObject = runCatching { JSONObject(response.errorBody()!!.string()) }.getOrDefault(JSONObject())
                report.requireContext().showCustomToast(errorObject.optString("message", "Something went wrong"))
            } else if (response.code() >= 500) {
                report.requireContext().showCustomToast("Something went wrong")
            } else {
                report.requireContext().showCustomToast("Something went wrong")
            }
        }
    }

    /**
     * Reached for network errors and for exceptions thrown while building or converting the
     * request or response. No row list is changed and the progress view is left as it is.
     */
    override fun onFailure(call: Call<FullReportModel>, t: Throwable) {
        if (!report.isOnlineReport)
            report.reportAsync()
        // Throwable.message may be null, so it passes through toNonNullString before the toast.
        report.requireContext().showCustomToast(t.message.toNonNullString())
    }
}
