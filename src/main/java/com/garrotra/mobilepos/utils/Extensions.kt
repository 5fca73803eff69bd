package com.garrotra.mobilepos.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garrotra.mobilepos.ui.base.MyApp
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Local broadcast action for card reader messages (not const: Java reads it through its getter). */
val CARD_READER_MESSAGE: String = "card_reader_message"

/** Tasks of the tip, discount and service charge dialog. */
const val DISCOUNT = "discount"
const val GRATUITY = "gratuity"
const val SERVICE_CHARGE = "service_charge"

/** Date-time formats the server sends. */
const val PHP_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
const val PHP_DATE_TIME_FORMAT_ZULU = "yyyy-MM-dd'T'HH:mm:ss'Z'"

fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

fun Any?.toNonNullString(): String = this?.toString() ?: ""

fun Context.showCustomToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Guards against double taps. */
fun View.disableForOneSecond() {
    isEnabled = false
    postDelayed({ isEnabled = true }, 1000)
}

fun Activity.makeSnackToast(message: String) {
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
}

/** A message dialog; with [confirmText] it also offers that choice, which runs [onConfirm]. */
fun Context.openConfirmationDialogCOMMON(
    title: String,
    message: String,
    confirmText: String? = null,
    cancelText: String = "Cancel",
    onConfirm: () -> Unit = {},
) {
    val builder = AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton(cancelText, null)
    if (confirmText != null) builder.setPositiveButton(confirmText) { _, _ -> onConfirm() }
    builder.show()
}

fun askForLogout(context: Context, message: String, onLogout: () -> Unit) =
    context.openConfirmationDialogCOMMON("Logout", message, "Logout", onConfirm = onLogout)

/** The date and the time of day, as shown on the staff screen. */
fun Date.toDateAndTime(): Pair<String, String> =
    Pair(SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(this), SimpleDateFormat("hh:mm a", Locale.getDefault()).format(this))

fun format2Digit(value: Float): String = MyApp.df.format(value)

fun getCurrencySymbol(): String = MyApp.currencySymbol
