/*
 * Lists businesses as text rows and highlights the one whose id matches the remembered selection.
 * A tap stores that business's id, rebinds every row so the highlight moves, then passes the tap
 * on to the listener.
 */
package com.garrotra.mobilepos.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.Business
import com.garrotra.mobilepos.utils.toNonNullString

/**
 * The businesses to choose from; the selected one is highlighted.
 */
class BusinessSelectionAdapter(
    businesses: ArrayList<Business>,
    private val listener: RecyclerViewItemClickListener,
) : TextListAdapter<Business>(businesses, { it.name.toNonNullString() }) {
    // Null until a business is tapped or set; each row compares its own id with it when it binds.
    private var selectedBusinessId: String? = null

    fun setSelectedBusinessId(businessId: String) {
        selectedBusinessId = businessId
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val selected = items[position].id == selectedBusinessId
        val context = holder.textView.context
        // Both colours are set on every bind because holders are reused, so a row that was
        // highlighted must be reset.
        holder.textView.setBackgroundColor(if (selected) ContextCompat.getColor(context, R.color.enable_color) else Color.TRANSPARENT)
        holder.textView.setTextColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.black))
    }

    override fun onItemClick(position: Int, item: Business) {
        setSelectedBusinessId(item.id.toNonNullString())
        listener.onItemClick(position, item)
    }
}
