/*
 * Checks the business picker that MainActivity opens for a saved admin. chooseBusinessAndNext
 * resets the backend, saves an admin with the given email, waits for the list to load, taps one
 * row and then Next, and returns the navigation destination. The other tests cover a business id
 * saved beforehand and the offline case.
 */
package com.garrotra.mobilepos

import com.garrotra.mobilepos.model.Admin
import com.garrotra.mobilepos.ui.select_business.SelectBusiness
import com.garrotra.mobilepos.utils.MyPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectBusinessTest {
    private fun chooseBusinessAndNext(email: String, row: Int): Int {
        backend()
        app.myPreferences.saveLoggedInAdmin(Admin(email))
        val activity = startApp()
        val screen = activity.currentFragment as SelectBusiness
        // The list fills asynchronously, so the looper is run until businesses is non-empty.
        idleUntil { screen.businesses.isNotEmpty() }
        // Next is expected to stay disabled until a row is chosen.
        assertFalse(screen.viewDataBinding!!.btnNext.isEnabled)
        screen.viewDataBinding!!.rvBusinessList.rows()[row].performClick()
        screen.viewDataBinding!!.btnNext.performClick()
        return activity.navController.currentDestination!!.id
    }

    @Test
    fun tappedBusinessIsSavedAndNextGoesToDeviceRegistration() {
        // Row 1 is expected to map to id b2, named Harbour Grill.
        assertEquals(R.id.registerDevice, chooseBusinessAndNext("owner@mail.example", 1))
        // Reads the raw preferences file to check that the choice is also written under the
        // OFFLINE_LOGIN keys, with the admin JSON holding the business name.
        val preferences = app.getSharedPreferences("mobilepos", 0)
        assertEquals("b2", app.myPreferences.businessId)
        assertEquals("b2", preferences.getString(MyPreferences.OFFLINE_LOGIN_BUSINESS_ID, null))
        assertEquals("Harbour Grill", app.myPreferences.loggedInAdmin!!.selected_business!!.name)
        assertTrue(preferences.getString(MyPreferences.OFFLINE_LOGIN_ADMIN, null)!!.contains("Harbour Grill"))
    }

    @Test
    fun reviewAccountGoesBackToSplash() {
        // This account differs only in its email, yet it is expected to land on splash instead of
        // registerDevice.
        assertEquals(R.id.splash, chooseBusinessAndNext("Store-Review@mail.example", 0))
    }

    @Test
    fun savedBusinessIsPreselected() {
        backend()
        app.myPreferences.saveBusinessId("b2")
        val screen = startApp().currentFragment as SelectBusiness
        // A saved id is expected to enable Next right after startup, with no tap.
        assertTrue(screen.viewDataBinding!!.btnNext.isEnabled)
    }

    @Test
    fun offlineShowsToastAndMakesNoRequest() {
        val server = backend()
        goOffline()
        val screen = startApp().currentFragment as SelectBusiness
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // Gives any late request time to reach the server before checking that none arrived.
        Thread.sleep(200)
        assertTrue(server.requests().isEmpty())
        assertTrue(screen.businesses.isEmpty())
    }
}
