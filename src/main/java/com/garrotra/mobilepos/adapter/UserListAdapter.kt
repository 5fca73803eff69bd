/*
 * Shows staff users with a logout control on each row and sends row taps and logout taps to
 * separate listeners. The control is visible only when the sync mode equals auto, ignoring case,
 * and the user is marked logged in.
 */
package com.garrotra.mobilepos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.User

/**
 * The staff users; in auto sync mode a user logged in elsewhere shows a logout control.
 */
class UserListAdapter(
    private val users: ArrayList<User>,
    private var syncMode: String,
    private val itemClickListener: RecyclerViewItemClickListener,
    private val logoutClickListener: RecyclerViewItemClickListener,
) : RecyclerView.Adapter<UserListAdapter.UserHolder>() {

    class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        val tvLogout: TextView = itemView.findViewById(R.id.tvLogout)
    }

    /**
     * The new mode shows on rows as they are next bound, for example after notifyList.
     */
    fun setSyncMode(mode: String) {
        syncMode = mode
    }

    fun notifyList(list: ArrayList<User>) {
        // Copied first because list may be users itself, which clearing would empty.
        val newUsers = list.toList()
        users.clear()
        users.addAll(newUsers)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UserHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false))

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val user = users[position]
        holder.tvUserName.text = user.username
        // Example: mode "AUTO" with i_loggin true shows the control; mode "manual" hides it on
        // every row.
        holder.tvLogout.visibility = if (syncMode.equals("auto", true) && user.i_loggin) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { itemClickListener.onItemClick(position, user) }
        holder.tvLogout.setOnClickListener { logoutClickListener.onItemClick(position, user) }
    }

    override fun getItemCount() = users.size
}
