package com.garrotra.mobilepos.data.model;

/**
 * An addon or ingredient of an order item; total is quantity times price.
 */
public class OrderItemPart extends LocalRow {
    private int _order_item_id;
    public int quantity;
    public float price;
    public float total;

    public int get_order_item_id() {
        return _order_item_id;
    }

    public void set_order_item_id(int _order_item_id) {
        this._order_item_id = _order_item_id;
    }
}
