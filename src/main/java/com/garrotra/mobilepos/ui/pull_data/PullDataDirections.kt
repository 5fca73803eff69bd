/*
 * Navigation actions that leave the data pull screen, one to the dashboard and one back to the
 * splash screen; neither takes arguments.
 */
package com.garrotra.mobilepos.ui.pull_data

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrotra.mobilepos.R

class PullDataDirections private constructor() {
    companion object {
        fun actionPullDataToDashboard(): NavDirections =
            ActionOnlyNavDirections(R.id.action_pullData_to_dashboard)

        fun actionPullDataToSplash(): NavDirections =
            ActionOnlyNavDirections(R.id.action_pullData_to_splash)
    }
}
