/*
 * Stores a product by server id; its addon and ingredient lists are not stored with it.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.List;

@Entity
public class Product extends ServerItem {
    @Ignore
    public List<ProductAddons> product_addons;
    @Ignore
    public List<ProductIngredients> product_ingredients;
}
