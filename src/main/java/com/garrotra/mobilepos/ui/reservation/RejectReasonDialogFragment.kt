/*
 * Presents a dialog that cannot be cancelled, where the user picks a rejection reason from a
 * two-column grid or types one, then hands the text back. onViewCreated reads the title, info,
 * type, any preselected reason and a comma-separated reasons string from the arguments. It then
 * calls initViews before setListeners, because the listeners use views that initViews finds. The
 * edit text carries the result: picking a reason copies it there, and picking "other" clears it
 * for typing. Confirm passes that text to the DialogDismissListener, which must be set before the
 * user confirms.
 */
package com.garrotra.mobilepos.ui.reservation

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_.DialogDismissListener
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.utils.ToastUtils
import com.garrotra.mobilepos.utils.Validators
import com.garrotra.mobilepos.utils.toNonNullString

class RejectReasonDialogFragment : DialogFragment() {
    private var title: String? = null
    private var info: String? = null
    private var btnConfirm: MaterialButton? = null
    private var etOtherReason: AppCompatEditText? = null
    /**
     * Starts as the preselected reason from the arguments and is replaced on each tap; it feeds
     * the adapter highlight and the "other" check.
     */
    private var selectedReason : String? = null
    /**
     * Taken from the "type" argument in onViewCreated; its only use here is choosing the title
     * colour.
     */
    var successType = 0
    private val reasons =
        ArrayList<String>()
    /**
     * Held in a field so the click callback can refresh the grid.
     */
    private var reasonSelectionAdapter: ReasonSelectionAdapter? = null
    private var chipBack: Chip? = null
    private var dialogDismissListener: DialogDismissListener? = null


    override fun getTheme(): Int {
        return R.style.MyDialog
    }

    override fun onStart() {
        super.onStart()
        // With cancelling turned off, only the back chip or a confirmed reason closes the dialog;
        // the window spans the full width and its height follows the content.
        dialog!!.setCancelable(false)
        dialog!!.window!!
            .setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setDialogDismissListener(dialogDismissListener: DialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_online_order_reject_reason, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            if (arguments != null) {
                title = requireArguments().getString("title")
                info = requireArguments().getString("info")
                successType = requireArguments().getInt("type")
                selectedReason = requireArguments().getString("selected_reason")
            }
            // This read sits outside the null check, so missing arguments or a missing "reasons"
            // key throws; the catch prints it and skips initViews and setListeners.
            val reasonString = requireArguments().getString("reasons")

            // Comma-separated reasons, trailing empty entries dropped
            val reasonArray = reasonString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // For example, "Late,Full,Other," yields three reasons. Spaces are kept, so "Late,
            // Full" yields " Full", and an empty middle entry as in "A,,B" stays as an empty
            // reason.
            this.reasons.addAll(listOf(*reasonArray))

            initViews(view)
            setListeners()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initViews(view: View) {
        try {
            val tvHeader: TextView = view.findViewById(R.id.tvTitle)
            val tvInfo: TextView = view.findViewById(R.id.tvInfo)
            val rvReasons: RecyclerView = view.findViewById(R.id.rvReasons)
            btnConfirm = view.findViewById(R.id.btnConfirm)
            etOtherReason = view.findViewById(R.id.etOtherReason)
            chipBack = view.findViewById(R.id.chipBack)

            reasonSelectionAdapter =
                ReasonSelectionAdapter(
                    reasons,
                    object : RecyclerViewItemClickListener{
                        override fun onItemClick(position: Int, data: Any?) {
                            // The adapter has already stored the tapped reason before this
                            // callback, so this refresh moves the highlight to it.
                            reasonSelectionAdapter?.notifyDataSetChanged()
                            selectedReason = (data as String?)

                            // Copying the reason into the edit text makes it the value Confirm
                            // sends, even while the field is hidden.
                            etOtherReason?.setText(selectedReason)
                            // "other" lets the user type a free-text reason
                            if (selectedReason!!.trim {it <= ' '}.equals("other", ignoreCase = true)) {
                                etOtherReason?.setText("")
                                etOtherReason?.visibility = View.VISIBLE
                            } else {
                                etOtherReason?.visibility = View.GONE
                            }
                        }

                    }

                )

            rvReasons.adapter = reasonSelectionAdapter
            rvReasons.layoutManager = GridLayoutManager(activity, 2)
            // A preselected reason is passed to the adapter for highlighting and put in the edit
            // text, so Confirm works without a new tap.
            if(!Validators.isNullOrEmpty(selectedReason)){
                reasonSelectionAdapter?.selectedReason = selectedReason.toNonNullString()
                reasonSelectionAdapter?.notifyDataSetChanged()
                etOtherReason?.setText(selectedReason)
            }

            if (!Validators.isNullOrEmpty(title)) {
                tvHeader.setText(title)
                // Type 1 gives a green title, 2 uses the reject colour and any other value a fixed
                // grey. None of this runs when the title is null or empty.
                if(successType == 1){
                    tvHeader.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.chip_green_color
                        )
                    )
                }else if(successType == 2){
                    tvHeader.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.dialog_title_reject
                        )
                    )
                }else{
                    tvHeader.setTextColor(Color.parseColor("#A4A0A0"))
                }
            }

            if (!Validators.isNullOrEmpty(info)) {
                tvInfo.setText(info)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setListeners() {
        btnConfirm!!.setOnClickListener {
            // The edit text is sent, not the adapter selection. If Validators reports it empty, a
            // toast asks for a reason; if no listener has been set, the tap leaves the dialog
            // open.
            if (!Validators.isNullOrEmpty(etOtherReason!!.text.toString())) {
                if(dialogDismissListener!=null){
                    dialogDismissListener?.onDialogDismiss(etOtherReason!!.text.toString())
                    dismiss()
                }
            }else{
                ToastUtils.makeToast(activity,"Please provide reason")
            }
        }

        chipBack!!.setOnClickListener {
            dismiss()
        }

    }
}
