package com.garrotra.mobilepos.model;

import androidx.room.Entity;

import com.garrotra.mobilepos.data.model.ServerItem;

/**
 * A named setting of the business; value is text such as "true", "1" or "0".
 */
@Entity
public class SiteSetting extends ServerItem {
    public String value;
}
