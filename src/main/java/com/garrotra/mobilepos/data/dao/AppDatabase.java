/*
 * Defines the app's Room database: the entity list fixes its tables, and Room generates each
 * abstract DAO accessor. Order, order item and customer rows link to their parents by local keys,
 * while lists the server sends whole keep the server's id as their key. Callers reach the tables
 * only through these accessors.
 */
package com.garrotra.mobilepos.data.dao;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.garrotra.mobilepos.data.model.Customer;
import com.garrotra.mobilepos.data.model.Floor;
import com.garrotra.mobilepos.data.model.Order;
import com.garrotra.mobilepos.data.model.OrderItem;
import com.garrotra.mobilepos.data.model.OrderItemAddon;
import com.garrotra.mobilepos.data.model.OrderItemIngredient;
import com.garrotra.mobilepos.data.model.OrderPayment;
import com.garrotra.mobilepos.data.model.OrderSplit;
import com.garrotra.mobilepos.data.model.Product;
import com.garrotra.mobilepos.data.model.ProductAddons;
import com.garrotra.mobilepos.data.model.ProductIngredients;
import com.garrotra.mobilepos.data.model.PullItems;
import com.garrotra.mobilepos.data.model.Reservation;
import com.garrotra.mobilepos.data.model.Table;
import com.garrotra.mobilepos.data.model.Voucher;
import com.garrotra.mobilepos.model.SiteSetting;
import com.garrotra.mobilepos.model.User;

/**
 * Room checks the stored schema against these entities, so adding or changing a field needs a
 * higher version; with exportSchema false no schema file is written. The nested PullItems entities
 * get tables named by their simple class names.
 */
@Database(entities = {Table.class, Floor.class, Customer.class, Order.class, OrderSplit.class,
        OrderPayment.class, OrderItem.class, OrderItemAddon.class, OrderItemIngredient.class,
        User.class, Voucher.class, Reservation.class, Product.class, ProductAddons.class,
        ProductIngredients.class, SiteSetting.class, PullItems.Addon.class, PullItems.Category.class,
        PullItems.PrepLocation.class, PullItems.Discount.class, PullItems.TableStatus.class,
        PullItems.OrderStatus.class, PullItems.PaymentMethod.class, PullItems.PrintBlock.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Room generates the implementation; each accessor returns a DAO bound to this database.
    @NonNull
    public abstract Daos.TableDao tableDao();

    @NonNull
    public abstract Daos.FloorDao floorDao();

    @NonNull
    public abstract Daos.CustomerDao customerDao();

    @NonNull
    public abstract Daos.OrderDao orderDao();

    @NonNull
    public abstract Daos.OrderSplitDao orderSplitDao();

    @NonNull
    public abstract Daos.OrderPaymentDao orderPaymentDao();

    @NonNull
    public abstract Daos.OrderItemDao orderItemDao();

    @NonNull
    public abstract Daos.OrderItemAddonDao orderItemAddonDao();

    @NonNull
    public abstract Daos.OrderItemIngredientDao orderItemIngredientDao();

    @NonNull
    public abstract Daos.UserDao userDao();

    @NonNull
    public abstract Daos.VoucherDao voucherDao();

    @NonNull
    public abstract Daos.ReservationDao reservationDao();

    @NonNull
    public abstract Daos.ProductDao productDao();

    @NonNull
    public abstract Daos.ProductAddonDao productAddonDao();

    @NonNull
    public abstract Daos.ProductIngredientDao productIngredientDao();

    // SiteSetting and User live in the model package but are entities listed above, so their DAOs
    // work like the rest.
    @NonNull
    public abstract Daos.SiteSettingDao siteSettingDao();

    // Serves the Addon table of PullItems, not the addons of order items.
    @NonNull
    public abstract Daos.AddonDao addonDao();

    @NonNull
    public abstract Daos.CategoryDao categoryDao();

    @NonNull
    public abstract Daos.PrepLocationDao prepLocationDao();

    @NonNull
    public abstract Daos.DiscountDao discountDao();

    @NonNull
    public abstract Daos.TableStatusDao tableStatusDao();

    /** The name keeps the spelling its callers use. */
    @NonNull
    public abstract Daos.OrderStatusDao orderStatuesDao();

    // PaymentMethod and PrintBlock, like PrepLocation, SiteSetting and TableStatus, have DAOs with
    // only the base insert and update.
    @NonNull
    public abstract Daos.PaymentMethodDao paymentMethodDao();

    @NonNull
    public abstract Daos.PrintBlockDao printBlockDao();
}
