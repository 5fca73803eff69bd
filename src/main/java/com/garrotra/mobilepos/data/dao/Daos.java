/*
 * Declares the Room DAOs, each a @Dao interface over one entity that inherits replace-on-conflict
 * inserts and key-matched updates from a shared base. Each adds only its own queries: whole-table
 * reads and wipes, lookups by server or unique id, report sums, and keep-list deletes that drop an
 * order's child rows missing from a given id list. Child rows hold their parent's local _id, so a
 * parent is inserted before its children can point at it.
 */
package com.garrotra.mobilepos.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garrotra.mobilepos.data.model.Customer;
import com.garrotra.mobilepos.data.model.DaoReportNameTotalValue;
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

import java.util.List;

/**
 * The DAOs of AppDatabase. An insert replaces the row with the same key.
 */
public final class Daos {
    /**
     * Only a holder for the nested interfaces, so it is never instantiated.
     */
    private Daos() {
    }

    public interface BaseDao<T> {
        /**
         * On a key clash the old row is deleted and this one inserted. A LocalRow whose _id is 0
         * counts as unset, so it always becomes a new row, and the returned row id is its new
         * local key.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        long insert(T item);

        /**
         * Room runs the whole list inside one transaction.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertAll(List<T> items);

        /** A list the pull leaves out is null and inserts nothing. */
        default void insertMultiple(List<T> items) {
            if (items != null) insertAll(items);
        }

        /**
         * Matches on the primary key only, _id for local rows and id for server items; with no
         * match nothing changes.
         */
        @Update
        void update(T item);
    }

    @Dao
    public interface TableDao extends BaseDao<Table> {
        @Query("SELECT * FROM tables")
        List<Table> list();

        @Query("DELETE FROM tables")
        void deleteAll();
    }

    @Dao
    public interface FloorDao extends BaseDao<Floor> {
        @Query("SELECT * FROM Floor")
        List<Floor> list();

        @Query("DELETE FROM Floor")
        void deleteAll();
    }

    @Dao
    public interface CustomerDao extends BaseDao<Customer> {
        @Query("SELECT * FROM Customer WHERE id = :id LIMIT 1")
        Customer view(String id);

        @Query("SELECT id FROM Customer")
        List<String> customerIds();

        /**
         * A row without a server id never matches, because id = NULL is never true in SQL.
         */
        @Query("DELETE FROM Customer WHERE id = :id")
        void delete(String id);
    }

    @Dao
    public interface OrderDao extends BaseDao<Order> {
        @Query("SELECT * FROM orders")
        List<Order> list();

        /**
         * Null when no order has this unique id; with duplicates LIMIT 1 returns just one.
         */
        @Query("SELECT * FROM orders WHERE unique_id = :uniqueId LIMIT 1")
        Order viewByUniqueId(String uniqueId);

        /** The stored orders that have a server id, among those with the given unique ids. */
        @Query("SELECT * FROM orders WHERE id IS NOT NULL AND unique_id IN (:uniqueIds)")
        List<Order> listWithOnlineIdsWithUniqueId(List<String> uniqueIds);

        /**
         * Keyed by the local _id, not the server id; no other column changes.
         */
        @Query("UPDATE orders SET display_order_id = :displayOrderId WHERE _id = :id")
        void updateDisplayOrderId(int id, String displayOrderId);

        /**
         * Sums every stored order with no filter; SQL SUM over no rows gives NULL, so the boxed
         * result can be null.
         */
        @Query("SELECT SUM(grand_total) FROM orders")
        Float totalSales();
    }

    @Dao
    public interface OrderSplitDao extends BaseDao<OrderSplit> {
        @Query("SELECT * FROM OrderSplit WHERE id = :id LIMIT 1")
        OrderSplit view(String id);

        /**
         * Keeps only those splits of this order whose server id is in ids. Example: order 7 has
         * splits with ids a, b and null; ids [a] deletes b, while the null row stays because NULL
         * NOT IN a list is not true. With an empty list SQLite treats NOT IN () as true, so every
         * split of the order goes.
         */
        @Query("DELETE FROM OrderSplit WHERE _order_id = :orderId AND id NOT IN (:ids)")
        void deleteOtherIdsButNotThis(int orderId, List<String> ids);
    }

    @Dao
    public interface OrderPaymentDao extends BaseDao<OrderPayment> {
        @Query("SELECT * FROM OrderPayment WHERE txn_id = :txnId LIMIT 1")
        OrderPayment viewByTransactionId(String txnId);

        /**
         * Same keep-list rule as for splits, per order.
         */
        @Query("DELETE FROM OrderPayment WHERE _order_id = :orderId AND id NOT IN (:ids)")
        void deleteOtherIdsButNotThis(int orderId, List<String> ids);
    }

