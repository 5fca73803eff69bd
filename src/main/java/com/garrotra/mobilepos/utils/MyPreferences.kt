/*
 * Reads and writes the app's state in the private "mobilepos" shared preferences file: strings are
 * stored as text, flags as booleans and other objects as Gson JSON. Each save runs its own edit
 * and apply, so the write reaches disk in the background while later reads in this process already
 * see it. Getters read the file on every access, and a key that was never saved reads as null or
 * false.
 */
package com.garrotra.mobilepos.utils

import android.content.Context
import com.garrotra.mobilepos.data.model.PullItems.DepositType
import com.garrotra.mobilepos.model.Admin
import com.garrotra.mobilepos.model.CardReader
import com.garrotra.mobilepos.model.Device
import com.garrotra.mobilepos.model.EposUserPermission
import com.garrotra.mobilepos.model.User
import com.google.gson.Gson

/**
 * The app's saved state; objects are kept as JSON.
 */
class MyPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("mobilepos", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Chosen for every non-Boolean argument. A String, or null, is stored as it is and anything
     * else as JSON, so a list of deposit types becomes a JSON array string. Storing null removes
     * the key, so its getter returns null again.
     */
    private fun save(key: String, value: Any?) {
        preferences.edit().putString(key, if (value is String?) value else gson.toJson(value)).apply()
    }

    /**
     * Overload resolution picks this one for Boolean arguments, which are stored as real booleans
     * and read back with getBoolean, not as JSON text.
     */
    private fun save(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * A missing key gives a null string, which Gson turns into null rather than throwing.
     */
    private fun <T> read(key: String, type: Class<T>): T? = gson.fromJson(preferences.getString(key, null), type)

    val orderSyncMode: String? get() = preferences.getString(ORDER_SYNC_MODE, null)
    val businessId: String? get() = preferences.getString(BUSINESS_ID, null)
    val loggedInAdmin: Admin? get() = read(LOGGED_IN_ADMIN, Admin::class.java)
    val loggedInUser: User? get() = read(LOGGED_IN_USER, User::class.java)
    val registeredDevice: Device? get() = read(REGISTERED_DEVICE, Device::class.java)
    val eposAdminPassword: String? get() = preferences.getString(EPOS_ADMIN_PASSWORD, null)
    val eposUserPermission: EposUserPermission? get() = read(EPOS_USER_PERMISSION, EposUserPermission::class.java)
    /**
     * False until first saved.
     */
    val pullStatus: Boolean get() = preferences.getBoolean(PULL_STATUS, false)
    val callerIdEnableStatus: Boolean get() = preferences.getBoolean(CALLER_ID_ENABLED, false)
    val remoteDeviceEnableStatus: Boolean get() = preferences.getBoolean(REMOTE_DEVICE_ENABLED, false)

    fun saveOrderSyncMode(mode: String?) = save(ORDER_SYNC_MODE, mode)
    fun saveBusinessId(businessId: String?) = save(BUSINESS_ID, businessId)
    fun saveForOfflineLoginBusinessId(businessId: String?) = save(OFFLINE_LOGIN_BUSINESS_ID, businessId)
    fun saveLoggedInAdmin(admin: Admin?) = save(LOGGED_IN_ADMIN, admin)
    fun saveForOfflineLoginLoggedInAdmin(admin: Admin?) = save(OFFLINE_LOGIN_ADMIN, admin)
    fun saveLoggedInUser(user: User?) = save(LOGGED_IN_USER, user)
    /**
     * Stored as given and not converted, so the text must already be the JSON of an
     * EposUserPermission for eposUserPermission and MyApp.setupData to read it back.
     */
    fun saveEposUserPermission(permission: String) = save(EPOS_USER_PERMISSION, permission)
    fun saveDepositTypes(depositTypes: List<DepositType>?) = save(DEPOSIT_TYPES, depositTypes)
    fun saveDefaultCardReader(cardReader: CardReader) = save(DEFAULT_CARD_READER, cardReader)
    fun savePullStatus(pulled: Boolean) = save(PULL_STATUS, pulled)
    fun saveCallerIdEnableStatus(enabled: Boolean) = save(CALLER_ID_ENABLED, enabled)
    fun saveRemoteDeviceEnableStatus(enabled: Boolean) = save(REMOTE_DEVICE_ENABLED, enabled)
    fun userLoggedInWithoutInternet(loggedIn: Boolean) = save(USER_OFFLINE_LOGIN, loggedIn)
    fun adminLoggedInWithoutInternet(loggedIn: Boolean) = save(ADMIN_OFFLINE_LOGIN, loggedIn)

    /**
     * Two separate edits, and a null token clears its key.
     */
    fun saveUserTokens(accessToken: String?, refreshToken: String?) {
        save(USER_ACCESS_TOKEN, accessToken)
        save(USER_REFRESH_TOKEN, refreshToken)
    }

    fun saveAdminTokens(accessToken: String?, refreshToken: String?) {
        save(ADMIN_ACCESS_TOKEN, accessToken)
        save(ADMIN_REFRESH_TOKEN, refreshToken)
    }

    /**
     * Renaming any of these strings leaves values saved under the old name unread.
     */
    companion object {
        const val ORDER_SYNC_MODE = "order_sync_mode"
        const val BUSINESS_ID = "business_id"
        const val OFFLINE_LOGIN_BUSINESS_ID = "offline_login_business_id"
        const val LOGGED_IN_ADMIN = "logged_in_admin"
        const val OFFLINE_LOGIN_ADMIN = "offline_login_admin"
        const val LOGGED_IN_USER = "logged_in_user"
        const val REGISTERED_DEVICE = "registered_device"
        const val EPOS_ADMIN_PASSWORD = "epos_admin_password"
        const val EPOS_USER_PERMISSION = "epos_user_permission"
        const val DEPOSIT_TYPES = "deposit_types"
        const val DEFAULT_CARD_READER = "default_card_reader"
        const val PULL_STATUS = "pull_status"
        const val CALLER_ID_ENABLED = "caller_id_enabled"
        const val REMOTE_DEVICE_ENABLED = "remote_device_enabled"
        const val USER_OFFLINE_LOGIN = "user_logged_in_without_internet"
        const val ADMIN_OFFLINE_LOGIN = "admin_logged_in_without_internet"
        const val USER_ACCESS_TOKEN = "user_access_token"
        const val USER_REFRESH_TOKEN = "user_refresh_token"
        const val ADMIN_ACCESS_TOKEN = "admin_access_token"
        const val ADMIN_REFRESH_TOKEN = "admin_refresh_token"
    }
}
