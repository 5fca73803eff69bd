/*
 * Runs the first full data download for the logged-in admin's selected business and merges the
 * server's copy into the local database and the in-memory caches on MyApp. The flow starts in
 * setupUI and goes through fetchData, pullData, fetchOnlineOrders and orderSaverAsync, each stage
 * starting the next one asynchronously. The navigation callback passed down from fetchData runs
 * only after orders are saved. Each stage reports progress as local broadcasts with the action
 * "message_receiver". The receiver registered in onResume copies that text into tvMessage. A 401
 * response clears the stored login and returns to the splash screen.
 */
package com.garrotra.mobilepos.ui.pull_data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.dao.AppDatabase
import com.garrotra.mobilepos.data.model.Customer
import com.garrotra.mobilepos.data.model.DatabasePull
import com.garrotra.mobilepos.data.model.Order
import com.garrotra.mobilepos.data.model.Product
import com.garrotra.mobilepos.data.model.ProductAddons
import com.garrotra.mobilepos.data.model.ProductIngredients
import com.garrotra.mobilepos.data.model.Table
import com.garrotra.mobilepos.databinding.FragmentPullDataBinding
import com.garrotra.mobilepos.model.EposUserPermission
import com.garrotra.mobilepos.network.InterfaceAPI
import com.garrotra.mobilepos.network.RetrofitClientInstance
import com.garrotra.mobilepos.ui.base.BaseFragment
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.LogUtils
import com.garrotra.mobilepos.utils.MyPreferences
import com.garrotra.mobilepos.utils.NetworkWatcher
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.isNetworkConnected
import com.garrotra.mobilepos.utils.showCustomToast
import com.garrotra.mobilepos.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Locale

/**
 * Screen that downloads and stores business data. It needs a logged-in admin with a selected
 * business when it is created, because subscribeTopic force-unwraps both.
 */
class PullData : BaseFragment<FragmentPullDataBinding>() {

    /**
     * Set from the "destination" argument in subscribeTopic. It is the empty string when arguments
     * exist without that key, and null when the fragment has no arguments.
     */
    var destination: String? = null

    /**
     * The application singleton, with its preferences and database, is taken once when the
     * fragment is constructed.
     */
    var myApp: MyApp = MyApp.ourInstance
    var myPreferences: MyPreferences = myApp.myPreferences
    var appDatabase: AppDatabase = myApp.appDatabase

    /**
     * Read once at construction. pullData changes its selected_business and saves this same object
     * back to preferences.
     */
    private val loggedInAdmin = myPreferences.loggedInAdmin

    /**
     * Refilled from the server's product list on each pullData run.
     */
    private val products = ArrayList<Product>()

    /**
     * Captured at construction, so the savePullStatus(true) at the end of pullData does not change
     * it for this instance. While it is false, pullData synchronises customers; once true,
     * customers are left as they are.
     */
    private val alreadyPulled = myPreferences.pullStatus


    /**
     * The topic subscription runs before the views are initialised, so subscribeTopic also reads
     * the arguments before any fetch starts.
     */
    override fun setupUI() {
        subscribeTopic()
        initViews()
    }

    private fun subscribeTopic() {
        destination = arguments?.getString("destination", "")
        // The topic name "business_<id>" matches the one logoutAdmin unsubscribes from. The empty
        // completion listener means a failed subscription goes unnoticed.
        FirebaseMessaging.getInstance().subscribeToTopic("business_${loggedInAdmin!!.selected_business!!.id}")
            .addOnCompleteListener { }
    }

