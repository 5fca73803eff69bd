/*
 * Receives a tapped row's position and its item, typed as Any.
 */
package com.garrotra.mobilepos.interface_

interface RecyclerViewItemClickListener {
    fun onItemClick(position: Int, data: Any?)
}
