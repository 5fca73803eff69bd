/*
 * Shows a login screen that lists the users stored in the local database, along with the date, the
 * time and the selected business name. From here the operator can pick a user, change device
 * settings or log the admin out. setupUI builds the adapter before fetchUsers loads rows on the IO
 * dispatcher and hands them to the adapter on the main thread. onResume repeats that load once
 * whenever the app-wide refreshListonResume flag is set. A settings drawer opens one radio dialog
 * per setting, and a change to order sync mode must also pass a password dialog before it is
 * saved. User taps either open the PIN screen or, in auto sync mode, block or log out a user
 * already marked logged in.
 */
package com.garrotra.mobilepos.ui.login.user_login

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.adapter.NavigationDrawerAdapter
import com.garrotra.mobilepos.adapter.UserListAdapter
import com.garrotra.mobilepos.data.dao.AppDatabase
import com.garrotra.mobilepos.databinding.FragmentUserLoginBinding
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.network.InterfaceAPI
import com.garrotra.mobilepos.network.RetrofitClientInstance
import com.garrotra.mobilepos.ui.base.BaseFragment
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.CommonFunctions
import com.garrotra.mobilepos.utils.LogUtils
import com.garrotra.mobilepos.utils.MyPreferences
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.askForLogout
import com.garrotra.mobilepos.utils.isNetworkConnected
import com.garrotra.mobilepos.utils.makeSnackToast
import com.garrotra.mobilepos.utils.openConfirmationDialogCOMMON
import com.garrotra.mobilepos.utils.showCustomToast
import com.garrotra.mobilepos.utils.toDateAndTime
import com.garrotra.mobilepos.utils.toNonNullString
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Fragment that also acts as the click listener for the logout and settings controls in its own
 * layout; onClick routes by view id.
 */
class UserLogin : BaseFragment<FragmentUserLoginBinding>(), View.OnClickListener {

    lateinit var myApp: MyApp
    lateinit var appDatabase: AppDatabase
    lateinit var userListAdapter: UserListAdapter
    lateinit var myPreferences: MyPreferences

