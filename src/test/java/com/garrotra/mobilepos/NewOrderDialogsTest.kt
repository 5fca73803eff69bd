/*
 * Robolectric tests for three new-order dialogs: print options, send order and tip/discount. show
 * sets a bundle of arguments, shows the dialog on a shared offline activity and idles; results
 * come back through one DialogDismissListener into got. Setting arguments are JSON objects with a
 * "value" field, and print permissions come from the global MyApp.userPermission. The tip tests
 * type on a keypad list and check the amount field, the preview charge rows and the apply button.
 */
package com.garrotra.mobilepos

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R.id.*
import com.garrotra.mobilepos.interface_.DialogDismissListener
import com.garrotra.mobilepos.model.EposUserPermission
import com.garrotra.mobilepos.model.EposUserPermission.*
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.ui.new_order.PrintOptionsDialogFragment
import com.garrotra.mobilepos.ui.new_order.SendOrderDialogFragment
import com.garrotra.mobilepos.ui.new_order.TipDiscountDialogFragment
import com.garrotra.mobilepos.utils.DISCOUNT
import com.garrotra.mobilepos.utils.GRATUITY
import com.garrotra.mobilepos.utils.SERVICE_CHARGE
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewOrderDialogsTest {
    /**
     * Lazy, so goOffline runs before the app starts and the activity is created only when the
     * first dialog is shown.
     */
    private val activity by lazy { goOffline(); startApp() }
    private val got = mutableListOf<Any?>()
    private val l = object : DialogDismissListener { override fun onDialogDismiss(data: Any?) { got += data } }

    /**
     * MyApp.userPermission is global, so it is cleared to keep one test's permissions out of the
     * next.
     */
    @After fun resetPermission() { MyApp.userPermission = null }

    private fun on(v: String) = """{"value":"$v"}"""
    /**
     * The first permission controls print-all and the second controls print-bill. perm(false,
     * true) with both settings on shows only the bill button.
     */
    private fun perm(all: Boolean, bill: Boolean) { MyApp.userPermission = EposUserPermission(Permission(Actions(all)), Permission(Actions(bill))) }

    /**
     * Arguments must be set before show, because the dialog reads them while it builds its view.
     */
    private fun show(d: DialogFragment, vararg args: Pair<String, Any?>): View {
        d.arguments = bundleOf(*args)
        d.show(activity.supportFragmentManager, "d")
        idle()
        return d.requireView()
    }
    private fun View.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }
    private fun print() = PrintOptionsDialogFragment().apply { setDialogDismissListener(l) }

    @Test
    fun printOptionsReportChoiceOrCloseOnBack() {
        perm(true, true)
        val d = print()
        // Both "True" and "1" count as enabled.
        val v = show(d, "printBillSetting" to on("True"), "printAllSetting" to on("1"))
        assertEquals(listOf(true, true), v.shown(btnPrintBill, btnPrintAll))
        v.tap(btnPrintBill)
        assertEquals(listOf("print_bill"), got)
        // Choosing an option reports its code and dismisses the dialog.
        assertFalse(d.isAdded)
        val all = print()
        show(all, "printAllSetting" to on("true")).tap(btnPrintAll)
        val back = print()
        // chipBack dismisses without reporting anything, so got gains only "print_all".
        show(back, "printAllSetting" to on("true")).tap(chipBack)
        assertEquals(listOf("print_bill", "print_all"), got)
        assertFalse(all.isAdded || back.isAdded)
    }

    @Test
    fun printButtonsNeedPermissionAndEnabledSetting() {
        val both = arrayOf("printBillSetting" to on("tRUe"), "printAllSetting" to on("1"))
        perm(true, true)
        // Matching ignores case for "tRUe", but "yes" is not accepted. Further down, "0" and " 1"
        // with a leading space disable, and a missing setting hides its button.
        assertEquals(listOf(true, false), show(print(), "printBillSetting" to on("tRUe"), "printAllSetting" to on("yes")).shown(btnPrintBill, btnPrintAll))
        assertEquals(listOf(false, true), show(print(), "printBillSetting" to on("0"), "printAllSetting" to on("1")).shown(btnPrintBill, btnPrintAll))
        assertEquals(listOf(false, false), show(print(), "printBillSetting" to on(" 1")).shown(btnPrintBill, btnPrintAll))
        perm(false, true)
        // With the print-all permission off, that button stays hidden even though its setting is
        // on.
        assertEquals(listOf(true, false), show(print(), *both).shown(btnPrintBill, btnPrintAll))
        MyApp.userPermission = null
        // With no permissions at all, both buttons are hidden.
        assertEquals(listOf(false, false), show(print(), *both).shown(btnPrintBill, btnPrintAll))
    }

    @Test
    fun sendOrderShowsButtonsBySettingAndReportsCodes() {
        val buttons = intArrayOf(btnSendFullOrder, btnSendDuplicateFullOrder, btnSendOrderUpdate, btnSendDuplicateOrderUpdate)
        // "TRUE" and "1" enable, "0" disables, and the absent duplicate-update setting hides its
        // button, which gives true, true, false, false.
        val v = show(SendOrderDialogFragment(), "sendOrderMainSetting" to on("TRUE"), "sendOrderUpdateMainSetting" to on("0"), "sendDupOrderMainSetting" to on("1"))
        assertEquals(listOf(true, true, false, false), v.shown(*buttons))
        val all = arrayOf("sendOrderMainSetting", "sendOrderUpdateMainSetting", "sendDupOrderMainSetting", "sendDupOrderUpdateMainSetting").map { it to on("1") }.toTypedArray()
        // The buttons report "1" to "4" as strings, in array order, and each choice closes its
        // dialog.
        buttons.forEachIndexed { i, id ->
            val d = SendOrderDialogFragment().apply { setDialogDismissListener(l) }
            show(d, *all).tap(id)
            assertEquals("${i + 1}", got.last())
            assertFalse(d.isAdded)
        }
    }

    private lateinit var tipDialog: TipDiscountDialogFragment
    private fun tip(task: String, charges: String = "[]"): View {
        tipDialog = TipDiscountDialogFragment().apply { setDialogDismissListener(l) }
        // The cart total shows grand_total, 48 as "£48.00", while percentages are taken of
        // sub_total, 40.
        return show(tipDialog, "title" to "T $task", "isFromWhichTask" to task, "sub_total" to 40f, "grand_total" to 48f, "orderCharges" to charges)
    }
    /**
     * Taps the keypad row whose text equals each key. first throws if no such key exists.
     */
    private fun View.keys(vararg k: String) = k.forEach { key ->
        findViewById<RecyclerView>(rvNumbers).rows().first { (it as TextView).text == key }.performClick()
    }
    private fun View.amount() = findViewById<EditText>(etDiscountAmount).text.toString()
    private fun View.charges() = findViewById<RecyclerView>(rvDiscountCharges).rowTexts()
    private fun View.applyEnabled() = findViewById<View>(btnApplyDiscount).isEnabled

    @Test
    fun discountPercentOfSubTotalPreviewsAndApplies() {
        val v = tip(DISCOUNT)
        assertEquals("T discount", v.findViewById<TextView>(tvDiscountTitle).text.toString())
        assertEquals("£48.00", v.findViewById<TextView>(tvCartTotal).text.toString())
        assertEquals(app.getString(R.string.apply_discount), v.findViewById<TextView>(btnApplyDiscount).text.toString())
        // Digits fill from the right with two decimals, so 1, 5, 0, 0 gives "15.00". Fifteen
        // percent of the 40 sub-total is 6, shown as "£6.00" and applied as 6f.
        v.keys("1", "5", "0", "0", "Done")
        assertEquals("15.00", v.amount())
        assertEquals(listOf("Discount  £6.00"), v.charges())
        assertTrue(v.applyEnabled())
        v.tap(btnApplyDiscount)
        assertEquals(listOf(6f), got)
        assertFalse(tipDialog.isAdded)
    }

    @Test
    fun flatGratuityUpdatesItsRowAndDeleteDropsLastDigit() {
        val v = tip(GRATUITY, """[{"chargeName":"Discount","amount":"1.00"},{"chargeName":"gratuity","amount":"2.00"}]""")
        assertEquals(app.getString(R.string.apply_tips), v.findViewById<TextView>(btnApplyDiscount).text.toString())
        // clFlat switches to a flat amount. Five digits give 150.00, and Del drops the last one,
        // leaving 15.00.
        v.tap(clFlat)
        v.keys("1", "5", "0", "0", "0", "Del")
        assertEquals("15.00", v.amount())
        // The gratuity row takes the typed amount, while the existing Discount row is kept as
        // passed in.
        assertEquals(listOf("Discount  £1.00", "gratuity  £15.00"), v.charges())
        v.keys("0")
        assertEquals("150.00", v.amount())
        v.tap(btnApplyDiscount)
        assertEquals(listOf(150f), got)
    }

    @Test
    fun servicePercentOver100IsIgnoredAndRefused() {
        val v = tip(SERVICE_CHARGE, """[{"chargeName":"Service Charge","amount":"3.00"}]""")
        assertEquals(app.getString(R.string.apply_service_charge), v.findViewById<TextView>(btnApplyDiscount).text.toString())
        // A zero amount disables the apply button.
        v.keys("0")
        assertEquals("0.00", v.amount())
        assertFalse(v.applyEnabled())
        v.keys("1", "5", "0", "0", "0")
        assertEquals("150.00", v.amount())
        // 150 percent is over the limit, so the preview keeps the last valid value: 15 percent of
        // 40 is £6.00.
        assertEquals(listOf("Service Charge  £6.00"), v.charges())
        v.tap(btnApplyDiscount)
        // Applying an over-limit value shows the toast, reports nothing and leaves the dialog
        // open.
        assertEquals("The service charge percentage cannot exceed 100.", ShadowToast.getTextOfLatestToast())
        assertTrue(got.isEmpty() && tipDialog.isAdded)
    }
}
