/*
 * Shows each report row as one joined line that leaves out empty or null parts, and bolds header
 * rows.
 */
package com.garrotra.mobilepos.adapter

import android.graphics.Typeface
import com.garrotra.mobilepos.model.ReportTextModel

/**
 * Report rows: title, count and amount; a header row is bold.
 */
class ReportAdapter(rows: ArrayList<ReportTextModel>) :
    TextListAdapter<ReportTextModel>(rows, { listOf(it.title, it.count, it.amount).filterNot { text -> text.isNullOrEmpty() }.joinToString("  ") }) {
    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Set both ways on each bind, since a reused holder may still carry bold.
        holder.textView.setTypeface(null, if (items[position].isHeader) Typeface.BOLD else Typeface.NORMAL)
    }
}
