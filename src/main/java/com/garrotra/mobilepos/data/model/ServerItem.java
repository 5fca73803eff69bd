package com.garrotra.mobilepos.data.model;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

/**
 * A row of a list the server sends whole: kept under the server's own id.
 */
public class ServerItem {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String name;
}
