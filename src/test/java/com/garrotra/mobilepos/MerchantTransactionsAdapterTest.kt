/*
 * Robolectric tests for MerchantTransactionsAdapter, which shows a mixed list of Header,
 * MerchantTransaction, MerchantOrderTransaction and PaymentLink items, each in its own row layout.
 * The helper wires three listeners tagged click, refund and print, so each recorded string names
 * the callback that fired and the row position. The canReprint and showCheck options turn the
 * print button and check mode on or off. Tests read texts by view id and check which buttons are
 * visible.
 */
package com.garrotra.mobilepos

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.data.model.CalculatedFees
import com.garrotra.mobilepos.data.model.MerchantOrderTransaction
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.Header
import com.garrotra.mobilepos.model.MerchantTransaction
import com.garrotra.mobilepos.model.PaymentLink
import com.garrotra.mobilepos.ui.payment_module.payment_link.MerchantTransactionsAdapter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MerchantTransactionsAdapterTest {
    private val clicks = mutableListOf<String>()

    /**
     * Records "<name> <position>", so one list shows both which listener fired and for which row.
     */
    private fun listener(name: String) = object : RecyclerViewItemClickListener {
        override fun onItemClick(position: Int, data: Any?) { clicks += "$name $position" }
    }

    /**
     * Every item goes into one adapter, so the row index matches the argument order. The second
     * constructor argument is always true here.
     */
    private fun show(vararg items: Any, canReprint: Boolean = true, showCheck: Boolean = false): List<View> {
        val activity = startApp()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = MerchantTransactionsAdapter(arrayListOf(*items), true, canReprint, listener("click"), listener("refund"), listener("print"))
            .also { it.showCheck = showCheck }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(list)
        return list.rows()
    }

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsEachKindOfRowAndReportsTaps() {
        val rows = show(
            Header("Card payments", "£12.50"),
            MerchantTransaction(1250f, "Terminal", "2024-03-05 14:30:00", reporting_category = "Charge", card_brand = "visa"),
            MerchantOrderTransaction("42", CalculatedFees(1.35f), 20f, "Completed", "Delivery", "2024-03-05 09:05:00"),
            PaymentLink(15f, "2024-03-05T10:00:00Z", "Pending", "07700900123"),
        )
        assertEquals(listOf("Card payments", "£12.50"), rows[0].texts(R.id.tvTitleMain, R.id.tvTotal))
        // The transaction amount is in minor units: 1250 appears as "£12.50". The created text is
        // shown as day, month and 12-hour time.
        assertEquals(listOf("visa", "£12.50", "Terminal", "05 Mar, 02:30 PM"), rows[1].texts(R.id.tvBrand, R.id.tvAmount, R.id.tvType, R.id.tvDate))
        // showCheck defaults to false, so the check radio stays hidden.
        assertFalse(rows[1].shown(R.id.rbChecked))
        // The order row prefixes the id with "#ODR" and shows the calculated fee of 1.35 as its
        // amount, not the grand total of 20.
        assertEquals(listOf("#ODR42", "Delivery", "£1.35", "Completed", "COD", "05 Mar, 09:05 AM"),
            rows[2].texts(R.id.tvOrderId, R.id.tvBrand, R.id.tvAmount, R.id.tvType, R.id.tvPaymentMethod, R.id.tvDate))
        assertEquals(listOf("£15.00", "07700900123", "Pending", "05 Mar 10:00 AM"), rows[3].texts(R.id.tvAmount, R.id.tvPhone, R.id.tvStatus, R.id.tvDate))
        // Refund and print on a transaction row reach their own listeners with that row's
        // position. Resend on a link row goes to the click listener.
        rows[1].findViewById<View>(R.id.btnRefund).performClick()
        rows[1].findViewById<View>(R.id.btnPrint).performClick()
        rows[3].findViewById<View>(R.id.btnResend).performClick()
        assertEquals(listOf("refund 1", "print 1", "click 3"), clicks)
    }

    @Test
    fun refundsPaidLinksAndCheckToggling() {
        // A numeric created value is read as epoch seconds. A "refund" category shows "Refund" in
        // place of the card brand.
        val refund = MerchantTransaction(500f, created = "1709649000", reporting_category = "refund", card_brand = "visa")
        val order = MerchantOrderTransaction("7", grand_total = 20f)
        val rows = show(refund, MerchantTransaction(created = "0", reporting_category = "charge", refunded = true), order,
            PaymentLink(status = "paid"), Header("Links"), MerchantTransaction(created = "n/a", card_brand = "amex"), canReprint = false, showCheck = true)
        // The expected text is formatted in the test's default time zone from seconds times 1000,
        // as the adapter does.
        assertEquals(listOf("Refund", "£5.00", SimpleDateFormat("dd MMM, hh:mm a").format(Date(1709649000000))),
            rows[0].texts(R.id.tvBrand, R.id.tvAmount, R.id.tvDate))
        // Refund rows and refunded charges hide the refund button, and canReprint = false hides
        // print.
        assertFalse(rows[0].shown(R.id.btnRefund) || rows[1].shown(R.id.btnRefund) || rows[0].shown(R.id.btnPrint))
        // An order without calculated fees falls back to its grand total: 20f appears as "£20.00".
        assertEquals("£20.00", rows[2].texts(R.id.tvAmount)[0])
        // A paid link hides Resend, and a header built without a total hides tvTotal.
        assertFalse(rows[3].shown(R.id.btnResend) || rows[4].shown(R.id.tvTotal))
        // A created value that cannot be parsed is shown unchanged.
        assertEquals(listOf("amex", "n/a"), rows[5].texts(R.id.tvBrand, R.id.tvDate))
        // With showCheck on, a row tap toggles the item's checked flag and its radio button and
        // still reports the click. A second tap on row 0 unchecks it.
        rows[0].performClick()
        rows[2].performClick()
        assertTrue(refund.checked && order.checked && rows[0].findViewById<RadioButton>(R.id.rbChecked).isChecked)
        rows[0].performClick()
        assertFalse(refund.checked || rows[0].findViewById<RadioButton>(R.id.rbChecked).isChecked)
        assertEquals(listOf("click 0", "click 2", "click 0"), clicks)
    }
}
