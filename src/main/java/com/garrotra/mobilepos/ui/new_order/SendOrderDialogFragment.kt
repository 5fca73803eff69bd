/*
 * Shows a modal menu of up to four order-sending variants and reports the chosen one to a listener
 * as a numeric string key. Four site settings are read from the fragment arguments as JSON and
 * parsed in onViewCreated. initViews hides each button whose setting is missing or not enabled,
 * and setListeners maps each button to its key. Unlike PrintOptionsDialogFragment, no user
 * permission is checked here. A tap is forwarded only once setDialogDismissListener has supplied a
 * listener.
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
import com.garrotra.mobilepos.utils.disableForOneSecond

class SendOrderDialogFragment : DialogFragment() {

    /**
     * Receives the tapped button's key: btnSendOrder "1", btnSendDupOrder "2", btnSendOrderUpdate
     * "3", btnSendDupOrderUpdate "4". It stays null until setDialogDismissListener is called.
     */
    private var dialogDismissListener: DialogDismissListener? = null
    private var btnSendDupOrder : TextView? = null
    private var btnSendOrder : TextView? = null
    private var btnSendOrderUpdate : TextView? = null
    private var btnSendDupOrderUpdate : TextView? = null
    private var chipBack : ImageView? = null

    /**
     * Each of the four settings controls the visibility of exactly one button; each stays null
     * when arguments are absent.
     */
    private var sendOrderMainSetting: SiteSetting? = null
    private var sendOrderUpdateMainSetting: SiteSetting? = null
    private var sendDupOrderMainSetting: SiteSetting? = null
    private var sendDupOrderUpdateMainSetting: SiteSetting? = null

    override fun getTheme(): Int = R.style.MyDialog

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps cannot close the dialog, so chipBack or one of the send
        // choices must be used.
        dialog!!.setCancelable(false)
        // Width fills the screen and height wraps the content; this needs the dialog's window,
        // which exists by onStart.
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
        return inflater.inflate(R.layout.fragment_send_order_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            if (arguments != null) {
                // Gson returns null for a missing key, which later hides that button. A malformed
                // value throws before the later settings are parsed, and the catch also skips
                // initViews and setListeners, so no button gets a click listener.
                sendOrderMainSetting = Gson().fromJson(
                        requireArguments().getString("sendOrderMainSetting"),
                        SiteSetting::class.java
                )

                sendOrderUpdateMainSetting = Gson().fromJson(
                        requireArguments().getString("sendOrderUpdateMainSetting"),
                        SiteSetting::class.java
                )

                sendDupOrderMainSetting = Gson().fromJson(
                    requireArguments().getString("sendDupOrderMainSetting"),
                    SiteSetting::class.java
                )

                sendDupOrderUpdateMainSetting = Gson().fromJson(
                    requireArguments().getString("sendDupOrderUpdateMainSetting"),
                    SiteSetting::class.java
                )
            }

            // Order matters: setListeners dereferences the fields that initViews assigns.
            initViews(view)
            setListeners()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    private fun initViews(view: View) {
        try {
            // Field names differ from the view ids: btnSendDupOrder binds
            // btnSendDuplicateFullOrder, and btnSendOrder binds btnSendFullOrder.
            btnSendDupOrder = view.findViewById(R.id.btnSendDuplicateFullOrder)
            btnSendOrder = view.findViewById(R.id.btnSendFullOrder)
            btnSendOrderUpdate = view.findViewById(R.id.btnSendOrderUpdate)
            btnSendDupOrderUpdate = view.findViewById(R.id.btnSendDuplicateOrderUpdate)
            chipBack = view.findViewById(R.id.chipBack)

            // A button is shown only when its site setting is "true" or "1"
            if (sendOrderMainSetting != null) {
                // "true" matches in any case, such as "True", while "1" must match exactly. So
                // "TRUE" shows the button, and "0", "yes" or " 1" hide it.
                if (sendOrderMainSetting!!.value.equals("true",true)) {
                    btnSendOrder!!.visibility = View.VISIBLE
                } else if (sendOrderMainSetting!!.value.equals("1")) {
                    btnSendOrder!!.visibility = View.VISIBLE
                } else {
                    btnSendOrder!!.visibility = View.GONE
                }
            } else {
                btnSendOrder!!.visibility = View.GONE
            }
            // Same visibility rule, applied to the order-update button.
            if (sendOrderUpdateMainSetting != null) {
                if (sendOrderUpdateMainSetting!!.value.equals("true",true)) {
                    btnSendOrderUpdate!!.visibility = View.VISIBLE
                } else if (sendOrderUpdateMainSetting!!.value.equals("1")) {
                    btnSendOrderUpdate!!.visibility = View.VISIBLE
                } else {
                    btnSendOrderUpdate!!.visibility = View.GONE
                }
            } else {
                btnSendOrderUpdate!!.visibility = View.GONE
            }
            // Same rule, applied to the duplicate full-order button.
            if (sendDupOrderMainSetting != null) {
                if (sendDupOrderMainSetting!!.value.equals("true",true)) {
                    btnSendDupOrder!!.visibility = View.VISIBLE
                } else if (sendDupOrderMainSetting!!.value.equals("1")) {
                    btnSendDupOrder!!.visibility = View.VISIBLE
                } else {
                    btnSendDupOrder!!.visibility = View.GONE
                }
            } else {
                btnSendDupOrder!!.visibility = View.GONE
            }
            // Same rule, applied to the duplicate order-update button.
            if (sendDupOrderUpdateMainSetting != null) {
                if (sendDupOrderUpdateMainSetting!!.value.equals("true",true)) {
                    btnSendDupOrderUpdate!!.visibility = View.VISIBLE
                } else if (sendDupOrderUpdateMainSetting!!.value.equals("1")) {
                    btnSendDupOrderUpdate!!.visibility = View.VISIBLE
                } else {
                    btnSendDupOrderUpdate!!.visibility = View.GONE
                }
            } else {
                btnSendDupOrderUpdate!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListeners() {
        try {
            // These keys are the only data the listener receives, so renumbering one changes the
            // meaning of the choice for every listener implementation.
            btnSendDupOrderUpdate!!.setOnClickListener {
                it.disableForOneSecond()
                // Without a listener the tap is ignored and the dialog remains open.
                if (dialogDismissListener != null) {
                    dialogDismissListener!!.onDialogDismiss("4")
                    this.dismiss()
                }
            }
            btnSendDupOrder!!.setOnClickListener {
                it.disableForOneSecond()
                if (dialogDismissListener != null) {
                    dialogDismissListener!!.onDialogDismiss("2")
                    this.dismiss()
                }
            }
            btnSendOrderUpdate!!.setOnClickListener {
                it.disableForOneSecond()
                if (dialogDismissListener != null) {
                    dialogDismissListener!!.onDialogDismiss("3")
                    this.dismiss()
                }
            }
            btnSendOrder!!.setOnClickListener {
                it.disableForOneSecond()
                if (dialogDismissListener != null) {
                    dialogDismissListener!!.onDialogDismiss("1")
                    this.dismiss()
                }
            }
            // Closes without calling the listener, so backing out produces no callback.
            chipBack!!.setOnClickListener {
                it.disableForOneSecond()
                this.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
