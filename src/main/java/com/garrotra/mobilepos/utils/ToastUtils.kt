/*
 * Shows a short toast; a null context shows nothing.
 */
package com.garrotra.mobilepos.utils

import android.content.Context

object ToastUtils {
    fun makeToast(context: Context?, message: String) {
        context?.showCustomToast(message)
    }
}
