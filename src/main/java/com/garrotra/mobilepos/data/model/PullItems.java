package com.garrotra.mobilepos.data.model;

import androidx.room.Entity;

/**
 * The lists of a data pull that are only stored, each in its own table.
 */
public final class PullItems {
    private PullItems() {
    }

    @Entity
    public static class Addon extends ServerItem {
    }

    @Entity
    public static class Category extends ServerItem {
    }

    @Entity
    public static class PrepLocation extends ServerItem {
    }

    @Entity
    public static class Discount extends ServerItem {
    }

    @Entity
    public static class TableStatus extends ServerItem {
    }

    @Entity
    public static class OrderStatus extends ServerItem {
    }

    @Entity
    public static class PaymentMethod extends ServerItem {
    }

    @Entity
    public static class PrintBlock extends ServerItem {
    }

    /** Kept in the preferences, not in a table. */
    public static class DepositType extends ServerItem {
    }
}
