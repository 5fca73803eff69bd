package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;

/**
 * order_split_id is the server's split id; _order_split_id the local key it maps to.
 */
@Entity
public class OrderPayment extends OrderRow {
    public String txn_id;
    public String order_split_id;
    private int _order_split_id;

    public int get_order_split_id() {
        return _order_split_id;
    }

    public void set_order_split_id(int _order_split_id) {
        this._order_split_id = _order_split_id;
    }
}