    private fun initViews() {
        // When offline, nothing is fetched and only a toast is shown. The watcher below handles
        // leaving the screen.
        if (!requireContext().isNetworkConnected()) {
            requireContext().showCustomToast("No internet connection")
        } else {
            fetchData()
        }
        try {
            // Observed with this fragment as the owner. Any report of a lost connection shows a
            // toast and navigates to the dashboard, even in the middle of a pull that is still
            // writing in the background.
            NetworkWatcher(requireContext())
                .observe(this) { connected ->
                    if (!connected) {
                        requireContext().showCustomToast("No internet connection, Please try again when internet is connected.")
                        findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds and enqueues the data-pull request. The work only happens in the callbacks, so
     * fetchData returns straight away. The outer catch only covers launching the coroutine.
     */
    private fun fetchData() {

        try {
            lifecycleScope.launch(Dispatchers.IO) {
                LogUtils.e("Fetching Site Settings")

                // Both the Retrofit instance and the service are nullable. If either is null, no
                // call is made and no message is shown.
                val apiInterface: InterfaceAPI? = RetrofitClientInstance.retrofitInstance?.create(
                    InterfaceAPI::class.java
                )
                // The business id comes from the admin captured at construction, which matches the
                // topic subscribed to in subscribeTopic.
                val call: Call<DatabasePull>? = apiInterface?.fetchDataPull(
                    business_id = loggedInAdmin?.selected_business?.id.toNonNullString()
                )

                call?.enqueue(
                    object : Callback<DatabasePull> {
                        override fun onResponse(
                            call: Call<DatabasePull>,
                            response: Response<DatabasePull>
                        ) {
                            // Only a 2xx response with a body starts the database writes. Every
                            // other response goes to manageErrorCodeWise.
                            if (response.isSuccessful && response.body() != null) {
                                pullData(response.body()!!) {
                                    // nextMethod is finally invoked from orderSaverAsync's IO
                                    // coroutine, so navigation is dispatched back to Main here.
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
                                    }
                                }
                            } else {
                                manageErrorCodeWise(response)
                            }
                        }

                        // A transport failure shows the throwable's message and leaves the user on
                        // this screen.
                        override fun onFailure(call: Call<DatabasePull>, t: Throwable) {
                            requireContext().showCustomToast(t.message.toNonNullString())
                        }
                    }
                )

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a failed pull response to user feedback. Only a 401 changes state: logoutAdmin clears
     * the login.
     */
    fun manageErrorCodeWise(response: Response<DatabasePull>) {
        // A 400 response body is parsed as JSON and its "message" field shown; a body without
        // one shows the generic text.
        if (response.code() == 400 && response.errorBody() != null) {
            val jObjError = runCatching { JSONObject(response.errorBody()!!.string()) }.getOrDefault(JSONObject())
            requireContext().showCustomToast(jObjError.optString("message", "Error occurred while login"))
        } else if (response.code() == 401) {
            // An expired or rejected login clears all stored credentials and leaves through
            // logoutAdmin.
            logoutAdmin()
        } else if (response.code() >= 500) {
            requireContext().showCustomToast("Error occurred while login")
        } else {

            requireContext().showCustomToast("Error occurred while login")
        }
        // This check runs after whichever branch above was taken. When offline, a second toast
        // follows and the screen moves to the dashboard.
        if (!requireContext().isNetworkConnected()) {
            requireContext().showCustomToast("No internet connection")
            findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
        }
    }

    /**
     * Clears every stored login, token and business value and resets the pull status. The next
     * login then pulls again, customers included.
     */
    private fun logoutAdmin() {
        try {
            // This must come before saveLoggedInAdmin(null). Otherwise the business id would
            // already be cleared and the topic name would not match the one subscribed to.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("business_${myPreferences.loggedInAdmin?.selected_business?.id}")
            myPreferences.saveLoggedInAdmin(null)
            myPreferences.saveLoggedInUser(null)
            myPreferences.saveUserTokens(null, null)
            myPreferences.saveAdminTokens(null, null)
            myPreferences.userLoggedInWithoutInternet(false)
            myPreferences.adminLoggedInWithoutInternet(false)
            myPreferences.saveBusinessId(null)
            myPreferences.savePullStatus(false)
            findNavController().navigate(PullDataDirections.actionPullDataToSplash())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes each section of the pulled data to the database on an IO coroutine, in a fixed order,
     * then starts the online-order fetch. The finished callback is handed on to orderSaverAsync.
     * Any exception stops the remaining sections and shows a toast; nextMethod is then never
     * called, so the user stays on this screen.
     */
    fun pullData(
        dbPull: DatabasePull,
        nextMethod: () -> Unit,
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // These broadcasts reach tvMessage only while the fragment is resumed, because the
                // receiver is unregistered in onPause.
                LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(Intent("message_receiver").putExtra("message", "Fetching Settings"))
                // Site settings are inserted without clearing the old rows, but the in-memory list
                // is fully replaced and restaurant_id is reset.
                if (!dbPull.site_settings.isNullOrEmpty()) {

                    appDatabase.siteSettingDao().insertMultiple(dbPull.site_settings)
                    myApp.siteSettings.clear()
                    myApp.siteSettings.addAll(dbPull.site_settings!!)
                    myApp.restaurant_id = null
                }

                LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(Intent("message_receiver").putExtra("message", "Saving Products"))

                // Existing addons are deleted only when the new list has entries. A null or empty
                // list keeps the old rows, yet insertMultiple is still called with it.
                if (!dbPull.addons.isNullOrEmpty()) {
                    appDatabase.addonDao().deleteAll()
                }
                appDatabase.addonDao().insertMultiple(dbPull.addons)

                // Products follow the same rule as addons: they are cleared only when replacements
                // arrived.
                if (!dbPull.products.isNullOrEmpty()) {
                    appDatabase.productDao().deleteAll()
                }
                appDatabase.productDao().insertMultiple(dbPull.products)
                val fetchedAddons = ArrayList<ProductAddons>()
                val fetchedIngredients = ArrayList<ProductIngredients>()
                products.clear()
                // A null products list, or a product without addons or ingredients, adds nothing.
                for (product in dbPull.products.orEmpty()) {
                    // A null product element throws here, and the outer catch stops the pull.
                    products.add(product!!)
                    fetchedAddons.addAll(product.product_addons.orEmpty())
                    fetchedIngredients.addAll(product.product_ingredients.orEmpty())
                }

                // Unlike the addon and product tables, product addons and ingredients are always
                // cleared. A pull whose products carry none leaves these tables empty.
                appDatabase.productAddonDao().deleteAll()
                if (fetchedAddons.isNotEmpty()) {
                    appDatabase.productAddonDao().insertMultiple(fetchedAddons)
                }

                appDatabase.productIngredientDao().deleteAll()
                if (fetchedIngredients.isNotEmpty()) {
                    appDatabase.productIngredientDao().insertMultiple(fetchedIngredients)
                }


                LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(Intent("message_receiver").putExtra("message", "Saving Users"))



                // Users are always cleared first, so a pull with no users leaves none stored
                // locally.
                appDatabase.userDao().deleteAllUser()
                val loggedInUser = myPreferences.loggedInUser

                if (!dbPull.users.isNullOrEmpty()) {
                    for (user in dbPull.users) {
                        // The logged-in user is matched by id, ignoring case. That user's
                        // permissions are cast to EposUserPermission, and a different type throws
                        // into the outer catch. The permissions are then kept in MyApp and saved
                        // to preferences as JSON.
                        if (loggedInUser != null && user!!.id.equals(loggedInUser.id, true)) {
                            MyApp.userPermission = user.permissions as EposUserPermission
                            MyApp.ourInstance.myPreferences.saveEposUserPermission(
                                Gson().toJson(
                                    user.permissions
                                )
                            )
                        }
                        // Every user's permissions are serialised to JSON on string_permission
                        // before the list is stored.
                        user?.string_permission = Gson().toJson(user?.permissions)
                    }
                    appDatabase.userDao().insertMultiple(dbPull.users)
                }

                // Categories and discounts are always cleared, while prep locations below are only
                // appended to.
                appDatabase.categoryDao().deleteAll()
                if (!dbPull.categories.isNullOrEmpty()) {
                    appDatabase.categoryDao().insertMultiple(dbPull.categories)
                }

                if (!dbPull.prep_locations.isNullOrEmpty()) {
                    appDatabase.prepLocationDao().insertMultiple(dbPull.prep_locations)
                }

                appDatabase.discountDao().deleteAll()
                if (!dbPull.discounts.isNullOrEmpty()) {
                    appDatabase.discountDao().insertMultiple(dbPull.discounts)

                }


                // Customers are synchronised only on the first pull for this login. Server
                // customers are written over local rows with the same server id, and local
                // customers absent from the server list are deleted. For example, local ids a, b,
                // c and server ids b, c, d give b and c rewritten, d added and a deleted.
                if (!alreadyPulled) {


                    LocalBroadcastManager.getInstance(requireActivity())
                        .sendBroadcast(Intent("message_receiver").putExtra("message", "Saving Customers"))

                    // Local ids are read before any insert, so customers added in this loop are
                    // never among the deletion candidates.
                    val localCustomerIds = appDatabase.customerDao().customerIds()
                    val onlineCustomerIds = ArrayList<String>()

                    if (!dbPull.customers.isNullOrEmpty()) {
                        var customerPulled = 0
                        for (customer in dbPull.customers) {
                            onlineCustomerIds.add(customer!!.id.toNonNullString())
                            val dbCustomer = appDatabase.customerDao().view(customer.id)
                            if (dbCustomer != null) {
                                // The server object takes the existing local key, so the insert
                                // writes under the same local id instead of adding a second row
                                // for that customer.
                                customer.set_id(dbCustomer.get_id())
                            }
                            appDatabase.customerDao().insert(customer)
                            customerPulled++
                            val msg = String.format(
                                "Saving %d customers of %d customers",
                                customerPulled,
                                dbPull.customers.size
                            )
                            LocalBroadcastManager.getInstance(requireActivity())
                                .sendBroadcast(Intent("message_receiver").putExtra("message", msg))


                        }

                    }

                    // When the server sends no customers, onlineCustomerIds stays empty and every
                    // local customer is deleted.
                    val idsToBeDeleted = ArrayList<String>()
                    for (id in localCustomerIds) {
                        if (!onlineCustomerIds.contains(id))
                            idsToBeDeleted.add(id)
                    }

                    LocalBroadcastManager.getInstance(requireActivity())
                        .sendBroadcast(Intent("message_receiver").putExtra("message", "Setting up"))

                    for (id in idsToBeDeleted) {
                        appDatabase.customerDao().delete(id)
                    }
                } else {

                    LogUtils.e("Skiping Saving customers")
                }

                LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(Intent("message_receiver").putExtra("message", "Finishing up"))

                // Tables are cleared with floors because they are rebuilt only from the tables
                // nested in each floor. A null floors list leaves no tables.
                appDatabase.tableDao().deleteAll()
                appDatabase.floorDao().deleteAll()
                if (!dbPull.floors.isNullOrEmpty()) {
                    appDatabase.floorDao().insertMultiple(dbPull.floors)
                }

                // Nested floor tables are gathered into one list so they are inserted with a
                // single call.
                val tables = ArrayList<Table>()
                for (floor in dbPull.floors.orEmpty()) {
                    if (!floor?.tables.isNullOrEmpty()) {
                        tables.addAll(floor!!.tables!!)
                    }
                }
                if (tables.size > 0) {
                    appDatabase.tableDao().insertMultiple(tables)
                }

                // Table statuses are inserted without clearing, but the MyApp cache is replaced.
                if (!dbPull.table_statuses.isNullOrEmpty()) {
                    appDatabase.tableStatusDao().insertMultiple(dbPull.table_statuses)
                    myApp.tableStatuses.clear()
                    myApp.tableStatuses.addAll(dbPull.table_statuses!!)
                }

                // Order statuses are cleared and the cache replaced only when the new list has
                // entries.
                if (!dbPull.order_statuses.isNullOrEmpty()) {
                    appDatabase.orderStatuesDao().deleteAll()
                    appDatabase.orderStatuesDao().insertMultiple(dbPull.order_statuses)
                    myApp.orderStatuses.clear()
                    myApp.orderStatuses.addAll(dbPull.order_statuses!!)
                }

                if (!dbPull.deposit_types.isNullOrEmpty()) {
                    myPreferences.saveDepositTypes(dbPull.deposit_types)
                }
                // Payment methods and print blocks are appended without clearing existing rows.
                if (!dbPull.payment_methods.isNullOrEmpty()) {
                    appDatabase.paymentMethodDao().insertMultiple(dbPull.payment_methods)
                }
                if (!dbPull.print_blocks.isNullOrEmpty()) {
                    appDatabase.printBlockDao().insertMultiple(dbPull.print_blocks)
                }
                // The pulled business replaces the admin's selected business. The first card
                // reader becomes the default. The admin is saved both as the current login and for
                // offline login.
                if (dbPull.business != null) {
                    loggedInAdmin!!.selected_business = dbPull.business
                    if (!dbPull.business.card_readers.isNullOrEmpty()) {
                        myPreferences.saveDefaultCardReader(dbPull.business.card_readers[0])
                    }

                    myPreferences.saveLoggedInAdmin(loggedInAdmin)

                    myPreferences.saveForOfflineLoginLoggedInAdmin(loggedInAdmin)
                }

                appDatabase.voucherDao().deleteAll()
                val onlineVoucherIds = ArrayList<String>()
                // Each voucher's customer is linked through a local key. An unknown customer is
                // inserted and its new row id used. A known customer is rewritten with server data
                // under its existing local key.
                if (!dbPull.vouchers.isNullOrEmpty()) {
                    for (voucher in dbPull.vouchers) {
                        onlineVoucherIds.add(voucher!!.id.toNonNullString())
                        val dbVoucher = appDatabase.voucherDao().view(voucher.id)
                        val customer = appDatabase.customerDao().view(voucher.customer?.id)
                        if (customer == null) {
                            voucher.set_customer_id(
                                appDatabase.customerDao().insert(voucher.customer).toInt()
                            )
                            voucher.customer?.set_id(voucher.get_customer_id())
                        } else {
                            voucher.customer?.set_id(customer.get_id())
                            appDatabase.customerDao().insert(voucher.customer)
                            voucher.set_customer_id(customer.get_id())
                            voucher.customer?.set_id(customer.get_id())
                        }

                        if (dbVoucher != null) {
                            voucher.set_id(dbVoucher.get_id())
                        }
                        appDatabase.voucherDao().insert(voucher)
                    }
                }

                // Unlike the isNullOrEmpty checks above, this clears reservations whenever the
                // list is present. An empty list removes all reservations, while a null list keeps
                // them.
                if (dbPull.reservations != null) {
                    appDatabase.reservationDao().deleteAll()
                    for (reservation in dbPull.reservations) {
                        val dbReservation = appDatabase.reservationDao().view(reservation!!.id)
                        // Customer linking follows the voucher rule: reuse the local key if the
                        // server customer id is already stored, otherwise insert and take the new
                        // id.
                        val customer = appDatabase.customerDao().view(reservation.customer?.id)
                        if (customer != null) {
                            reservation.customer?.set_id(customer.get_id())
                            reservation.set_customer_id(customer.get_id())
                            appDatabase.customerDao().insert(reservation.customer)
                        } else {
                            reservation.set_customer_id(
                                appDatabase.customerDao().insert(reservation.customer).toInt()
                            )
                            reservation.customer?.set_id(reservation.get_customer_id())
                        }
                        if (dbReservation != null) {
                            reservation.set_id(dbReservation.get_id())
                        }
                        appDatabase.reservationDao().insert(reservation)
                    }
                }




                // The pull status becomes true before orders are fetched. A failed order fetch
                // therefore still counts as a completed pull.
                myApp.setupData()
                myPreferences.savePullStatus(true)
                fetchOnlineOrders(nextMethod)

            } catch
                (e: Exception) {
                e.printStackTrace()
                // The toast needs the main thread, so it is launched on Main from inside the IO
                // coroutine.
                launch(Dispatchers.Main) { requireContext().showCustomToast("Error occurred while saving data") }
            }
        }
    }

    /**
     * Fetches the server's order list and passes it to orderSaverAsync. No business id is sent
     * with this request.
     */
    private fun fetchOnlineOrders(nextMethod: () -> Unit) {

        try {


            LogUtils.e("Fetching Site Settings")

            val apiInterface: InterfaceAPI? = RetrofitClientInstance.retrofitInstance?.create(
                InterfaceAPI::class.java
            )
            val call: Call<List<Order>>? = apiInterface?.fetchOnlineOrders()

            call?.enqueue(
                object : Callback<List<Order>> {
                    override fun onResponse(
                        call: Call<List<Order>>,
                        response: Response<List<Order>>
                    ) {
                        // Every HTTP status reaches orderSaverAsync, which ends by calling
                        // nextMethod. An error response therefore still navigates to the
                        // dashboard.
                        lifecycleScope.launch(Dispatchers.IO) {
                            orderSaverAsync(response.body(), nextMethod)
                        }
                    }

                    // A transport failure only shows a toast; nextMethod is not called, so the
                    // user stays here.
                    override fun onFailure(call: Call<List<Order>>, t: Throwable) {
                        requireContext().showCustomToast(t.message.toNonNullString())
                    }

                }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Merges server orders into the local database in two passes, matching orders by unique_id
     * while ignoring case. The first pass updates orders already stored; the second writes orders
     * not yet stored. For each order, server ids of the customer, splits, payments, items, addons
     * and ingredients are mapped to local keys. Splits are written before payments and items so
     * their local keys can be looked up.
     */
    fun orderSaverAsync(
        listOfOrder: List<Order>?,
        nextMethod: () -> Unit
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            LocalBroadcastManager.getInstance(requireActivity())
                .sendBroadcast(Intent("message_receiver").putExtra("message", "Saving Orders"))

            // An error status has no body, which is saved as no orders.
            val orders = listOfOrder.orEmpty()
            val uniqueIds = ArrayList<String?>()
            val newOrders = ArrayList<Order>()

            for (order in orders)
                uniqueIds.add(order.unique_id)


            // The stored orders matching the server's unique ids. Both passes depend on this list,
            // which is force-unwrapped in the update pass below.
            val listWithUniqueIds = appDatabase.orderDao()
                .listWithOnlineIdsWithUniqueId(uniqueIds)

            // Orders not yet stored locally are saved in the second pass
            orders@ for (order in orders) {
                if (listWithUniqueIds != null) {
                    for (storedOrder in listWithUniqueIds) {
                        if (order.unique_id.equals(storedOrder.unique_id, true)) {
                            continue@orders
                        }
                    }
                }
                newOrders.add(order)
            }

            // Update pass over stored orders that the server also returned.
            orders@ for (order in listWithUniqueIds!!) {
                var fetchedOrder: Order? = null
                for (serverOrder in orders) {
                    if (serverOrder.unique_id.equals(order.unique_id, true)) {
                        fetchedOrder = serverOrder
                        break
                    }
                }
                if (fetchedOrder != null) {

                    // A local order not yet uploaded keeps its local version, so unsent local
                    // changes are not overwritten by the server copy.
                    if (!order.i_uploaded_on_server) {

                        LogUtils.e("Order is not updated on server")
                        continue@orders
                    }

                    // Matching updated_at strings, ignoring case, mean the order is unchanged and
                    // is skipped. A null server updated_at throws here.
                    if (order.updated_at != null && order.updated_at!!.lowercase(Locale.ROOT)
                            .equals(fetchedOrder.updated_at!!.lowercase(Locale.ROOT), true)
                    ) {
                        LogUtils.e("Continuing... second")
                        continue@orders
                    }
                    // The customer is looked up by the server customer id. A new one is inserted,
                    // and an existing one is updated under its local key. Either way, that key
                    // goes onto the order and its nested customer.
                    val customer = appDatabase.customerDao().view(fetchedOrder.customer_id)
                    val orderCustomer: Customer?
                    val orderCustomerId: Int
                    if (customer == null) {
                        orderCustomer = fetchedOrder.customer
                        orderCustomerId =
                            appDatabase.customerDao().insert(fetchedOrder.customer).toInt()

                    } else {
                        orderCustomer = fetchedOrder.customer
                        orderCustomer!!.set_id(customer.get_id())
                        appDatabase.customerDao().update(orderCustomer)
                        orderCustomerId = orderCustomer.get_id()
                    }
                    fetchedOrder.set_customer_id(orderCustomerId)
                    fetchedOrder.customer!!.set_id(orderCustomerId)
                    fetchedOrder.customer_name = orderCustomer!!.name
                    // Orders written from server data are marked as uploaded, so the check above
                    // treats them as in sync on the next merge.
                    fetchedOrder.i_uploaded_on_server = true


                    val orderId: Int
                    if (order == null) {


                        orderId = appDatabase.orderDao().insert(fetchedOrder).toInt()
                        fetchedOrder.set_id(orderId)
                    } else {
                        // The server copy takes the stored order's local key. An order whose
                        // stored order_status_id is "5" keeps its row, but its splits, payments
                        // and items below are still rewritten.
                        fetchedOrder.set_id(order.get_id())


                        orderId = order.get_id()
                        if (!order.order_status_id.equals("5", true)) {
                            appDatabase.orderDao()
                                .update(fetchedOrder)
                        }
                    }

                    // Splits are upserted by server id under the local order id.
                    // deleteOtherIdsButNotThis is then given the collected ids, and receives an
                    // empty list when the server sent no splits.
                    val orderSplitsIds = ArrayList<String?>()
                    if (fetchedOrder.order_splits != null) {
                        for (split in fetchedOrder.order_splits!!) {
                            orderSplitsIds.add(split.id)
                            split.set_order_id(orderId)
                            val dbSplit = appDatabase.orderSplitDao().view(split.id)
                            if (dbSplit == null) {
                                split.set_id(
                                    appDatabase.orderSplitDao().insert(split).toInt()
                                )
                            } else {
                                split.set_id(dbSplit.get_id())
                                appDatabase.orderSplitDao().update(split)
                            }
                        }
                    }
                    appDatabase.orderSplitDao().deleteOtherIdsButNotThis(orderId, orderSplitsIds)


                    // Payments are matched by txn_id rather than by id. A new payment is inserted
                    // first to obtain its local key.
                    val orderPaymentIds = ArrayList<String?>()
                    if (fetchedOrder.order_payments != null) {
                        for (payment in fetchedOrder.order_payments!!) {
                            orderPaymentIds.add(payment.id)
                            payment.set_order_id(orderId)

                            val dbPayment = appDatabase.orderPaymentDao()
                                .viewByTransactionId(payment.txn_id)
                            if (dbPayment == null) {
                                payment.set_id(
                                    appDatabase.orderPaymentDao().insert(payment).toInt()
                                )
                            } else {
                                payment.set_id(dbPayment.get_id())
                            }
                            // order_split_id holds a server split id. It is replaced by the local
                            // split key, which exists because this order's splits were written
                            // above.
                            if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                                val orderSplit =
                                    appDatabase.orderSplitDao().view(payment.order_split_id)
                                if (orderSplit != null) {
                                    payment.set_order_split_id(orderSplit.get_id())
                                }
                            }
                            // The payment is written again so the row carries the local split key,
                            // under the _id obtained above.
                            appDatabase.orderPaymentDao().insert(payment)
                        }
                    }
                    appDatabase.orderPaymentDao()
                        .deleteOtherIdsButNotThis(orderId, orderPaymentIds)


                    // Items are matched by item_unique_id and get the local split key in the same
                    // way as payments.
                    if (fetchedOrder.order_items != null) {
                        for (item in fetchedOrder.order_items!!) {
                            item.set_order_id(orderId)
                            val dbItem =
                                myApp.appDatabase.orderItemDao()
                                    .viewByUniqueId(item.item_unique_id)
                            if (!Validators.isNullOrEmpty(item.order_split_id)) {
                                val orderSplit =
                                    appDatabase.orderSplitDao().view(item.order_split_id)
                                if (orderSplit != null) {
                                    item.set_order_split_id(orderSplit.get_id())
                                }
                            }
                            // An insert that throws yields 0. The addons and ingredients below are
                            // then written against item id 0.
                            val orderItemId = if (dbItem == null) {
                                try {
                                    val id = appDatabase.orderItemDao().insert(item).toInt()
                                    item.set_id(id)
                                    id
                                } catch (e: Exception) {
                                    0
                                }
                            } else {
                                item.set_id(dbItem.get_id())
                                appDatabase.orderItemDao().update(item)
                                dbItem.get_id()
                            }

                            // Each addon's total is quantity times price, summed for the item. For
                            // example, addons 2 × 1.5 and 1 × 1.0 give 4.0, and an item quantity
                            // of 3 makes the stored addons total 12.0.
                            val addonIds = ArrayList<String?>()
                            var addonsTotal = 0f
                            if (item.order_item_addons != null) {
                                for (addon in item.order_item_addons!!) {
                                    addonIds.add(addon.id)
                                    addon.set_order_item_id(orderItemId)

                                    addon.total = addon.quantity * addon.price
                                    addonsTotal += addon.total
                                    val dbAddon = appDatabase.orderItemAddonDao().view(addon.id)
                                    if (dbAddon == null) {
                                        addon.set_id(
                                            appDatabase.orderItemAddonDao().insert(addon).toInt()
                                        )
                                    } else {
                                        addon.set_id(dbAddon.get_id())
                                        appDatabase.orderItemAddonDao().update(addon)
                                    }
                                }
                            }
                            appDatabase.orderItemAddonDao()
                                .deleteOtherIdsButNotThis(orderItemId, addonIds)

                            var ingredientsTotal = 0f
                            if (item.order_item_ingredients != null) {
                                // When the server sends an ingredient list, all local ingredients
                                // of the item are deleted first and the list is written fresh. A
                                // null list leaves them untouched and records an ingredients total
                                // of 0.
                                appDatabase.orderItemIngredientDao().deleteAll(orderItemId)
                                for (ingredient in item.order_item_ingredients!!) {
                                    ingredient.set_order_item_id(orderItemId)
                                    ingredient.total =
                                        ingredient.quantity * ingredient.price
                                    ingredientsTotal += ingredient.total
                                    val dbIngredient =
                                        appDatabase.orderItemIngredientDao()
                                            .view(ingredient.id)
                                    if (dbIngredient == null) {
                                        ingredient.set_id(
                                            appDatabase.orderItemIngredientDao()
                                                .insert(ingredient).toInt()
                                        )
                                    } else {
                                        ingredient.set_id(dbIngredient.get_id())
                                        appDatabase.orderItemIngredientDao().update(ingredient)
                                    }

                                }
                            }

                            // Per-unit addon and ingredient sums are scaled by the item quantity
                            // before both totals are stored on the item row.
                            ingredientsTotal *= item.quantity
                            addonsTotal *= item.quantity

                            myApp.appDatabase.orderItemDao()
                                .updateOrderItemTotal(orderItemId, addonsTotal, ingredientsTotal)
                        }
                    }
                }
            }



            // Insert pass for orders the server returned that matched no stored unique_id.
            Log.e("ORDERS", "Saving order start size:${newOrders.size}")
            var orderCounted = 1
            for (order in newOrders) {


                LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(
                        Intent("message_receiver").putExtra(
                            "message",
                            "Saving Orders ${orderCounted} of ${newOrders.size}"
                        )
                    )
                // Re-checked by unique_id. If a stored row exists with the same updated_at string,
                // the order is skipped.
                val dbOrder = appDatabase.orderDao()
                    .viewByUniqueId(order.unique_id)
                if (dbOrder != null) {
                    if (dbOrder.updated_at!!.lowercase(Locale.ROOT)
                            .equals(order.updated_at!!.lowercase(Locale.ROOT), true)
                    ) {
                        LogUtils.e("Continuing...")
                        continue
                    }
                }
                // Customer linking, marking as uploaded and the status "5" rule all match the
                // update pass above.
                val customer = appDatabase.customerDao().view(order.customer_id)
                val orderCustomer: Customer?
                val orderCustomerId: Int
                if (customer == null) {
                    orderCustomer = order.customer
                    orderCustomerId =
                        appDatabase.customerDao().insert(order.customer).toInt()

                } else {
                    orderCustomer = order.customer
                    orderCustomer!!.set_id(customer.get_id())
                    appDatabase.customerDao().update(orderCustomer)
                    orderCustomerId = orderCustomer.get_id()
                }
                order.set_customer_id(orderCustomerId)
                order.customer!!.set_id(orderCustomerId)
                order.customer_name = orderCustomer!!.name
                order.i_uploaded_on_server = true


                val orderId: Int
                if (dbOrder == null) {


                    orderId = appDatabase.orderDao().insert(order).toInt()
                    order.set_id(orderId)
                } else {
                    order.set_id(dbOrder.get_id())


                    orderId = dbOrder.get_id()
                    if (!dbOrder.order_status_id.equals("5", true)) {

                        appDatabase.orderDao()
                            .update(order)
                    }
                }

                // Unlike the update pass, split, payment and addon ids are collected as non-null
                // here, so a missing id throws.
                val orderSplitsIds = ArrayList<String>()
                if (order.order_splits != null) {
                    for (split in order.order_splits!!) {
                        orderSplitsIds.add(split.id!!)
                        split.set_order_id(orderId)
                        val dbSplit = appDatabase.orderSplitDao().view(split.id)
                        if (dbSplit == null) {
                            split.set_id(
                                appDatabase.orderSplitDao().insert(split).toInt()
                            )
                        } else {
                            split.set_id(dbSplit.get_id())
                            appDatabase.orderSplitDao().update(split)
                        }
                    }
                }
                appDatabase.orderSplitDao().deleteOtherIdsButNotThis(orderId, orderSplitsIds)


                val orderPaymentIds = ArrayList<String>()
                if (order.order_payments != null) {
                    for (payment in order.order_payments!!) {
                        orderPaymentIds.add(payment.id!!)
                        payment.set_order_id(orderId)

                        val dbPayment = appDatabase.orderPaymentDao()
                            .viewByTransactionId(payment.txn_id)
                        if (dbPayment == null) {
                            payment.set_id(
                                appDatabase.orderPaymentDao().insert(payment).toInt()
                            )
                        } else {
                            payment.set_id(dbPayment.get_id())
                        }
                        if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                            val orderSplit =
                                appDatabase.orderSplitDao().view(payment.order_split_id)
                            if (orderSplit != null) {
                                payment.set_order_split_id(orderSplit.get_id())
                            }
                        }
                        // The second write stores the payment with the local split key, under the
                        // _id obtained above.
                        appDatabase.orderPaymentDao().insert(payment)
                    }
                }
                appDatabase.orderPaymentDao()
                    .deleteOtherIdsButNotThis(orderId, orderPaymentIds)

                if (order.order_items != null) {
                    for (item in order.order_items!!) {
                        item.set_order_id(orderId)
                        val dbItem =
                            myApp.appDatabase.orderItemDao()
                                .viewByUniqueId(item.item_unique_id)
                        if (!Validators.isNullOrEmpty(item.order_split_id)) {
                            val orderSplit =
                                appDatabase.orderSplitDao().view(item.order_split_id)
                            if (orderSplit != null) {
                                item.set_order_split_id(orderSplit.get_id())
                            }
                        }
                        val orderItemId = if (dbItem == null) {
                            try {
                                val id = appDatabase.orderItemDao().insert(item).toInt()
                                item.set_id(id)
                                id
                            } catch (e: Exception) {
                                0
                            }
                        } else {
                            item.set_id(dbItem.get_id())
                            appDatabase.orderItemDao().update(item)
                            dbItem.get_id()
                        }

                        val addonIds = ArrayList<String>()
                        var addonsTotal = 0f
                        if (item.order_item_addons != null) {
                            for (addon in item.order_item_addons!!) {
                                addonIds.add(addon.id!!)
                                addon.set_order_item_id(orderItemId)

                                // Same totals rule as the update pass: each addon is quantity ×
                                // price, and the sums are multiplied by the item quantity below.
                                addon.total = addon.quantity * addon.price
                                addonsTotal += addon.total
                                val dbAddon = appDatabase.orderItemAddonDao().view(addon.id)
                                if (dbAddon == null) {
                                    addon.set_id(
                                        appDatabase.orderItemAddonDao().insert(addon).toInt()
                                    )
                                } else {
                                    addon.set_id(dbAddon.get_id())
                                    appDatabase.orderItemAddonDao().update(addon)
                                }
                            }
                        }
                        appDatabase.orderItemAddonDao()
                            .deleteOtherIdsButNotThis(orderItemId, addonIds)

                        var ingredientsTotal = 0f
                        if (item.order_item_ingredients != null) {
                            // As in the update pass, a non-null ingredient list replaces all of
                            // the item's stored ingredients.
                            appDatabase.orderItemIngredientDao().deleteAll(orderItemId)
                            for (ingredient in item.order_item_ingredients!!) {
                                ingredient.set_order_item_id(orderItemId)
                                ingredient.total =
                                    ingredient.quantity * ingredient.price
                                ingredientsTotal += ingredient.total
                                val dbIngredient =
                                    appDatabase.orderItemIngredientDao()
                                        .view(ingredient.id)
                                if (dbIngredient == null) {
                                    ingredient.set_id(
                                        appDatabase.orderItemIngredientDao()
                                            .insert(ingredient).toInt()
                                    )
                                } else {
                                    ingredient.set_id(dbIngredient.get_id())
                                    appDatabase.orderItemIngredientDao().update(ingredient)
                                }

                            }
                        }

                        ingredientsTotal *= item.quantity
                        addonsTotal *= item.quantity

                        myApp.appDatabase.orderItemDao()
                            .updateOrderItemTotal(orderItemId, addonsTotal, ingredientsTotal)
                    }
                }

                orderCounted++
            }
            // nextMethod is called after both passes finish. Here it dispatches navigation to
            // Main. The flag asks MyApp users to refresh orders.
            nextMethod()
            myApp.shallWeRefreshOrders = true
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_pull_data


    /**
     * The receiver is registered only while resumed, so progress messages sent while paused are
     * not shown.
     */
    override fun onResume() {
        super.onResume()
        try {


            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
                textMessageReceiver,
                IntentFilter("message_receiver")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume. Failures are only printed.
     */
    override fun onPause() {
        super.onPause()
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
                textMessageReceiver
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes each progress broadcast's "message" extra into tvMessage. The binding is
     * force-unwrapped, so it must exist whenever a broadcast arrives.
     */
    private var textMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            viewDataBinding!!.tvMessage.text = intent.getStringExtra(
                "message"
            )
        }
    }
}
