/*
 * Stores an order payment, which can be found by its transaction id.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;

@Entity
public class OrderPayment extends SplitRow {
    public String txn_id;
}
