package com.garrotra.mobilepos.ui.new_order

import androidx.appcompat.app.AppCompatActivity

/**
 * The order screen, started with the order as JSON in the "order_object" extra.
 */
class NewOrder : AppCompatActivity()
