package com.garrotra.mobilepos.adapter

import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener
import com.garrotra.mobilepos.model.User
import com.garrotra.mobilepos.utils.toNonNullString

/**
 * Drawer entries, each named by its username; [isHomeDrawer] tells the home drawer from the settings one.
 */
class NavigationDrawerAdapter(
    entries: ArrayList<User>,
    val isHomeDrawer: Boolean,
    private val listener: RecyclerViewItemClickListener,
) : TextListAdapter<User>(entries, { it.username.toNonNullString() }) {
    override fun onItemClick(position: Int, item: User) {
        listener.onItemClick(position, item)
    }
}