    @Dao
    public interface OrderItemDao extends BaseDao<OrderItem> {
        @Query("SELECT * FROM OrderItem WHERE item_unique_id = :itemUniqueId LIMIT 1")
        OrderItem viewByUniqueId(String itemUniqueId);

        /**
         * Only these two totals change; the other columns keep their stored values.
         */
        @Query("UPDATE OrderItem SET addons_total = :addonsTotal, ingredients_total = :ingredientsTotal WHERE _id = :id")
        void updateOrderItemTotal(int id, float addonsTotal, float ingredientsTotal);

        /**
         * The alias quntity_sum must match the field of DaoReportNameTotalValue for Room to fill
         * it. Rows are grouped by name, so separate items with the same name count together; only
         * the top three come back.
         */
        @Query("SELECT name, SUM(quantity) AS quntity_sum FROM OrderItem GROUP BY name ORDER BY quntity_sum DESC LIMIT 3")
        List<DaoReportNameTotalValue> popularItems();

        /**
         * Null rather than zero when no order item is stored.
         */
        @Query("SELECT SUM(quantity) FROM OrderItem")
        Integer totalProducts();
    }

    @Dao
    public interface OrderItemAddonDao extends BaseDao<OrderItemAddon> {
        @Query("SELECT * FROM OrderItemAddon WHERE id = :id LIMIT 1")
        OrderItemAddon view(String id);

        /**
         * Same keep-list rule, per order item.
         */
        @Query("DELETE FROM OrderItemAddon WHERE _order_item_id = :orderItemId AND id NOT IN (:ids)")
        void deleteOtherIdsButNotThis(int orderItemId, List<String> ids);
    }

    @Dao
    public interface OrderItemIngredientDao extends BaseDao<OrderItemIngredient> {
        @Query("SELECT * FROM OrderItemIngredient WHERE id = :id LIMIT 1")
        OrderItemIngredient view(String id);

        /**
         * Unlike addons there is no keep list: every ingredient of the item goes, so any wanted
         * ones have to be inserted again afterwards.
         */
        @Query("DELETE FROM OrderItemIngredient WHERE _order_item_id = :orderItemId")
        void deleteAll(int orderItemId);
    }

    @Dao
    public interface UserDao extends BaseDao<User> {
        @Query("SELECT * FROM User")
        List<User> list();

        @Query("DELETE FROM User")
        void deleteAllUser();
    }

    @Dao
    public interface VoucherDao extends BaseDao<Voucher> {
        @Query("SELECT * FROM Voucher WHERE id = :id LIMIT 1")
        Voucher view(String id);

        @Query("DELETE FROM Voucher")
        void deleteAll();
    }

    @Dao
    public interface ReservationDao extends BaseDao<Reservation> {
        @Query("SELECT * FROM Reservation WHERE id = :id LIMIT 1")
        Reservation view(String id);

        @Query("DELETE FROM Reservation")
        void deleteAll();
    }

    @Dao
    public interface ProductDao extends BaseDao<Product> {
        @Query("DELETE FROM Product")
        void deleteAll();
    }

    @Dao
    public interface ProductAddonDao extends BaseDao<ProductAddons> {
        @Query("DELETE FROM ProductAddons")
        void deleteAll();
    }

    @Dao
    public interface ProductIngredientDao extends BaseDao<ProductIngredients> {
        @Query("DELETE FROM ProductIngredients")
        void deleteAll();
    }

    @Dao
    public interface AddonDao extends BaseDao<PullItems.Addon> {
        /**
         * Addon, Category, Discount and OrderStatus are Room's default table names, each the
         * entity's simple class name.
         */
        @Query("DELETE FROM Addon")
        void deleteAll();
    }

    @Dao
    public interface CategoryDao extends BaseDao<PullItems.Category> {
        @Query("DELETE FROM Category")
        void deleteAll();
    }

    @Dao
    public interface DiscountDao extends BaseDao<PullItems.Discount> {
        @Query("DELETE FROM Discount")
        void deleteAll();
    }

    @Dao
    public interface OrderStatusDao extends BaseDao<PullItems.OrderStatus> {
        @Query("DELETE FROM OrderStatus")
        void deleteAll();
    }

    /**
     * Adds nothing, so these rows are only written through the base insert and update.
     */
    @Dao
    public interface SiteSettingDao extends BaseDao<SiteSetting> {
    }

    @Dao
    public interface PrepLocationDao extends BaseDao<PullItems.PrepLocation> {
    }

    @Dao
    public interface TableStatusDao extends BaseDao<PullItems.TableStatus> {
    }

    @Dao
    public interface PaymentMethodDao extends BaseDao<PullItems.PaymentMethod> {
    }

    @Dao
    public interface PrintBlockDao extends BaseDao<PullItems.PrintBlock> {
    }
}
