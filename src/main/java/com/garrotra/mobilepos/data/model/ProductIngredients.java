/*
 * Stores a product's ingredient row under the server's own id.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;

@Entity
public class ProductIngredients extends ServerItem {
}
