/*
 * Stores a table under its server id, with its status text and lock flag.
 */
package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;

@Entity(tableName = "tables")
public class Table extends ServerItem {
    public String table_status_id;
    public String status;
    public boolean locked;
}
