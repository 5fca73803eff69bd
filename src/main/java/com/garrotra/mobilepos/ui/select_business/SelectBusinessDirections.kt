/*
 * Builds the navigation directions that lead away from the select-business screen. Each one
 * carries only its action id and no arguments.
 */
package com.garrotra.mobilepos.ui.select_business

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrotra.mobilepos.R

/**
 * The private constructor means the class is used only through its companion functions.
 */
class SelectBusinessDirections private constructor() {
    companion object {
        fun actionSelectBusinessToRegisterDevice(): NavDirections =
            ActionOnlyNavDirections(R.id.action_select_business_to_registerDevice)

        fun actionSelectBusinessToDashboard(): NavDirections =
            ActionOnlyNavDirections(R.id.action_select_business_to_dashboard)

        fun actionSelectBusinessToSplash(): NavDirections =
            ActionOnlyNavDirections(R.id.action_select_business_to_splash)
    }
}
