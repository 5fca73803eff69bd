/*
 * Base adapter that renders each item of the kept list through the text function into a plain
 * one-line row, and routes row taps to onItemClick for subclasses to override.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list showing each item as one line of text, on the given list, which it keeps.
 */
open class TextListAdapter<T>(
    protected val items: ArrayList<T>,
    private val text: (T) -> CharSequence,
) : RecyclerView.Adapter<TextListAdapter.TextHolder>() {

    class TextHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        holder.textView.text = text(items[position])
        holder.textView.setOnClickListener { onItemClick(position, items[position]) }
    }

    /**
     * Does nothing by default, so a plain list ignores taps.
     */
    protected open fun onItemClick(position: Int, item: T) {
    }

    override fun getItemCount() = items.size

    fun notifyList(list: List<T>) {
        // Copied first because list may be items itself; clearing items would otherwise empty the
        // source as well.
        val newItems = list.toList()
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
