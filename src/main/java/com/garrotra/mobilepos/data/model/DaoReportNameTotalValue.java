package com.garrotra.mobilepos.data.model;

/**
 * A product name with the quantity sold of it.
 */
public class DaoReportNameTotalValue {
    public String name;
    public int quntity_sum;
}
