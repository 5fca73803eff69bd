/*
 * Small UI and date helpers shared by screens. The date functions use the device's default locale
 * and time zone.
 */
package com.garrotra.mobilepos.utils

import android.app.Dialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonFunctions {
    /** A spinner dialog the user cannot dismiss; null without an activity. */
    fun customProgressDialog(activity: FragmentActivity?): Dialog? = activity?.let {
        // Returned without being shown; the caller calls show and dismiss.
        Dialog(it).apply {
            setContentView(ProgressBar(it))
            setCancelable(false)
        }
    }

    fun hideKeyboard(activity: FragmentActivity?, editText: EditText) {
        // A null activity gives a null manager, so the call then does nothing.
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** Reformats a date-time given in [inputFormat]; text that does not parse is returned as it is. */
    fun formatUnknownDateTime(dateTime: String?, inputFormat: String, outputFormat: String): String {
        // A null dateTime becomes "", which fails to parse and comes back as "", and text such as
        // "abc" comes back unchanged. A malformed pattern throws IllegalArgumentException, which
        // is not caught here.
        return try {
            SimpleDateFormat(outputFormat, Locale.getDefault())
                .format(SimpleDateFormat(inputFormat, Locale.getDefault()).parse(dateTime.toNonNullString())!!)
        } catch (e: ParseException) {
            dateTime.toNonNullString()
        }
    }

    fun formatMiliToDesireFormat(millis: Long, outputFormat: String): String =
        SimpleDateFormat(outputFormat, Locale.getDefault()).format(Date(millis))
}
