/*
 * Tests the UserLogin screen. open resets the backend, seeds an admin with business b1, sets the
 * sync mode, inserts two users with Bob marked logged in, and navigates to userLogin until both
 * rows show. Helpers open a settings drawer entry, fetch the newest dialog after running the
 * looper, and submit a password in the password dialog. The tests use them to follow the password
 * gate on the sync mode, the caller id switch, a user's logout on the server and the admin logout.
 */
package com.garrotra.mobilepos

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.backend.BackendServer
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.ui.login.user_login.UserLogin
import com.garrotra.mobilepos.ui.main.MainActivity
import com.garrotra.mobilepos.utils.MyPreferences
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserLoginTest {
    private lateinit var activity: MainActivity
    private lateinit var screen: UserLogin

    private fun open(syncMode: String? = null): BackendServer {
        val server = backend()
        seedAdmin()
        app.myPreferences.saveOrderSyncMode(syncMode)
        runBlocking(Dispatchers.IO) {
            app.appDatabase.userDao().insertMultiple(listOf(User("u1", "Alice", preffix = "AL"), User("u2", "Bob", i_loggin = true)))
        }
        activity = startApp()
        activity.navController.navigate(R.id.userLogin)
        idleUntil { activity.currentFragment is UserLogin }
        screen = activity.currentFragment as UserLogin
        idleUntil { screen.viewDataBinding!!.rvUserList.adapter!!.itemCount == 2 }
        return server
    }

    private fun users() = screen.viewDataBinding!!.rvUserList.rows()

    private fun destination() = activity.navController.currentDestination!!.id

    /**
     * The dialog is taken first and the looper is run afterwards, so views that a click queued are
     * in place before callers use it.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog().also { idle() }

    /**
     * Opens the settings dialog, taps the drawer row at position, and returns the dialog that this
     * tap opens.
     */
    private fun drawerEntry(position: Int): Dialog {
        screen.viewDataBinding!!.constSettings.performClick()
        latest().findViewById<RecyclerView>(R.id.rvNavItems).rows()[position].performClick()
        return latest()
    }

    private fun confirmPassword(dialog: Dialog, password: String): CharSequence? {
        dialog.findViewById<EditText>(R.id.etEnterPassword).setText(password)
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // Returns the newest toast text, which can be left over from an earlier call if this one
        // shows no toast.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun usersListedAndTapOpensPinWithUserJson() {
        open("Manual")
        assertEquals("Corner Cafe", screen.viewDataBinding!!.tvSelectText.text.toString())
        val rows = users()
        assertEquals(listOf("Alice", "Bob"), rows.map { it.findViewById<TextView>(R.id.tvUserName).text.toString() })
        // In Manual mode Bob's logout control is expected to be hidden even though he is logged
        // in.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.tvLogout).visibility)
        rows[1].performClick()
        assertEquals(R.id.setPin, destination())
        // Compares parsed JSON, so field order and spacing don't matter; only id, username and
        // i_loggin are expected.
        assertEquals(JsonParser.parseString("""{"id":"u2","username":"Bob","i_loggin":true}"""),
            JsonParser.parseString(activity.navController.currentBackStackEntry!!.arguments!!.getString("user")))
    }

    @Test
    fun settingsDrawerNeedsPasswordForSyncModeAndSavesCallerId() {
        // The admin password is written straight into the preferences file before the app starts.
        app.getSharedPreferences("mobilepos", 0).edit().putString(MyPreferences.EPOS_ADMIN_PASSWORD, "secret").commit()
        open()
        val settings = drawerEntry(0)
        settings.findViewById<View>(R.id.rb1).performClick()
        settings.findViewById<View>(R.id.btnApplySetting).performClick()
        val password = latest()
        // An empty password and a wrong one each toast and are expected to leave the mode unset
        // and the logout control hidden.
        assertEquals("Please enter password", confirmPassword(password, ""))
        assertEquals("Invalid password", confirmPassword(password, "wrong"))
        assertNull(app.myPreferences.orderSyncMode)
        assertEquals(View.GONE, users()[1].findViewById<View>(R.id.tvLogout).visibility)
        assertEquals("Order sync mode changed", confirmPassword(password, "secret"))
        assertEquals("Auto", app.myPreferences.orderSyncMode)
        assertFalse(password.isShowing)
        assertEquals(View.VISIBLE, users()[1].findViewById<View>(R.id.tvLogout).visibility)
        // Applying again without tapping a radio button is expected to keep Auto.
        drawerEntry(0).findViewById<View>(R.id.btnApplySetting).performClick()
        assertEquals("Order sync mode changed", confirmPassword(latest(), "secret"))
        assertEquals("Auto", app.myPreferences.orderSyncMode)

        val callerId = drawerEntry(1)
        callerId.findViewById<View>(R.id.rb1).performClick()
        callerId.findViewById<View>(R.id.btnApplySetting).performClick()
        assertTrue(app.myPreferences.callerIdEnableStatus)
        drawerEntry(1).findViewById<View>(R.id.btnApplySetting).performClick()
        assertTrue(app.myPreferences.callerIdEnableStatus)

        // Drawer entry 3 is expected to lead to the business picker.
        drawerEntry(3)
        assertEquals(R.id.selectBusiness, destination())
    }

    @Test
    fun autoModeLoggedInUserGetsErrorAndCanBeLoggedOutOnServer() {
        val server = open("Auto")
        users()[1].performClick()
        // In Auto mode, tapping a logged-in user is expected to show an AlertDialog with
        // logout_info and to stay on userLogin.
        val error = latest() as AlertDialog
        assertEquals(app.getString(R.string.logout_info), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(R.id.userLogin, destination())
        // Taps Bob's logout, confirms it, waits for the progress dialog to close, and checks that
        // the stored flag matches the control's visibility. Returns the stored flag.
        fun logout(): Boolean {
            users()[1].findViewById<View>(R.id.tvLogout).performClick()
            (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { screen.progressDialog?.isShowing == false }
            val stored = runBlocking(Dispatchers.IO) { app.appDatabase.userDao().list() }.first { it.id == "u2" }
            assertEquals(stored.i_loggin, users()[1].findViewById<View>(R.id.tvLogout).visibility == View.VISIBLE)
            return stored.i_loggin
        }
        val serverUsers = server.store().getAsJsonObject("pulls").getAsJsonObject("b1").getAsJsonArray("users")
        val bob = serverUsers.map { it.asJsonObject }.first { it["id"].asString == "u2" }
        // With Bob removed from b1's users on the server, a logout is expected to keep him logged
        // in locally; once he is added back, the same steps clear the flag.
        serverUsers.remove(bob)
        assertTrue(logout())
        serverUsers.add(bob)
        assertFalse(logout())
        assertTrue("POST /users/u2/logout" in server.requests())
        // The server's logout handler sets i_loggin on the same JSON object that was added back,
        // so bob shows the change.
        assertFalse(bob["i_loggin"].asBoolean)
    }

    @Test
    fun adminLogoutClearsSessionAndGoesToLogin() {
        open()
        screen.viewDataBinding!!.constLogout.performClick()
        latest().findViewById<View>(R.id.tvConfirmLogout).performClick()
        // Runs what the confirm queued before the cleared preferences and the login destination
        // are checked.
        idle()
        assertNull(app.myPreferences.loggedInAdmin)
        assertNull(app.myPreferences.businessId)
        assertEquals(R.id.login, destination())
    }
}