    /**
     * Shared by fetchUsers and onResume, which both clear and refill it on the IO dispatcher
     * before passing it to the adapter on the main thread.
     */
    var userList= ArrayList<User>()
    /**
     * Rows for the settings drawer; a row's position, not its text, selects the action in
     * openDrawerDialog.
     */
    private val navSettingData= ArrayList<User>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_login
    }

    /**
     * Order matters: myPreferences must be assigned before initAdapter reads orderSyncMode, and
     * initAdapter must run before fetchUsers, whose coroutine calls userListAdapter and would hit
     * an uninitialized lateinit otherwise.
     */
    override fun setupUI() {
        progressDialog=CommonFunctions.customProgressDialog(activity)
        myApp=MyApp.ourInstance
        appDatabase=myApp.appDatabase
        myPreferences=myApp.myPreferences
        // toDateAndTime yields a pair: the first part is shown as the date and the second,
        // uppercased, as the time.
        val pair= Calendar.getInstance().time.toDateAndTime()

        viewDataBinding!!.txtDate.text=pair.first
        viewDataBinding!!.txtTime.text=pair.second.uppercase()
        // With no admin or no selected business the safe-call chain is null, and toString turns it
        // into the text "null".
        viewDataBinding!!.tvSelectText.text=myPreferences.loggedInAdmin?.selected_business?.name.toString()
        setListener()
        initAdapter()
        fetchUsers()
        setDrawerData()
    }

    /**
     * Clearing first keeps repeated calls from duplicating rows. Indices 0 to 3 match the cases in
     * openDrawerDialog's when; the fifth row, carrying status "Usb", sits at position 4, which
     * that when has no case for.
     */
    private fun setDrawerData() {
        navSettingData.clear()
        navSettingData.add(User(username = "Order Sync Mode"))
        navSettingData.add(User(username = "Caller ID"))
        navSettingData.add(User(username = "Remote Device"))
        navSettingData.add(User(username = "Change Business"))
        navSettingData.add(User(status = "Usb", username = "Is your reader connected via usb?"))
    }

    /**
     * Builds the settings drawer as a full dialog styled by NavDrawerDialogStyle, reusing the home
     * drawer layout.
     */
    private fun openDrawerDialog() {
        val dialog = Dialog(requireActivity(), R.style.NavDrawerDialogStyle)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_home_drawer)
        dialog.setCancelable(true)

        val rvNavItems = dialog.findViewById<RecyclerView>(R.id.rvNavItems)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val clBottom = dialog.findViewById<ConstraintLayout>(R.id.clBottom)
        val clSettings = dialog.findViewById<ConstraintLayout>(R.id.clSettings)
        val ivSideLogo = dialog.findViewById<ImageView>(R.id.ivSideLogo)


        // The shared layout is switched to settings mode: logo hidden but still taking space,
        // bottom section removed, settings section shown.
        ivSideLogo.visibility=View.INVISIBLE
        clBottom.visibility=View.GONE
        clSettings.visibility=View.VISIBLE

        val adapter = NavigationDrawerAdapter(navSettingData,false, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                // The adapter is expected to pass the clicked User; any other type throws
                // ClassCastException here.
                data as User
                when(position){
                    0 ->{
                        // The row's username becomes the dialog title, and openSettingChangeDialog
                        // picks its behaviour by comparing that title case-insensitively, so
                        // "Order Sync Mode" matches "order sync mode". Renaming a drawer row
                        // changes which branch runs.
                        openSettingChangeDialog(data.username,"Please select sync mode for orders","Auto","Manual")
                        dialog.dismiss()
                    }
                    1 ->{
                        openSettingChangeDialog(data.username,"Turn on Caller ID","On","Off")
                        dialog.dismiss()
                    }
                    2 ->{
                        openSettingChangeDialog(data.username,"Is this Remote Device","On","Off")
                        dialog.dismiss()
                    }
                    3 ->{
                        // Change Business leaves this screen for business selection instead of
                        // opening a settings dialog.
                        findNavController().navigate(UserLoginDirections.actionUserLoginToSelectBusiness())
                        dialog.dismiss()
                    }
                }
            }
        })

        rvNavItems?.let {
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false).apply {
                it.layoutManager = this
            }
        }
        rvNavItems.adapter=adapter

        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * One dialog serves three settings. The title decides which stored value preselects the radios
     * and which preference the apply button writes. btn1 always labels rb1, the "on" or "Auto"
     * choice.
     */
    private fun openSettingChangeDialog(title: String?, info: String, btn1: String, btn2: String) {
        val dialog = Dialog(requireActivity())
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_change_settings)
        dialog.setCancelable(true)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val ivCloseInfo = dialog.findViewById<ImageView>(R.id.ivCloseInfo)
        val tvInfo = dialog.findViewById<TextView>(R.id.tvInfo)
        val rgSetting = dialog.findViewById<RadioGroup>(R.id.rgSetting)
        val rb1 = dialog.findViewById<RadioButton>(R.id.rb1)
        val rb2 = dialog.findViewById<RadioButton>(R.id.rb2)
        val btnApplySetting = dialog.findViewById<Button>(R.id.btnApplySetting)

        // Carried from the radio listener to the apply button: status is true when rb1 is chosen,
        // and mode holds the chosen sync mode text.
        var status = false
        var mode :String?=null

        tvTitle.text=title
        tvInfo.text=info
        rb1.text=btn1
        rb2.text=btn2


        ivCloseInfo.setOnClickListener {
            dialog.dismiss()
        }

        // For sync mode, a null stored value leaves both radios unchecked. "auto" in any case
        // checks rb1, and any other stored value checks rb2.
        if(title.equals("order sync mode", true)) {
            if(myPreferences.orderSyncMode!=null) {
                if (myPreferences.orderSyncMode.equals("auto", true))
                    rb1.isChecked = true
                else
                    rb2.isChecked = true
            }
        } else if(title.equals("caller id", true)){
            // A boolean setting always preselects exactly one radio: true gives rb1 (On), false
            // gives rb2 (Off).
            if(myPreferences.callerIdEnableStatus)
                rb1.isChecked = true
            else
                rb2.isChecked = true
        } else if(title.equals("remote device", true)){
            if(myPreferences.remoteDeviceEnableStatus)
                rb1.isChecked = true
            else
                rb2.isChecked = true
        }



        // The preselection above runs before this listener is attached, so status and mode start
        // from the stored settings and change only when the user changes the checked radio.
        status = rb1.isChecked
        // Starting from the stored value means pressing apply without touching the radios re-saves
        // the same mode once the password is accepted.
        mode = myPreferences.orderSyncMode
        rgSetting.setOnCheckedChangeListener { _, checkedId ->
            status = checkedId == rb1.id
            if(title.equals("order sync mode", true)) {
                // The saved mode is the radio's label, "Auto" or "Manual". The case-insensitive
                // check above turns "Auto" back into rb1 on the next open.
                mode = (dialog.findViewById<View>(checkedId) as RadioButton).text.toString()
            }
        }

        // Sync mode changes are routed through the password dialog, and this dialog closes right
        // away whatever the password outcome. Caller ID and remote device are saved directly with
        // no password.
        btnApplySetting.setOnClickListener {

            if(title.equals("order sync mode", true)) {
                openEnterPasswordDialog("Enter Password",
                    "Please enter password to change order sync mode", mode) { updated->
                    if(updated){
                        // Runs only after a correct password; the adapter gets the newly stored
                        // mode and redraws so per-user behaviour follows it.
                        userListAdapter.setSyncMode(myPreferences.orderSyncMode.toNonNullString())
                        userListAdapter.notifyDataSetChanged()
                    }
                }
                dialog.dismiss()
            } else if(title.equals("caller id", true)){
                myPreferences.saveCallerIdEnableStatus(status)
                LogUtils.e("Caller ID saved::${myPreferences.callerIdEnableStatus}")
                dialog.dismiss()
            } else if(title.equals("remote device", true)){
                myPreferences.saveRemoteDeviceEnableStatus(status)
                LogUtils.e("Remote device saved::${myPreferences.remoteDeviceEnableStatus}")
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Not cancelable, so only Cancel or a matching password closes it. dismissListener is invoked
     * only with true, on success; Cancel calls nothing.
     */
    private fun openEnterPasswordDialog(title: String, info: String, mode:String?, dismissListener:(updated:Boolean)->Unit) {
        val dialog = Dialog(requireActivity())
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_change_order)
        dialog.setCancelable(false)

        val tvChangeOrderTitle = dialog.findViewById<TextView>(R.id.tvChangeOrderTitle)
        val tvChangeOrderInfo = dialog.findViewById<TextView>(R.id.tvChangeOrderInfo)
        val etEnterPassword = dialog.findViewById<EditText>(R.id.etEnterPassword)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)

        tvChangeOrderTitle.text=title
        tvChangeOrderInfo.text=info

        etEnterPassword.visibility=View.VISIBLE

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        tvConfirm.setOnClickListener {
            etEnterPassword.error=null
            // An empty entry shows a toast and never reaches the password comparison.
            if(Validators.isNullOrEmpty(etEnterPassword.text.toString()))
                requireActivity().showCustomToast("Please enter password")
            else{
                // On a match with the stored admin password the mode is saved before the listener
                // runs, so the listener reads the new value from preferences.
                if(etEnterPassword.text.toString().equals(myPreferences.eposAdminPassword, true)){
                    myPreferences.saveOrderSyncMode(mode)
                    requireActivity().showCustomToast("Order sync mode changed")
                    dismissListener(true)
                    dialog.dismiss()
                } else
                    requireActivity().showCustomToast("Invalid password")
            }
            // Runs after every confirm tap, whether the entry was empty, wrong or accepted.
            CommonFunctions.hideKeyboard(activity, etEnterPassword)
        }

        dialog.show()
    }

    /**
     * The adapter starts empty and is filled by fetchUsers. The first listener handles taps on a
     * user, and the second drives the logout action. Both re-read orderSyncMode on each tap, so a
     * change made in settings applies without rebuilding the adapter.
     */
    private fun initAdapter() {
        userListAdapter= UserListAdapter(ArrayList(), myPreferences.orderSyncMode.toNonNullString(), object :RecyclerViewItemClickListener{
            override fun onItemClick(position: Int, data: Any?) {
                data as User

                // Auto mode with a user flagged i_loggin shows an error. Every other case (manual
                // mode, or a user not logged in) opens the PIN screen, passing the user as a Gson
                // JSON string.
                if(myPreferences.orderSyncMode.toNonNullString().equals("auto",true) && data.i_loggin){
                    requireContext().openConfirmationDialogCOMMON("Error", getString(R.string.logout_info), cancelText = "Close")
                }else
                    findNavController().navigate(UserLoginDirections.actionUserLoginToSetPin(Gson().toJson(data)))
            }

        }, object : RecyclerViewItemClickListener{
            override fun onItemClick(position: Int, data: Any?) {
                data as User
                // Acts only in auto mode for a user flagged logged in; for other users the tap
                // does nothing. After confirmation the user is logged out through the API.
                if(myPreferences.orderSyncMode.toNonNullString().equals("auto",true) && data.i_loggin){
                    askForLogout(requireContext(),"Are you sure you want to log out? Please confirm, as you may be logged in with another device."){
                        this@UserLogin.performUserLogout(data)
                    }
                }
            }
        })
        viewDataBinding!!.rvUserList.adapter=userListAdapter
    }

    /**
     * Reads all users off the main thread, then switches to Main because adapter updates must run
     * on the UI thread.
     */
    private fun fetchUsers() {
        lifecycleScope.launch (Dispatchers.IO){

            userList.clear()
            userList.addAll(appDatabase.userDao().list())

            withContext(Dispatchers.Main){

                userListAdapter.notifyList(userList)

            }

        }
    }

    /**
     * The flag is cleared before the reload, so each time it is set triggers one reload. isAdded
     * keeps the reload from starting when the fragment is detached.
     */
    override fun onResume() {
        super.onResume()
        if(myApp.refreshListonResume){
            if(isAdded) {
                myApp.refreshListonResume=false
                lifecycleScope.launch(Dispatchers.IO) {

                    userList.clear()
                    userList.addAll(appDatabase.userDao().list())

                    withContext(Dispatchers.Main) {
                        userListAdapter.notifyList(userList)
                    }

                }
            }
        }
    }

    private fun setListener() {
        viewDataBinding!!.constLogout.setOnClickListener(this)
        viewDataBinding!!.constSettings.setOnClickListener(this)
    }

    private fun openLogoutDialog() {
        val dialog = Dialog(requireActivity())
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_logout)
        dialog.setCancelable(true)

        val ivCloseSplitInfo = dialog.findViewById<ImageView>(R.id.ivCloseSplitInfo)
        val tvConfirmLogout = dialog.findViewById<TextView>(R.id.tvConfirmLogout)

        tvConfirmLogout.setOnClickListener {
            dialog.dismiss()
            doAdminLogout()
        }

        ivCloseSplitInfo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Clears every stored admin and user session value, then returns to the login screen. Any
     * exception is printed, and the steps after the throwing one, including navigation, are
     * skipped.
     */
    private fun doAdminLogout() {
        try {
            requireActivity().makeSnackToast("Logout successfully!!")
            // The topic name reads the business id from loggedInAdmin, so this has to run before
            // saveLoggedInAdmin(null) clears it; afterwards the id would be null and the topic
            // would end in "null".
            FirebaseMessaging.getInstance().unsubscribeFromTopic("business_${myPreferences.loggedInAdmin?.selected_business?.id}")
            myPreferences.saveLoggedInAdmin(null)
            myPreferences.saveLoggedInUser(null)

            myPreferences.saveUserTokens(null, null)
            myPreferences.saveAdminTokens(null, null)

            myPreferences.userLoggedInWithoutInternet(false)
            myPreferences.adminLoggedInWithoutInternet(false)
            myPreferences.saveBusinessId(null)
            myPreferences.savePullStatus(false)

            findNavController().navigate(UserLoginDirections.actionUserLoginToLogin())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The progress dialog is shown first and is dismissed on the offline branch, on failure and
     * after a successful database write.
     */
    private fun performUserLogout(user: User) {
        progressDialog?.show()
        if(requireContext().isNetworkConnected()){
            lifecycleScope.launch(Dispatchers.IO) {
                // enqueue runs the request asynchronously, and Retrofit delivers the callbacks on
                // the Android main thread, which is why onFailure can touch the dialog directly.
                RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)
                    ?.userLogout(
                        user.id.toNonNullString()
                    )
                    ?.enqueue(object : Callback<Any> {
                        // Called for any HTTP response. An error status is a failed logout and,
                        // like a network failure, only hides the progress dialog.
                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            if (!response.isSuccessful) return onFailure(call, HttpException(response))
                            // Store the user as logged out, then refresh the list on the main thread
                            user.i_loggin = false
                            lifecycleScope.launch(Dispatchers.IO) {
                                // The updated user object, with i_loggin now false, is written
                                // back through the DAO on the IO dispatcher before the list is
                                // redrawn.
                                appDatabase.userDao().insert(user)
                                withContext(Dispatchers.Main) {
                                    progressDialog?.dismiss()
                                    userListAdapter.notifyDataSetChanged()
                                }
                            }
                        }

                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            progressDialog?.dismiss()
                        }
                    })
            }
        }else{
            progressDialog?.dismiss()
            requireContext().showCustomToast("Please check your internet connection")
        }
    }

    /**
     * Only the two views registered in setListener are routed here; any other id is ignored.
     */
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.constLogout -> openLogoutDialog()
            R.id.constSettings -> openDrawerDialog()
        }
    }
}
