/*
 * Stores an order in a table named orders, as Order alone is an SQL keyword. Its table, splits,
 * payments and items travel with it in ignored fields and are stored as separate rows.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.List;

@Entity(tableName = "orders")
public class Order extends CustomerRow {
    public String unique_id;
    public String display_order_id;
    public String customer_id;
    public String customer_name;
    public String order_type_id;
    public String order_status_id;
    public String updated_at;
    public float grand_total;
    public boolean i_uploaded_on_server;
    @Ignore
    public Table table;
    @Ignore
    public List<OrderSplit> order_splits;
    @Ignore
    public List<OrderPayment> order_payments;
    @Ignore
    public List<OrderItem> order_items;
}
