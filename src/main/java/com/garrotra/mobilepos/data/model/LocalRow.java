package com.garrotra.mobilepos.data.model;

import androidx.room.PrimaryKey;

/**
 * A row with a local key (_id) beside the server's id, which a row made on this device lacks.
 */
public class LocalRow {
    @PrimaryKey(autoGenerate = true)
    private int _id;
    public String id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
