/*
 * Builds the NavDirections objects that the dashboard hands to the navigation controller for each
 * outgoing action. Three actions carry one argument each. Their private data classes write that
 * argument into a fresh Bundle on every getArguments call. The other actions wrap only an action
 * ID and so pass no arguments.
 */
package com.garrotra.mobilepos.ui.dashboard

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrotra.mobilepos.R

/**
 * The private constructor leaves the companion factories as the only entry point, and callers see
 * only the NavDirections interface, never the concrete classes.
 */
class DashboardDirections private constructor() {
  private data class ActionDashboardToOrderHistory(
    val isFRomOrderHistory: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dashboard_to_orderHistory

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The receiving destination must read the flag under this exact key string, including its
      // mixed casing.
      result.putBoolean("isFRomOrderHistory", this.isFRomOrderHistory)
      return result
    }
  }

  /**
   * The default is the four-character text "null", not a Kotlin null, so leaving out the argument
   * puts that string into the Bundle.
   */
  private data class ActionDashboardToPullData(
    val destination: String? = "null"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dashboard_to_pullData

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("destination", this.destination)
      return result
    }
  }

  private data class ActionDashboardToTableFragment(
    val isFromNewOrder: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dashboard_to_tableFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isFromNewOrder", this.isFromNewOrder)
      return result
    }
  }

  companion object {
    fun actionDashboardToOrderHistory(isFRomOrderHistory: Boolean = false): NavDirections =
        ActionDashboardToOrderHistory(isFRomOrderHistory)

    fun actionDashboardToPullData(destination: String? = "null"): NavDirections =
        ActionDashboardToPullData(destination)

    /**
     * Action-only directions supply an empty argument Bundle.
     */
    fun actionDashboardToUserLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_userLogin)

    fun actionDashboardToLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_login)

    fun actionDashboardSelf(): NavDirections = ActionOnlyNavDirections(R.id.action_dashboard_self)

    fun actionDashboardToSettingsActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_settingsActivity)

    fun actionDashboardToExternalPayment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_externalPayment)

    fun actionDashboardToReservation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_reservation)

    fun actionDashboardToTableFragment(isFromNewOrder: Boolean = false): NavDirections =
        ActionDashboardToTableFragment(isFromNewOrder)
  }
}
