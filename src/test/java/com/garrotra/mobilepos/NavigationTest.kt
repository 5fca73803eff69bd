/*
 * Robolectric test that drives the app's NavController through the generated Directions actions
 * and checks the destination reached and the arguments passed. go can first navigate to the source
 * screen, then fires the action, idles and returns the new back-stack entry's arguments. Visits to
 * PullData must wait for its start fetch to fail with the business-not-found toast before leaving.
 */
package com.garrotra.mobilepos

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.garrotra.mobilepos.ui.dashboard.DashboardDirections as D
import com.garrotra.mobilepos.ui.login.user_login.UserLoginDirections as U
import com.garrotra.mobilepos.ui.pull_data.PullDataDirections
import com.garrotra.mobilepos.ui.reservation.ReservationDirections
import com.garrotra.mobilepos.ui.select_business.SelectBusinessDirections as S
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private lateinit var nav: NavController

    /**
     * A null [from] fires the action from the current destination, which is needed when the action
     * belongs to the screen already shown.
     */
    private fun go(from: Int?, directions: NavDirections, to: Int): Bundle {
        from?.let { nav.navigate(it) }
        nav.navigate(directions)
        idle()
        assertEquals(to, nav.currentDestination!!.id)
        // Returns an empty Bundle when the entry has no arguments, so callers can read values
        // without null checks.
        return nav.currentBackStackEntry!!.arguments ?: Bundle()
    }

    /** PullData's start fetch for an unknown business answers 400; waits for it before leaving. */
    private fun awaitPull() {
        idleUntil { ShadowToast.getTextOfLatestToast() == "Business not found" }
        // Reset so the next awaitPull waits for a new toast instead of matching this one.
        ShadowToast.reset()
    }

    @Test
    fun everyFactoryNavigatesFromItsScreenWithItsArguments() {
        backend()
        seedAdmin("b9")
        nav = startApp().navController
        // Each triple holds the action, its source screen and the expected destination. go first
        // navigates to the source, so the order of the list does not matter.
        listOf(
            Triple(S.actionSelectBusinessToRegisterDevice(), R.id.selectBusiness, R.id.registerDevice),
            Triple(S.actionSelectBusinessToSplash(), R.id.selectBusiness, R.id.splash),
            Triple(S.actionSelectBusinessToDashboard(), R.id.selectBusiness, R.id.dashboard),
            Triple(D.actionDashboardToUserLogin(), R.id.dashboard, R.id.userLogin),
            Triple(D.actionDashboardToLogin(), R.id.dashboard, R.id.login),
            Triple(D.actionDashboardSelf(), R.id.dashboard, R.id.dashboard),
            Triple(D.actionDashboardToSettingsActivity(), R.id.dashboard, R.id.settingsActivity),
            Triple(D.actionDashboardToExternalPayment(), R.id.dashboard, R.id.externalPayment),
            Triple(D.actionDashboardToReservation(), R.id.dashboard, R.id.reservation),
            Triple(ReservationDirections.actionReservationToReservationHistory(), R.id.reservation, R.id.reservationHistory),
            Triple(U.actionUserLoginToSelectBusiness(), R.id.userLogin, R.id.selectBusiness),
            Triple(U.actionUserLoginToLogin(), R.id.userLogin, R.id.login),
        ).forEach { (directions, from, to) -> go(from, directions, to) }
        // The argument keys are spelled exactly as the generated factories write them, including
        // "isFRomOrderHistory".
        assertTrue(go(R.id.dashboard, D.actionDashboardToOrderHistory(true), R.id.orderHistory).getBoolean("isFRomOrderHistory"))
        assertTrue(go(R.id.dashboard, D.actionDashboardToTableFragment(true), R.id.tableFragment).getBoolean("isFromNewOrder"))
        val user = """{"id":"u1","username":"Alice"}"""
        assertEquals(user, go(R.id.userLogin, U.actionUserLoginToSetPin(user), R.id.setPin).getString("user"))

        // With no argument the destination comes through as the string "null".
        assertEquals("null", go(R.id.dashboard, D.actionDashboardToPullData(), R.id.pullData).getString("destination"))
        awaitPull()
        // Already on pullData, so no source is given.
        go(null, PullDataDirections.actionPullDataToDashboard(), R.id.dashboard)
        assertEquals("x", go(null, D.actionDashboardToPullData("x"), R.id.pullData).getString("destination"))
        awaitPull()
        go(null, PullDataDirections.actionPullDataToSplash(), R.id.splash)
    }
}
