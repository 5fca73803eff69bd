package com.garrotra.mobilepos.data.model;

import androidx.room.Ignore;

/**
 * A row that belongs to a customer, linked by the customer's local key.
 */
public class CustomerRow extends LocalRow {
    private int _customer_id;
    @Ignore
    public Customer customer;

    public int get_customer_id() {
        return _customer_id;
    }

    public void set_customer_id(int _customer_id) {
        this._customer_id = _customer_id;
    }
}
