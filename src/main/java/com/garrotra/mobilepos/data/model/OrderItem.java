/*
 * Stores one line of an order, optionally tied to a split; its addons and ingredients are ignored
 * here and stored as separate rows keyed to this row's _id.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.List;

/**
 * addons_total and ingredients_total are stored already multiplied by the quantity.
 */
@Entity
public class OrderItem extends SplitRow {
    public String item_unique_id;
    public String name;
    public int quantity;
    public float addons_total;
    public float ingredients_total;
    @Ignore
    public List<OrderItemAddon> order_item_addons;
    @Ignore
    public List<OrderItemIngredient> order_item_ingredients;
}
