/*
 * Starts the app under Robolectric after backend() and checks the first screen: the application
 * class, the start destination, and the business names listed in order.
 */
package com.garrotra.mobilepos

import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.ui.select_business.SelectBusiness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start: the launcher activity with the backend stand-in, printing its first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsOnSelectBusiness() {
        backend()
        val activity = startApp()
        assertTrue(activity.application is MyApp)
        assertEquals(R.id.selectBusiness, activity.navController.currentDestination!!.id)
        val screen = activity.currentFragment as SelectBusiness
        // The list comes from an enqueued request, so the rows are read only after it has been
        // filled.
        idleUntil { screen.businesses.isNotEmpty() }
        val shown = screen.viewDataBinding!!.rvBusinessList.rowTexts()
        // Printed for a reader of the test output; the assertions decide the result.
        println("First screen: Select business, listing " + shown.joinToString(", ") + "; Next enabled: " + screen.viewDataBinding!!.btnNext.isEnabled)
        assertEquals(listOf("Corner Cafe", "Harbour Grill", "Closed Bistro"), shown)
    }
}
