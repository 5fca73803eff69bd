/*
 * Robolectric tests for the full report screen. Each test opens the screen through the app's
 * navigation with a chosen permission set, business id and online flag, waits for a readiness
 * condition, and then compares the texts of the report list's rows. Later server answers go
 * straight into a FetchReportCallback bound to the screen, so a test can replace the rows without
 * another fetch. The third and eighth permissions decide whether the order-count rows and the
 * payment-type rows appear.
 */
package com.garrotra.mobilepos

import android.view.View
import androidx.core.os.bundleOf
import com.garrotra.mobilepos.model.EposUserPermission
import com.garrotra.mobilepos.model.EposUserPermission.Actions
import com.garrotra.mobilepos.model.EposUserPermission.Permission
import com.garrotra.mobilepos.model.FullReportModel
import com.garrotra.mobilepos.model.ReportOrderPaymentMethod
import com.garrotra.mobilepos.model.ReportOrderType
import com.garrotra.mobilepos.network.InterfaceAPI
import com.garrotra.mobilepos.network.RetrofitClientInstance
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.ui.reports.FetchReportCallback
import com.garrotra.mobilepos.ui.reports.FullReport
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class FullReportTest {
    /**
     * Builds a Permission whose Actions flag is [on].
     */
    private fun p(on: Boolean) = Permission(Actions(on))

    /**
     * Turns all eight permissions on except the third and eighth, which follow [count] and
     * [payment]. With both off, the "Orders" row, the platform rows and the payment rows are
     * dropped.
     */
    private fun perms(count: Boolean = true, payment: Boolean = true) =
        EposUserPermission(p(true), p(true), p(count), p(true), p(true), p(true), p(true), p(payment))

    /** The report screen for [business] under [permission], once [ready]. */
    private fun open(
        online: Boolean = true, business: String = "b1", permission: EposUserPermission = perms(),
        ready: (FullReport) -> Boolean = { it.viewDataBinding!!.btnPrint.isEnabled },
    ): FullReport {
        // Stored on MyApp before the app starts, so the screen reads it when it builds its rows.
        MyApp.userPermission = permission
        seedAdmin()
        app.myPreferences.saveBusinessId(business)
        backend()
        val activity = startApp()
        // When "isOnlineReport" is false the screen switches to the offline layout, which has only
        // an "Online orders" section.
        activity.navController.navigate(R.id.fullReport, bundleOf("isOnlineReport" to online))
        // The default condition waits for the print button, which becomes enabled only after a
        // successful load. The error test passes a toast check instead, because print stays
        // disabled there.
        idleUntil { (activity.currentFragment as? FullReport)?.let(ready) == true }
        return activity.currentFragment as FullReport
    }

    private fun FullReport.shown() = viewDataBinding!!.rvReports.rowTexts()

    /** A later report answer delivered to the screen's callback. */
    private fun FullReport.answer(model: FullReportModel) = answer(Response.success(model))

    /**
     * Builds a real Retrofit call only to satisfy the onResponse signature, so the response
     * reaches the screen without going through the network.
     */
    private fun FullReport.answer(response: Response<FullReportModel>) {
        val call = RetrofitClientInstance.retrofitInstance!!.create(InterfaceAPI::class.java).fetchFullReport("b1")
        FetchReportCallback(this).onResponse(call, response)
        idleUntil { true }
    }

    /**
     * Rows that stay whatever the two toggled permissions are. Amounts are shown with two
     * decimals, so a float of 8 appears as "8.00".
     */
    private val tail = listOf("Reservations  1", "Order Businesses  2", "Order Commission  1.35", "Order type", "Delivery  2  28.25", "Collection  1  8.00")

    @Test
    fun reportShowsAllowedRowsAndEnablesPrint() {
        val screen = open()
        val rows = listOf("Orders  3", "Android   1  12.50", "Web  1  8.00", "IOS   1  15.75") + tail +
            listOf("Payment type", "Card  2  28.25", "Cash  1  8.00")
        assertEquals(rows, screen.shown())
        // The progress indicator must be hidden once the report has loaded.
        assertEquals(View.GONE, screen.viewDataBinding!!.progressReport.visibility)
    }

    @Test
    fun permissionOffOrEmptyListDropsItsRows() {
        val screen = open(permission = perms(count = false, payment = false))
        assertEquals(tail, screen.shown())
        // Permissions are switched back on before the next answer, so the rows it produces follow
        // the model alone.
        MyApp.userPermission = perms()
        // With both order-type lists empty, the "Order type" header and its rows are left out. One
        // cash payment of 2f produces the header plus "Cash  1  2.00", and the four leading
        // strings fill the Orders, Reservations, Businesses and Commission rows in that order.
        screen.answer(FullReportModel("1", "0", "1", "0.50", web_online_order_count = emptyList(), online_order_type = emptyList(),
            online_order_payment = listOf(ReportOrderPaymentMethod("Cash", 1, 2f))))
        assertEquals(listOf("Orders  1", "Reservations  0", "Order Businesses  1", "Order Commission  0.50", "Payment type", "Cash  1  2.00"),
            screen.shown())
    }

    @Test
    fun offlineModeFillsOnlineReports() {
        val screen = open(online = false)
        assertEquals(listOf("Online orders", "Android   1  12.50", "Web  1  8.00", "IOS   1  15.75"), screen.shown())
        // Offline mode fills only the online rows and leaves reports empty.
        assertTrue(screen.reports.isEmpty())
        // A later answer replaces the rows: "web" is shown as "Web" and 40f as "40.00".
        screen.answer(FullReportModel(web_online_order_count = listOf(ReportOrderType("web", 5, 40f))))
        assertEquals(listOf("Online orders", "Web  5  40.00"), screen.shown())
    }

    @Test
    fun badRequestShowsServerMessage() {
        // The backend rejects business "nope" with a message, so the readiness check waits for a
        // toast instead of the print button.
        val screen = open(business = "nope") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Business not found", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.viewDataBinding!!.btnPrint.isEnabled)
        assertTrue(screen.reports.isEmpty())
        // A 400 whose body is plain text produces the generic toast instead of a server message.
        screen.answer(Response.error(400, ResponseBody.create(null, "Bad Request")))
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }
}
