package com.garrotra.mobilepos.interface_

/**
 * Told what a dialog was closed with: a choice code (String) or an amount (Float).
 */
interface DialogDismissListener {
    fun onDialogDismiss(data: Any?)
}
