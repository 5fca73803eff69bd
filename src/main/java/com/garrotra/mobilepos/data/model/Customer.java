/*
 * Stores a customer's name beside its local and server ids.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;

@Entity
public class Customer extends LocalRow {
    public String name;
}
