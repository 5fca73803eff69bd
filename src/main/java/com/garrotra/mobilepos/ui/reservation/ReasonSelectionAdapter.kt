/*
 * Shows reason strings as cards in a RecyclerView and highlights the one that matches
 * selectedReason, ignoring case. Tapping a card stores that reason in selectedReason, then reports
 * its position and text to the supplied click listener. The adapter never refreshes rows itself,
 * so the listener or owner must call notifyDataSetChanged for the highlight to move. Each bind
 * sets the colours, the click handler and the label.
 */
package com.garrotra.mobilepos.ui.reservation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener

/**
 * The list is kept by reference, so items the owner adds later appear only after a notify call.
 */
class ReasonSelectionAdapter(
    private val reasons: ArrayList<String>,
    private val recyclerItemViewClickListener: RecyclerViewItemClickListener
) : RecyclerView.Adapter<ReasonSelectionAdapter.ReasonViewHolder>() {

    /**
     * Setting this alone does not rebind rows; callers follow it with notifyDataSetChanged.
     */
    var selectedReason: String = ""

    class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvReason: TextView = itemView.findViewById(R.id.tvReason)
        val cvReason: MaterialCardView = itemView.findViewById(R.id.cvReason)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_online_order_reason, parent, false)
        return ReasonViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        try {

            // For example, a selectedReason of "other" matches the item "Other", so that card gets
            // enable_color with white text and every other card gets reason_normal with black.
            // Both branches set both colours because recycled holders would otherwise keep a
            // previous row's highlight.
            if(selectedReason.equals(reasons[position], ignoreCase = true)){
                holder.cvReason.setCardBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.enable_color
                    )
                )
                holder.tvReason.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.white
                    )
                )
            }else{
                holder.cvReason.setCardBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.reason_normal
                    )
                )
                holder.tvReason.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.black
                    )
                )
            }
            // selectedReason is assigned before the listener runs, so a notifyDataSetChanged
            // inside onItemClick already rebinds with the new choice.
            holder.cvReason.setOnClickListener {
                selectedReason = reasons[position]
                recyclerItemViewClickListener.onItemClick(position, reasons[position])
            }

            holder.tvReason.text = reasons[position]
        } catch (e: Exception) {
            // On failure the row may stay partly bound; the exception is only printed.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return reasons.size
    }


}
