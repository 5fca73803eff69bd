/*
 * Drives RejectReasonDialogFragment under Robolectric. Each test calls show, which fills the
 * arguments bundle, shows the dialog on the app's activity and attaches a listener that appends
 * every dismiss payload to got. Helper extensions read the laid-out reason rows, the rows painted
 * in the highlight color, the title color and the free-text field. With these the tests check the
 * title color for types 2, 1 and 0, what tapping a row does, and what confirm or back hands to the
 * listener.
 */
package com.garrotra.mobilepos

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.interface_.DialogDismissListener
import com.garrotra.mobilepos.ui.reservation.RejectReasonDialogFragment
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RejectReasonDialogTest {
    /**
     * Lazy, so the connection is set offline before MainActivity starts, and this happens once per
     * test instance even when show runs twice in one test.
     */
    private val activity by lazy { goOffline(); startApp() }
    private val got = mutableListOf<Any?>()
    private lateinit var dialog: RejectReasonDialogFragment

    private fun show(type: Int, selected: String? = null): View {
        dialog = RejectReasonDialogFragment()
        dialog.setDialogDismissListener(object : DialogDismissListener { override fun onDialogDismiss(data: Any?) { got += data } })
        // The reasons string has five comma-separated parts, two of them empty, and the tests
        // expect only the three non-empty ones as rows.
        dialog.arguments = bundleOf("title" to "Reject", "info" to "Why?", "type" to type, "selected_reason" to selected, "reasons" to "Too busy,Closed,Other,,")
        dialog.show(activity.supportFragmentManager, "r")
        // requireView needs the dialog's view, which exists only after the queued show transaction
        // has run on the main looper.
        idle()
        return dialog.requireView()
    }
    private fun View.reasons() = findViewById<RecyclerView>(R.id.rvReasons).rows()
    /**
     * A row counts as highlighted when its MaterialCardView background equals enable_color; the
     * texts of those rows are returned.
     */
    private fun View.highlighted() = reasons().filter { (it as MaterialCardView).cardBackgroundColor.defaultColor == app.getColor(R.color.enable_color) }
        .map { it.findViewById<TextView>(R.id.tvReason).text.toString() }
    private fun View.titleColor() = findViewById<TextView>(R.id.tvTitle).currentTextColor
    private fun View.field() = findViewById<EditText>(R.id.etOtherReason)

    @Test
    fun tappedReasonIsHighlightedAndConfirmed() {
        val v = show(2)
        assertEquals(app.getColor(R.color.dialog_title_reject), v.titleColor())
        assertEquals("Why?", v.findViewById<TextView>(R.id.tvInfo).text.toString())
        assertEquals(3, v.reasons().size)
        v.reasons()[1].performClick()
        assertEquals(listOf("Closed"), v.highlighted())
        // Tapping a reason is expected to copy its text into the free-text field as well.
        assertEquals("Closed", v.field().text.toString())
        v.tap(R.id.btnConfirm)
        // Confirm is expected to pass the field's text to the listener once and to dismiss the
        // dialog.
        assertEquals(listOf("Closed"), got)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun otherNeedsTypedTextAndEmptyConfirmToasts() {
        val v = show(1)
        assertEquals(app.getColor(R.color.chip_green_color), v.titleColor())
        v.reasons()[0].performClick()
        // A second tap moves the highlight. Choosing Other leaves the field visible but empty, so
        // confirm is expected to toast and keep the dialog open until text is typed.
        v.reasons()[2].performClick()
        assertEquals(listOf("Other"), v.highlighted())
        assertEquals(View.VISIBLE, v.field().visibility)
        assertEquals("", v.field().text.toString())
        v.tap(R.id.btnConfirm)
        assertEquals("Please provide reason", ShadowToast.getTextOfLatestToast())
        assertTrue(got.isEmpty() && dialog.isAdded)
        v.field().setText("Driver late")
        v.tap(R.id.btnConfirm)
        assertEquals(listOf("Driver late"), got)
    }

    @Test
    fun preselectedReasonConfirmsWithoutTapAndBackCloses() {
        // The preselected "closed" is lower case: the "Closed" row is expected to be highlighted,
        // yet confirm is expected to send the raw "closed".
        val v = show(0, "closed")
        assertEquals(Color.parseColor("#A4A0A0"), v.titleColor())
        assertEquals(listOf("Closed"), v.highlighted())
        v.tap(R.id.btnConfirm)
        assertEquals(listOf("closed"), got)
        // The second show replaces dialog. chipBack must close it without adding a payload, so got
        // keeps only the first confirm's entry.
        show(5).tap(R.id.chipBack)
        assertFalse(dialog.isAdded)
        assertEquals(1, got.size)
    }
}
