/*
 * Shows a mixed list of card transactions, order transactions, payment links and section headers
 * in a RecyclerView, choosing a row layout from each item's class. getItemViewType returns the
 * layout resource id itself, which onCreateViewHolder inflates and pairs with a matching holder,
 * and onBindViewHolder checks the type again to cast both holder and item. The list is the
 * caller's own reference, and selection state lives in each item's checked field, which is flipped
 * on row taps while showCheck is on. Row taps, refund, print and resend buttons report the bound
 * position and item through three optional listeners.
 */
package com.garrotra.mobilepos.ui.payment_module.payment_link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.MerchantOrderTransaction
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.Header
import com.garrotra.mobilepos.model.MerchantTransaction
import com.garrotra.mobilepos.model.PaymentLink
import com.garrotra.mobilepos.ui.base.MyApp
import com.garrotra.mobilepos.utils.CommonFunctions
import com.garrotra.mobilepos.utils.PHP_DATE_TIME_FORMAT
import com.garrotra.mobilepos.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.garrotra.mobilepos.utils.Validators

import java.util.ArrayList

class MerchantTransactionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at bind time and again inside the row click handler, so a row bound while this was true
     * stops toggling once it turns false, but keeps its radio button until it is rebound.
     */
    var showCheck = false
    /**
     * Defaults to true and only the second constructor can change it, so adapters built with the
     * first constructor always show the print button.
     */
    private var canReprint = true
    /**
     * Kept by reference, not copied; the caller's later changes to this list appear once
     * RecyclerView is notified.
     */
    private var data: ArrayList<Any>
    /**
     * Used both for selection taps on transaction and order rows and for Resend taps on
     * payment-link rows.
     */
    var clickListener: RecyclerViewItemClickListener?
    var refundClickListener: RecyclerViewItemClickListener?
    var printClickListener: RecyclerViewItemClickListener?
    private var canRefund = false

    /**
     * Leaves canReprint at its default of true.
     */
    constructor(data: ArrayList<Any>,
                canRefund: Boolean,
                clickListener: RecyclerViewItemClickListener?,
                refundClickListener: RecyclerViewItemClickListener?,
                printClickListener: RecyclerViewItemClickListener?) {
        this.data = data
        this.clickListener = clickListener
        this.canRefund = canRefund
        this.refundClickListener = refundClickListener
        this.printClickListener = printClickListener
    }

    /**
     * Same as the first constructor, except that print visibility is set by canReprint.
     */
    constructor(data: ArrayList<Any>,
                canRefund: Boolean, canReprint: Boolean,
                clickListener: RecyclerViewItemClickListener?,
                refundClickListener: RecyclerViewItemClickListener?,
                printClickListener: RecyclerViewItemClickListener?) {
        this.data = data
        this.clickListener = clickListener
        this.canRefund = canRefund
        this.canReprint = canReprint
        this.refundClickListener = refundClickListener
        this.printClickListener = printClickListener
    }


    /**
     * Views of item_merchant_transaction. Each lookup runs once when the holder is built, so the
     * layout must hold every id; a missing view cannot be assigned to these non-null properties.
     */
    protected class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var btnRefund: MaterialButton = itemView.findViewById(R.id.btnRefund)
        var btnPrint: MaterialButton = itemView.findViewById(R.id.btnPrint)
        var tvBrand: TextView = itemView.findViewById(R.id.tvBrand)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var ivEntry: ImageView = itemView.findViewById(R.id.ivEntry)
        var llMain: LinearLayout = itemView.findViewById(R.id.llMainLayout)
        var rbChecked: RadioButton = itemView.findViewById(R.id.rbChecked)
    }

    /**
     * Views of item_order_transaction; like the card holder but with order id and payment method
     * fields and no refund or print buttons.
     */
    protected class OrderTransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBrand: TextView = itemView.findViewById(R.id.tvBrand)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvOrderId: TextView = itemView.findViewById(R.id.tvOrderId)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
        var tvPaymentMethod: TextView = itemView.findViewById(R.id.tvPaymentMethod)
        var ivEntry: ImageView = itemView.findViewById(R.id.ivEntry)
        var llMain: LinearLayout = itemView.findViewById(R.id.llMainLayout)
        var rbChecked: RadioButton = itemView.findViewById(R.id.rbChecked)
    }

    /**
     * Also returned by onCreateViewHolder for any view type it does not match.
     */
    private class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitleMain)
        val tvTotal = itemView.findViewById<TextView>(R.id.tvTotal)
    }

    private class PaymentLinksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivEntry = itemView.findViewById<ImageView>(R.id.ivEntry)
        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        val tvAmount = itemView.findViewById<TextView>(R.id.tvAmount)
        val llMain = itemView.findViewById<LinearLayout>(R.id.llMainLayout)
        val btnResend = itemView.findViewById<MaterialButton>(R.id.btnResend)
        val tvPhone = itemView.findViewById<TextView>(R.id.tvPhone)
    }

    /**
     * Returning the layout id lets onCreateViewHolder inflate viewType directly with no lookup
     * table. Checks run in order and the first match wins, e.g. a Header item yields
     * R.layout.item_header.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            data[position] is MerchantTransaction -> {
                R.layout.item_merchant_transaction
            }
            data[position] is Header -> {
                R.layout.item_header
            }
            data[position] is PaymentLink -> {
                R.layout.item_transaction_paymentlink
            }
            data[position] is MerchantOrderTransaction -> {
                R.layout.item_order_transaction
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
        return if (viewType == R.layout.item_merchant_transaction) {
            TransactionViewHolder(view)
        } else if (viewType == R.layout.item_order_transaction) {
            OrderTransactionViewHolder(view)
        } else  if (viewType == R.layout.item_transaction_paymentlink) {
            PaymentLinksViewHolder(view)
        } else {
            HeaderViewHolder(view)
        }
    }

    /**
     * Four separate if blocks each recompute the view type; at most one of them matches a given
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only NumberFormatException is caught; a failed cast or any other exception still
        // propagates out of the bind.
        try {
            if (getItemViewType(position) == R.layout.item_merchant_transaction) {
                holder as TransactionViewHolder
                val transaction = data[position] as MerchantTransaction
                // amount is stored in hundredths, so 1200 becomes 12 before MyApp.df formats it
                // behind the currency symbol.
                holder.tvAmount.text = "${MyApp.currencySymbol}${MyApp.df.format(transaction.amount / 100)}"
                holder.tvType.text = transaction.service
                // Prefers the PHP-format date string; created is used only when that string is
                // null or empty.
                if (!Validators.isNullOrEmpty(transaction.transaction_date_time))
                    holder.tvDate.text = CommonFunctions.formatUnknownDateTime(transaction.transaction_date_time, PHP_DATE_TIME_FORMAT,"dd MMM, hh:mm a")
                else
                    // created is in seconds; append "000" to get milliseconds. A value that is not a
                    // number is shown as it is, like an unparsable date above.
                    holder.tvDate.text = (transaction.created + "000").toLongOrNull()?.let { CommonFunctions.formatMiliToDesireFormat(it,"dd MMM, hh:mm a") } ?: transaction.created
                // Compared ignoring case. Refund rows get a fixed label and the minus icon, all
                // others the card brand and the plus icon.
                if (transaction.reporting_category.equals("refund",true)){
                    holder.tvBrand.text = "Refund"
                    holder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_remove_24)
                }
                else {
                    holder.tvBrand.text = transaction.card_brand
                    holder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_add_24)
                }
                // Holders are recycled, so both branches set visibility and enabled state. The
                // listener set here is not removed in the else branch, but its inner showCheck
                // test makes it do nothing there.
                if (showCheck) {
                    holder.rbChecked.visibility = View.VISIBLE
                    holder.rbChecked.isChecked = transaction.checked
                    holder.rbChecked.isEnabled = true
                    // position is captured at bind time, so the listener receives the position
                    // this row had when last bound.
                    holder.llMain.setOnClickListener {
                        if (showCheck) {
                            // Flipping the item's own flag keeps the selection when the row
                            // scrolls away and is rebound.
                            transaction.checked = !transaction.checked
                            holder.rbChecked.isChecked = transaction.checked
                            clickListener?.onItemClick(position, transaction)
                        }
                    }
                } else {
                    holder.rbChecked.visibility = View.GONE
                    holder.rbChecked.isEnabled = false
                }
                // Shown only if refunds are allowed, the item is not yet refunded and its category
                // is "charge" in any case; refund rows therefore never show it.
                if (canRefund &&
                        !transaction.refunded &&
                        transaction.reporting_category.equals("charge",true)
                )
                    holder.btnRefund.visibility = View.VISIBLE
                else
                    holder.btnRefund.visibility = View.GONE

                if (canReprint)
                    holder.btnPrint.visibility = View.VISIBLE
                else
                    holder.btnPrint.visibility = View.GONE

                // Listeners are set on every bind so a recycled holder reports its current item,
                // not an earlier one.
                holder.btnPrint.setOnClickListener {
                    printClickListener?.onItemClick(position, transaction)
                }
                holder.btnRefund.setOnClickListener {
                    refundClickListener?.onItemClick(position, transaction)
                }
            }
            if (getItemViewType(position) == R.layout.item_order_transaction) {
                holder as OrderTransactionViewHolder
                val transaction = data[position] as MerchantOrderTransaction
                // Order 57 shows as "#ODR57"; the payment method label is always "COD".
                holder.tvOrderId.text = "#ODR${transaction.order_id}"
                holder.tvPaymentMethod.text = "COD"
                // When a fees object exists its total_fee is shown, or 0 if total_fee is null;
                // grand_total is shown only when there is no fees object.
                if (transaction.calculated_fees!=null) {
                    holder.tvAmount.text = "${MyApp.currencySymbol}${MyApp.df.format(transaction.calculated_fees?.total_fee?:0f)}"
                }
                else
                    holder.tvAmount.text = "${MyApp.currencySymbol}${MyApp.df.format(transaction.grand_total)}"
                holder.tvType.text = transaction.order_status
                holder.tvBrand.text = transaction.order_type
                // Order dates are parsed with a fixed pattern, unlike the card rows' PHP formats.
                holder.tvDate.text = CommonFunctions.formatUnknownDateTime(transaction.order_date, "yyyy-MM-dd HH:mm:ss","dd MMM, hh:mm a")
                // Order rows always show the minus icon, whatever their status.
                holder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_remove_24)
                if (showCheck) {
                    holder.rbChecked.visibility = View.VISIBLE
                    holder.rbChecked.isChecked = transaction.checked
                    holder.rbChecked.isEnabled = true
                    holder.llMain.setOnClickListener {
                        if (showCheck) {
                            transaction.checked = !transaction.checked
                            holder.rbChecked.isChecked = transaction.checked
                            clickListener?.onItemClick(position, transaction)
                        }
                    }
                } else {
                    holder.rbChecked.visibility = View.GONE
                    holder.rbChecked.isEnabled = false
                }
            }
            if (getItemViewType(position) == R.layout.item_transaction_paymentlink) {
                val transaction = data[position] as PaymentLink
                holder as PaymentLinksViewHolder
                holder.tvAmount.text = "${MyApp.currencySymbol}${MyApp.df.format(transaction.amount)}"
                holder.tvDate.text = CommonFunctions.formatUnknownDateTime(transaction.created, PHP_DATE_TIME_FORMAT_ZULU,"dd MMM hh:mm a")
                holder.tvStatus.text = transaction.status
                holder.tvPhone.text = transaction.phone
                // Hidden first and shown again only for pending links, so a recycled row never
                // keeps a stale Resend button.
                holder.btnResend.visibility = View.GONE
                val context = holder.itemView.context
                // Status is matched ignoring case: "failed" gets a red minus, "pending" an orange
                // clock plus Resend, and any other value a green tick.
                if (transaction.status.equals("failed",true)) {
                    holder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_remove_24)
                    holder.ivEntry.setColorFilter(ContextCompat.getColor(context, R.color.red))
                }
                else if (transaction.status.equals("pending",true)) {
                    holder.ivEntry.setImageResource(R.drawable.ic_baseline_access_time_24)
                    holder.ivEntry.setColorFilter(ContextCompat.getColor(context, R.color.orders_card_bg_orange))
                    holder.btnResend.visibility = View.VISIBLE
                }
                else {
                    // Every branch sets a tint, so a recycled icon never keeps the previous row's
                    // color.
                    holder.ivEntry.setColorFilter(ContextCompat.getColor(context, R.color.enable_color))
                    holder.ivEntry.setImageResource(R.drawable.ic_baseline_green_done_24)
                }

                // Resend reports through clickListener, the same listener used for selection taps.
                holder.btnResend.setOnClickListener {
                    clickListener?.onItemClick(position, transaction)
                }
            }
            if (getItemViewType(position) == R.layout.item_header) {
                val header = data[position] as Header
                holder as HeaderViewHolder
                holder.tvTitle.text = header.title
                // The total is hidden when empty so a recycled header does not show an earlier
                // header's total.
                if (!Validators.isNullOrEmpty(header.total)) {
                    holder.tvTotal.text = header.total
                    holder.tvTotal.visibility = View.VISIBLE
                } else
                    holder.tvTotal.visibility = View.GONE
            }
        }catch (ex: NumberFormatException){
            // The rest of the bind is skipped, leaving any views not yet set with values from the
            // holder's earlier row.
            ex.printStackTrace()
        }
    }

    /**
     * Header rows count as items, so this is the number of rows, not of transactions.
     */
    override fun getItemCount(): Int {
        return data.size
    }

}
