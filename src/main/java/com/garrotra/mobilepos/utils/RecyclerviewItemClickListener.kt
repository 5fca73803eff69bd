package com.garrotra.mobilepos.utils

import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener

/**
 * The same row-click listener, under the name the payment and report lists use.
 */
interface RecyclerviewItemClickListener : RecyclerViewItemClickListener
