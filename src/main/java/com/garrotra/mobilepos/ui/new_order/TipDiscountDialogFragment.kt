/*
 * Shows a full-screen dialog where the user keys in a discount, gratuity or service charge, either
 * as a percentage of the subtotal or as a flat amount, and previews it in the order's list of
 * charges. The caller passes a title, the task kind, the subtotal, the grand total and the current
 * charges as JSON in the arguments. onViewCreated reads these, finds the charge row for the task,
 * then wires the views, listeners and numpad keys. Every edit of the amount field runs
 * calculateDiscount, which writes the amount into that one row, adding the row on first use, and
 * refreshes the list. Apply passes the final amount to the DialogDismissListener, while close
 * dismisses with no callback.
 */
package com.garrotra.mobilepos.ui.new_order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.adapter.AmountSelectionAdapter
import com.garrotra.mobilepos.adapter.OrderChargesAdapter
import com.garrotra.mobilepos.interface_.DialogDismissListener
import com.garrotra.mobilepos.model.NumpadModel
import com.garrotra.mobilepos.model.OrderCharges
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.DISCOUNT
import com.garrotra.mobilepos.utils.GRATUITY
import com.garrotra.mobilepos.utils.MoneyTextWatcher
import com.garrotra.mobilepos.utils.SERVICE_CHARGE
import com.garrotra.mobilepos.utils.disableForOneSecond
import com.garrotra.mobilepos.utils.getCurrencySymbol
import com.garrotra.mobilepos.utils.showCustomToast
import com.garrotra.mobilepos.utils.toNonNullString
import java.lang.reflect.Type

/**
 * The percentage or flat mode is held only in the isActivated flags of clPercentage and clFlat:
 * clFlat activated means flat, and anything else is treated as percentage.
 */
class TipDiscountDialogFragment : DialogFragment() {
    private var tvDiscountTitle: TextView? = null
    private var btnApplyDiscount: TextView? = null
    private var rvNumbers: RecyclerView? = null
    private var rvDiscountCharges: RecyclerView? = null
    private var clPercentage: ConstraintLayout? = null
    private var clFlat: ConstraintLayout? = null
    private var ivPercentage: ImageView? = null
    private var ivFlat: ImageView? = null
    private var tvPercentage: TextView? = null
    private var txtSymbol: TextView? = null
    private var txtSymbolPound: TextView? = null
    private var tvFlat: TextView? = null
    private var etDiscountAmount: EditText? = null
    private var title = ""
    /**
     * Task kind checked against DISCOUNT, GRATUITY and SERVICE_CHARGE. getIndex and
     * getNameAsPerType compare it exactly, while initViews and the apply toasts ignore case.
     */
    private var isFromWhichTask = ""
    /**
     * Base for percentage mode: a percent p becomes subTotal * p / 100.
     */
    private var subTotal = 0f
    /**
     * Only displayed, in tvCartTotal, with the currency symbol in front.
     */
    private var grandTotal = 0f
    private var tvCartTotal: TextView? = null
    private var ivCloseDiscount: ImageView? = null

    private var dialogDismissListener: DialogDismissListener? = null
    lateinit var discountChargesAdapter: OrderChargesAdapter

    /**
     * Twelve numpad keys, added by setUpAmount in grid order, three per row.
     */
    private val amountSelectionList = ArrayList<NumpadModel>()
    private val orderCharges = ArrayList<OrderCharges>()
    /**
     * Index in orderCharges of the row this dialog edits, or -1 until one is found or added.
     * calculateDiscount sets it after adding a row, so later edits overwrite that same row instead
     * of adding more.
     */
    private var discountServiceChargePosition = -1
    /**
     * Gson target type, so the JSON argument parses to ArrayList<OrderCharges> rather than to
     * untyped maps.
     */
    val type: Type = object : TypeToken<ArrayList<OrderCharges>>() {}.type

    override fun getTheme(): Int = R.style.MyDialog

