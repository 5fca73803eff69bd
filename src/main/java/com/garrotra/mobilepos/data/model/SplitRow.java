package com.garrotra.mobilepos.data.model;

/**
 * A row of an order that may belong to one of its splits: order_split_id is the server's split
 * id, _order_split_id the local key it maps to.
 */
public class SplitRow extends OrderRow {
    public String order_split_id;
    private int _order_split_id;

    public int get_order_split_id() {
        return _order_split_id;
    }

    public void set_order_split_id(int _order_split_id) {
        this._order_split_id = _order_split_id;
    }
}
