/*
 * Builds the navigation actions that leave the user login screen; only the set-PIN action carries
 * an argument.
 */
package com.garrotra.mobilepos.ui.login.user_login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrotra.mobilepos.R

/**
 * The private constructor leaves only the companion functions in use.
 */
class UserLoginDirections private constructor() {
    /**
     * Being a data class, two of these with the same user compare equal.
     */
    private data class ActionUserLoginToSetPin(val user: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_userLogin_to_setPin

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Stored under "user", the key the set-PIN screen must read it by.
            result.putString("user", this.user)
            return result
        }
    }

    companion object {
        fun actionUserLoginToSelectBusiness(): NavDirections =
            ActionOnlyNavDirections(R.id.action_userLogin_to_selectBusiness)

        /** [user] is the user as JSON. */
        fun actionUserLoginToSetPin(user: String): NavDirections = ActionUserLoginToSetPin(user)

        fun actionUserLoginToLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_userLogin_to_login)
    }
}
