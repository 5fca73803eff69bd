package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.List;

/**
 * The server sends each floor with its tables; they are stored in their own table.
 */
@Entity
public class Floor extends ServerItem {
    @Ignore
    public List<Table> tables;
}
