package com.garrotra.mobilepos.data.model;

/**
 * A row that belongs to an order, linked by the order's local key.
 */
public class OrderRow extends LocalRow {
    private int _order_id;

    public int get_order_id() {
        return _order_id;
    }

    public void set_order_id(int _order_id) {
        this._order_id = _order_id;
    }
}