    override fun onStart() {
        super.onStart()
        // A non-cancelable dialog ignores back presses and outside taps, so only the close and
        // apply buttons dismiss it. The window is then stretched to fill the screen.
        dialog!!.setCancelable(false)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The only receiver of the result. With none set, apply computes the amount but the dialog
     * stays open.
     */
    fun setDialogDismissListener(dialogDismissListener: DialogDismissListener?) {
        this.dialogDismissListener = dialogDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_discount, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // A malformed orderCharges JSON is caught below, and in that case the views, listeners and
        // numpad keys are not set up.
        try {
            if (arguments != null) {
                title = requireArguments().getString("title") ?: ""
                isFromWhichTask = requireArguments().getString("isFromWhichTask") ?: ""
                subTotal = requireArguments().getFloat("sub_total", 0f)
                grandTotal = requireArguments().getFloat("grand_total", 0f)
                // Parsed charges go into the same list that the charges adapter shows and that
                // calculateDiscount edits.
                orderCharges.addAll(Gson().fromJson(requireArguments().getString("orderCharges"), type))
                if (orderCharges.isNotEmpty()) {
                    discountServiceChargePosition = getIndex()
                }
            }
            initViews(view)
            setListeners()
            setUpAmount()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Scans every charge and returns the index of the last one whose name matches the task kind,
     * ignoring case, or -1. For example, task GRATUITY with rows [Discount, Gratuity] gives 1. An
     * unrecognised task kind gives -1.
     */
    private fun getIndex(): Int {
        var pos = -1
        for (i in 0 until orderCharges.size) {
            if (isFromWhichTask == DISCOUNT) {
                if (orderCharges[i].chargeName.equals("discount", ignoreCase = true)) pos = i
            } else if (isFromWhichTask == GRATUITY) {
                if (orderCharges[i].chargeName.equals("Gratuity", ignoreCase = true)) pos = i
            } else {
                if (isFromWhichTask == SERVICE_CHARGE && orderCharges[i].chargeName.equals("Service Charge", ignoreCase = true)) pos = i
            }
        }
        return pos
    }

    /**
     * Keys are 1 to 9, then 10 flagged as delete, 0, and 11 flagged as done, so in the
     * three-column grid delete and done sit either side of zero.
     */
    private fun setUpAmount() {
        amountSelectionList.clear()
        amountSelectionList.add(NumpadModel(1, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(2, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(3, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(4, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(5, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(6, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(7, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(8, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(9, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(10, isDelete = true, isActionDone = false))
        amountSelectionList.add(NumpadModel(0, isDelete = false, isActionDone = false))
        amountSelectionList.add(NumpadModel(11, isDelete = false, isActionDone = true))
    }

    private fun initViews(view: View) {
        try {
            tvDiscountTitle = view.findViewById(R.id.tvDiscountTitle)
            btnApplyDiscount = view.findViewById(R.id.btnApplyDiscount)
            rvNumbers = view.findViewById(R.id.rvNumbers)
            rvDiscountCharges = view.findViewById(R.id.rvDiscountCharges)
            etDiscountAmount = view.findViewById(R.id.etDiscountAmount)
            clPercentage = view.findViewById(R.id.clPercantage)
            clFlat = view.findViewById(R.id.clFlat)
            ivPercentage = view.findViewById(R.id.ivPercentage)
            tvPercentage = view.findViewById(R.id.tvPercentage)
            txtSymbol = view.findViewById(R.id.txtSymbol)
            txtSymbolPound = view.findViewById(R.id.txtSymbolPound)
            ivFlat = view.findViewById(R.id.ivFlat)
            tvFlat = view.findViewById(R.id.tvFlat)
            tvCartTotal = view.findViewById(R.id.tvCartTotal)
            ivCloseDiscount = view.findViewById(R.id.ivCloseDiscount)
            // The grand total is formatted with MyApp.df, the same formatter used for charge
            // amounts.
            tvCartTotal?.setText(getCurrencySymbol() + MyApp.df.format(grandTotal))
            tvDiscountTitle?.text = title
            etDiscountAmount?.let {
                // Attached first, so it sees each edit before the preview listener below.
                it.addTextChangedListener(MoneyTextWatcher(it))
            }
            // This listener is registered after MoneyTextWatcher, so TextWatcher callbacks reach
            // it second.
            etDiscountAmount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The symbol next to the field shows only while there is text: the pound sign
                    // in flat mode and txtSymbol otherwise.
                    if (s.isNullOrEmpty()) {
                        txtSymbol?.visibility = View.GONE
                        txtSymbolPound?.visibility = View.GONE
                    } else {
                        if (clFlat!!.isActivated) {
                            txtSymbolPound?.visibility = View.VISIBLE
                        } else {
                            txtSymbol?.visibility = View.VISIBLE
                        }
                    }
                    // Recomputes the preview on every edit, including the clears done by the mode
                    // tabs.
                    calculateDiscount()
                    // Apply is enabled only when the digits, with £, commas and dots removed, form
                    // a number above zero. For example, "0.00" disables it and "1.50" enables it.
                    btnApplyDiscount?.isEnabled = s.toNonNullString() != "" &&
                            s.toNonNullString().replace("[£,.]".toRegex(), "").toFloat() > 0f
                }
            })

            // Delete strips £, commas and dots, then drops the last digit. Any other key appends
            // its number to the text, and the text watchers then run on the result.
            val discountFilterListener: (NumpadModel, Int) -> Unit = { numpadModel, _ ->
                if (numpadModel.isDelete) {
                    val filter = etDiscountAmount!!.text.toString().replace("[£,.]".toRegex(), "")
                    filter.replace("[^\\d]".toRegex(), "")
                    etDiscountAmount?.setText(if (filter != "") filter.dropLast(1) else "")
                } else {
                    etDiscountAmount?.setText("" + etDiscountAmount?.text + numpadModel.number)
                }
            }

            val amountSelectionAdapter: AmountSelectionAdapter = AmountSelectionAdapter(
                activity, amountSelectionList, 0, discountFilterListener
            )
            rvNumbers?.let {
                // Three columns match the rows of three keys built by setUpAmount.
                it.layoutManager = GridLayoutManager(activity, 3)
                it.adapter = amountSelectionAdapter
            }
            // Shows the same orderCharges list that calculateDiscount edits. The remove callback
            // does nothing here.
            discountChargesAdapter = OrderChargesAdapter(orderCharges, onServiceChargeRemove = {
            })
            rvDiscountCharges?.let {
                it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                it.adapter = discountChargesAdapter
            }
            // Percentage is the starting mode: its tab is styled as selected and activated, while
            // clFlat stays unactivated.
            clPercentage?.background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.rounded_corner_6_filled_white
            )
            tvPercentage?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            ivPercentage?.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            clPercentage?.isActivated = true
            // The button label follows the task kind. Any other kind keeps the label from the
            // layout.
            if (isFromWhichTask.equals(DISCOUNT, true)) {
                btnApplyDiscount?.text = getString(R.string.apply_discount)
            } else if (isFromWhichTask.equals(GRATUITY, true)) {
                btnApplyDiscount?.text = getString(R.string.apply_tips)
            } else if (isFromWhichTask.equals(SERVICE_CHARGE, true)) {
                btnApplyDiscount?.text = getString(R.string.apply_service_charge)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the previewed amount into the task's row. Empty text sets it to "0.00". Otherwise
     * commas are stripped and the number is used as is in flat mode. In percentage mode it becomes
     * subTotal * p / 100 when both are above zero: subtotal 40 and entry 15 give 6, stored after
     * formatting with MyApp.df. A row named by getNameAsPerType is added when none exists yet.
     */
    private fun calculateDiscount() {
        if (etDiscountAmount?.text.isNullOrEmpty()) {
            if (discountServiceChargePosition != -1) {
                orderCharges[discountServiceChargePosition].amount = "0.00"
            } else {
                orderCharges.add(OrderCharges(chargeName = getNameAsPerType(), amount = "0.00"))
                discountServiceChargePosition = orderCharges.size - 1
            }
        } else {
            val isDiscountFlat: Boolean = clFlat!!.isActivated
            var discountValue = etDiscountAmount?.text.toString().replace(",", "").toFloat()
            // A percentage above 100 leaves the charge unchanged
            if (!(discountValue > 100) || isDiscountFlat) {
                if (!isDiscountFlat) {
                    if (subTotal > 0 && discountValue > 0) discountValue = (subTotal * etDiscountAmount?.text.toString().replace(",", "")
                        .toFloat()) / 100
                }
                if (discountServiceChargePosition != -1) {
                    orderCharges[discountServiceChargePosition].amount = MyApp.df.format(discountValue)
                } else {
                    orderCharges.add(OrderCharges(chargeName = getNameAsPerType(), amount = MyApp.df.format(discountValue)))
                    discountServiceChargePosition = orderCharges.size - 1
                }
            }
        }
        // Refreshes the whole list, since the row may be new or changed.
        discountChargesAdapter.notifyDataSetChanged()
    }

    private fun setListeners() {
        try {
            // Clearing the field first runs the watchers, which hide both symbols and set the row
            // to "0.00". Only after that does this handler show the percent symbol and restyle
            // both tabs.
            clPercentage!!.setOnClickListener {
                etDiscountAmount?.setText("")
                txtSymbolPound?.visibility = View.GONE
                txtSymbol?.visibility = View.VISIBLE
                etDiscountAmount?.hint = "15%"
                it.disableForOneSecond()
                // These flags are the mode read by calculateDiscount and apply, so both tabs are
                // always set together.
                clPercentage?.isActivated = true
                clFlat?.isActivated = false
                clPercentage!!.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.rounded_corner_6_filled_white
                )
                tvPercentage?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                ivPercentage?.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
                clFlat?.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.rounded_corner_6_filled_grey
                )
                tvFlat?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                ivFlat?.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
            }

            // Mirror of the percentage tab: it clears the field, shows the pound symbol and marks
            // flat mode as activated.
            clFlat!!.setOnClickListener {
                etDiscountAmount?.setText("")
                etDiscountAmount?.hint = "£15"
                txtSymbolPound?.visibility = View.VISIBLE
                txtSymbol?.visibility = View.GONE
                it.disableForOneSecond()
                clFlat?.isActivated = true
                clPercentage?.isActivated = false
                clPercentage?.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.rounded_corner_6_filled_grey
                )
                tvPercentage?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                ivPercentage?.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
                clFlat?.background = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.rounded_corner_6_filled_white
                )
                tvFlat?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                ivFlat?.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            }

            // Repeats the calculateDiscount arithmetic on the final text. A percentage above 100
            // stops here with a toast that names the task kind, whereas the preview just left the
            // row unchanged.
            btnApplyDiscount?.setOnClickListener {
                it.disableForOneSecond()
                val isDiscountFlat: Boolean = clFlat!!.isActivated
                var discountValue = etDiscountAmount?.text.toString().replace(",", "").toFloat()
                if (discountValue > 100 && !isDiscountFlat) {
                    if (isFromWhichTask.equals(DISCOUNT, true)) {
                        requireContext().showCustomToast("The discount percentage cannot exceed 100.")
                    } else if (isFromWhichTask.equals(GRATUITY, true)) {
                        requireContext().showCustomToast("The tip percentage cannot exceed 100.")
                    } else if (isFromWhichTask.equals(SERVICE_CHARGE, true)) {
                        requireContext().showCustomToast("The service charge percentage cannot exceed 100.")
                    }
                    return@setOnClickListener
                }
                if (!isDiscountFlat) {
                    if (subTotal > 0 && discountValue > 0) discountValue = (subTotal * etDiscountAmount?.text.toString().replace(",", "")
                        .toFloat()) / 100
                }
                // The amount passed on is already converted from a percentage where needed, and
                // the dialog is dismissed only after the listener has received it.
                dialogDismissListener?.let { listener ->
                    listener.onDialogDismiss(discountValue)
                    dismiss()
                }
            }

            // Closes without calling the listener, so the caller gets no amount.
            ivCloseDiscount?.setOnClickListener {
                it.disableForOneSecond()
                dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Name for a newly added charge row. Any task kind other than DISCOUNT or GRATUITY is named
     * "Service Charge".
     */
    private fun getNameAsPerType(): String {
        return if (isFromWhichTask == DISCOUNT) {
            "Discount"
        } else if (isFromWhichTask == GRATUITY) {
            "Gratuity"
        } else {
            "Service Charge"
        }
    }
}
