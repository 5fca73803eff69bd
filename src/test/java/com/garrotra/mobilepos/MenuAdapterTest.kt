/*
 * Robolectric tests for MenuAdapter in its two constructor forms. Each test attaches the adapter
 * to a RecyclerView inside a started activity's content view and then inspects the bound rows. A
 * shared listener records clicked positions, and checkedId shows which exclusion the checkable
 * form has recorded.
 */
package com.garrotra.mobilepos

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.data.model.ExclusionModel
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.ui.reports.MenuAdapter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuAdapterTest {
    private val clicks = mutableListOf<Int>()
    /**
     * The third flag is true only for "Starters". In the checkable form only that row is recorded
     * in checkedId.
     */
    private val models = arrayListOf(ExclusionModel("e1", "Starters", true), ExclusionModel("e2", "Mains", false))
    private val listener = object : RecyclerViewItemClickListener {
        override fun onItemClick(position: Int, data: Any?) { clicks += position }
    }

    /**
     * Adds the list to the content view so it is laid out and its rows are bound before rows()
     * reads them.
     */
    private fun show(adapter: MenuAdapter): List<View> {
        val activity = startApp()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(list)
        return list.rows()
    }

    @Test
    fun greyRowsShowNamesAndReportClicks() {
        val adapter = MenuAdapter(models, listener)
        val rows = show(adapter)
        assertEquals(listOf("Starters", "Mains"), rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        assertNotNull(rows[0].findViewById(R.id.imgItem))
        // In the plain form, a click on the row itself reports its position and leaves checkedId
        // null.
        rows[0].performClick()
        assertEquals(listOf(0), clicks)
        assertNull(adapter.checkedId)
    }

    @Test
    fun outerCheckableListRecordsOnlyCheckableRows() {
        // This form drops the row image, and clicks go through cvMain.
        val adapter = MenuAdapter(models, true, true, listener)
        val rows = show(adapter)
        assertNull(rows[0].findViewById(R.id.imgItem))
        // "Mains" has its flag false, so its click is reported as position 1 but checkedId stays
        // null. The later "Starters" click sets it to "e1".
        rows[1].findViewById<View>(R.id.cvMain).performClick()
        assertNull(adapter.checkedId)
        rows[0].findViewById<View>(R.id.cvMain).performClick()
        assertEquals("e1", adapter.checkedId)
        assertEquals(listOf(1, 0), clicks)
    }
}
