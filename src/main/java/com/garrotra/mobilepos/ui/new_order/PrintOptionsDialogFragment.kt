/*
 * Shows a modal choice between two print actions and reports the chosen one to a listener as a
 * string key. Two site settings arrive as JSON strings in the fragment arguments and are parsed in
 * onViewCreated. initViews combines them with MyApp.userPermission to decide which buttons are
 * visible, then setListeners wires the clicks. The listener must be supplied through
 * setDialogDismissListener before a print button is tapped, or the tap does nothing and the dialog
 * stays open.
 */
package com.garrotra.mobilepos.ui.new_order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_.DialogDismissListener
import com.garrotra.mobilepos.model.SiteSetting
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.disableForOneSecond

class PrintOptionsDialogFragment : DialogFragment() {

    /**
     * Receives "print_bill" or "print_all" from the button taps; it stays null until
     * setDialogDismissListener is called.
     */
    private var dialogDismissListener: DialogDismissListener? = null
    private var btnPrintAll  : TextView? = null
    private var btnPrintBill : TextView? = null
    private var chipBack : ImageView? = null

    /**
     * Parsed from the "printAllSetting" argument; it stays null when arguments are absent, and a
     * null setting hides the print-all button.
     */
    private var printAllMainSetting: SiteSetting? = null
    private var printBillMainSetting: SiteSetting? = null

    override fun getTheme(): Int = R.style.MyDialog

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps cannot close the dialog, so chipBack or a print choice is
        // the way out.
        dialog!!.setCancelable(false)
        // Width fills the screen and height wraps the layout; this runs in onStart, once the
        // dialog and its window exist.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun setDialogDismissListener(dialogDismissListener: DialogDismissListener?) {
        this.dialogDismissListener = dialogDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_print_options_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            if (arguments != null) {
                // Gson returns null for a null string, so a missing key leaves the setting null
                // and its button hidden. A malformed string throws JsonSyntaxException, which is
                // caught below and also skips initViews and setListeners.
                printBillMainSetting = Gson().fromJson(
                        requireArguments().getString("printBillSetting"),
                        SiteSetting::class.java
                )
                printAllMainSetting = Gson().fromJson<SiteSetting>(
                        requireArguments().getString("printAllSetting"),
                        SiteSetting::class.java
                )
            }

            // initViews must run before setListeners, because setListeners dereferences the button
            // fields with !!.
            initViews(view)
            setListeners()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    private fun initViews(view: View) {
        try {
            btnPrintAll = view.findViewById(R.id.btnPrintAll)
            btnPrintBill = view.findViewById(R.id.btnPrintBill)
            chipBack = view.findViewById(R.id.chipBack)

            // A button is shown only when the user may use it and its site setting is enabled
            if (MyApp.userPermission != null && MyApp.userPermission!!.print_all!!.actions.list &&
                printAllMainSetting != null) {
                // Accepted values are "true" in any case, such as "TRUE", or exactly "1". Anything
                // else, such as "false", "0" or " 1", hides the button.
                if (printAllMainSetting!!.value.equals("true",true)) {
                    btnPrintAll!!.visibility = View.VISIBLE
                } else if (printAllMainSetting!!.value.equals("1")) {
                    btnPrintAll!!.visibility = View.VISIBLE
                } else {
                    btnPrintAll!!.visibility = View.GONE
                }
            } else {
                btnPrintAll!!.visibility = View.GONE
            }
            // Same rule as for print all, but checked against the print_bill permission and
            // printBillMainSetting.
            if (MyApp.userPermission != null && MyApp.userPermission!!.print_bill!!.actions.list &&
                printBillMainSetting != null) {
                if (printBillMainSetting!!.value.equals("true",true)) {
                    btnPrintBill!!.visibility = View.VISIBLE
                } else if (printBillMainSetting!!.value.equals("1")) {
                    btnPrintBill!!.visibility = View.VISIBLE
                } else {
                    btnPrintBill!!.visibility = View.GONE
                }
            } else {
                btnPrintBill!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListeners() {
        try {
            btnPrintBill!!.setOnClickListener {
                it.disableForOneSecond()
                // With no listener set, the tap is ignored and the dialog stays open.
                if (dialogDismissListener != null) {
                    dialogDismissListener!!.onDialogDismiss("print_bill")
                    this.dismiss()
                }
            }
            btnPrintAll!!.setOnClickListener {
                it.disableForOneSecond()
                if (dialogDismissListener != null) {
                    dialogDismissListener!!.onDialogDismiss("print_all")
                    this.dismiss()
                }
            }
            // Dismisses without calling the listener, so the caller gets no callback when the user
            // backs out.
            chipBack!!.setOnClickListener {
                it.disableForOneSecond()
                this.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
