/*
 * Writes error-level log lines, under the shared "MobilePOS" tag when no tag is given.
 */
package com.garrotra.mobilepos.utils

import android.util.Log

object LogUtils {
    private const val TAG = "MobilePOS"

    @JvmStatic
    fun e(message: String) {
        e(TAG, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
