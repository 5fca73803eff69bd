package com.garrotra.mobilepos

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.backend.BackendServer
import com.garrotra.mobilepos.model.Admin
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

/** The backend stand-in on the port of the app's base_url setting, with the data file's store. */
fun backend(): BackendServer =
    BackendServer.start(URI(app.getString(R.string.base_url)).port).apply { reset() }

/** Runs what is queued on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps the view [id] in this view and runs what the tap queues. */
fun View.tap(id: Int) { findViewById<View>(id).performClick(); idle() }

/** Runs the main looper until [condition] holds (server answers and IO work post to it). */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun goOffline() {
    shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
}

/** The list's rows after a layout pass. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) }
}

fun RecyclerView.rowTexts(): List<String> = rows().map { (it as TextView).text.toString() }

/** What the missing login screens leave behind: the admin with the chosen business, and its id. */
fun seedAdmin(businessId: String = "b1", email: String = "owner@mail.example") {
    app.myPreferences.saveLoggedInAdmin(Admin(email, Business(businessId, "Corner Cafe")))
    app.myPreferences.saveBusinessId(businessId)
}

fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

val MainActivity.navController: NavController
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

val MainActivity.currentFragment: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
