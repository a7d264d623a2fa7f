/*
 * Collects the app's writes to its SQLite database: shop catalogs, brands, items and orders;
 * exercises and their lookup tables; programs, program days and their exercises; trainings with
 * their exercises and sets; body measurements; sport food entries; and settings. Public methods
 * with no SQLiteDatabase parameter open a connection with dbHelper.getWritableDatabase() and
 * release it with dbHelper.closeDatabase() in a finally block. The overloads that take a db let
 * callers run several writes on one connection, and the wrappers here call them. Many rows get
 * update_time or UPDATE_TIME set to 0, the device id and the current modify date when they change.
 * Rows with a positive master_id are flagged is_deleted, while rows without one are deleted
 * outright. After some writes the row is read back through dbHelper.READ and passed to notifyAdd,
 * notifyUpdate or notifyDelete, which call the listeners registered for that entity's class.
 */
package ru.sollenix.gymapplib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureNameMapping;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;
import ru.sollenix.gymapplib.db.entity.old.TrainingSetValue;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.db.observers.EntityLifecicleNotificationListener;
import ru.sollenix.gymapplib.db.observers.Notificator;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Extends Notificator, whose getListeners() map supplies the listeners that the three notify
 * overrides at the end of the class call after a write.
 */
public class DbWriter extends Notificator {

    /**
     * Log tag for the shop writes. Other methods log under their own tags, such as "LOG_TAG",
     * "AutoStopTraining" and "sync".
     */
    public static final String TAG = "DbWriter";
    /**
     * Supplies the writable connection and closeDatabase(), plus the READ and CFG helpers that
     * several writes use for lookups on the same connection.
     */
    private DBHelper dbHelper;

    /**
     * Only stores the helper. No connection is opened until a write method runs.
     */
    public DbWriter(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }


    /**
     * Upserts every catalog through insertOrUpdateShopCatalog on one connection. No transaction is
     * used, so if one catalog throws, the rows written before it stay in the table.
     */
    public void insertShopCatalogs(List<ShopCatalog> catalogs) {
        Log.e(TAG, "insert shop catalogs");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (ShopCatalog ctlg : catalogs) {
                insertOrUpdateShopCatalog(db, ctlg);
            }
        } finally {
            // Runs even when an insert throws, so each getWritableDatabase call is matched by one
            // closeDatabase call.
            dbHelper.closeDatabase();
        }
    }

    /**
     * Same pattern as insertShopCatalogs: each brand is replaced by ID on one connection, with no
     * transaction around the loop.
     */
    public void insertShopBrands(List<ShopBrand> brands) {
        Log.e(TAG, "insert shop brands");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (ShopBrand brand : brands) {
                insertOrUpdateShopBrand(db, brand);
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Updates the SHOP_ORDER row whose ID equals the order's id. It sets only the two columns
     * below, from getBirthday() and getStatus(), and leaves the order's items untouched.
     */
    public void updateShopOrder(ShopOrder shopOrder) {
        Log.e(TAG, "update shop order " + shopOrder);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("CREATION_DATE", shopOrder.getBirthday());
            cv.put("SHOP_ORDER_ID", shopOrder.getStatus());

            // The id is bound as a parameter rather than concatenated. If no row has that ID, the
            // update changes nothing and no error is raised.
            final String where = "ID = ?";
            final String[] args = new String[]{String.valueOf(shopOrder.getId())};
            db.update("SHOP_ORDER", cv, where, args);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Inserts the order row, then attaches the order's items by rewriting their ORDER_ITEM rows.
     * Each item gets the new row id, and updateOrderItem is called with -1 as the order id to
     * match, so only rows stored under SHOP_ORDER_ID -1 move into the new order. For example, a
     * row (ITEM_ID 7, SHOP_ORDER_ID -1) becomes (7, 12) when the insert returns 12. No ORDER_ITEM
     * rows are inserted here, so an item with no -1 row stays unattached.
     */
    public void insertShopOrder(ShopOrder shopOrder) {
        Log.e(TAG, "insert shop order " + shopOrder);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("CREATION_DATE", shopOrder.getBirthday());
            cv.put("SHOP_ORDER_ID", shopOrder.getStatus());
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed. In that
            // case the items are given -1 as their order id, and the update below writes them back
            // under -1.
            long id = db.insert("SHOP_ORDER", null, cv);
            List<OrderItem> orderItems = shopOrder.getOrderItems();
            // With a null or empty item list, only the order row is written.
            if (orderItems != null && !orderItems.isEmpty()) {
                for (OrderItem item : orderItems) {
                    item.setShopOrderId(id);
                    updateOrderItem(db, item, -1L);
                }
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Deletes the order's items and then the order row inside one transaction, so either every
     * delete is committed or none is.
     */
    public void removeShopOrder(ShopOrder order) {
        Log.e(TAG, "remove shop order" + order.getId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (order.getOrderItems() != null && !order.getOrderItems().isEmpty()) {
                for (OrderItem orderItem : order.getOrderItems()) {
                    final String whereOrderItem = "ITEM_ID = ? AND SHOP_ORDER_ID = ?";
                    // Each item is matched by its own getShopOrderId(), not by order.getId(). An
                    // item object whose order id differs from the stored row does not delete
                    // anything.
                    final String[] argsOrder = new String[]{String.valueOf(orderItem.getItemId()), String.valueOf(orderItem.getShopOrderId())};
                    int delete = db.delete("ORDER_ITEM", whereOrderItem, argsOrder);
                    // The message logs the order id, not the item id, together with the count of
                    // rows this item's delete removed.
                    Log.e(TAG, "removed orderitem" + order.getId() + " rows deleted " + delete);

                }
            }

            final String where = "ID = ? ";
            final String[] args = new String[]{String.valueOf(order.getId())};
            int delete = db.delete("SHOP_ORDER", where, args);
            Log.e(TAG, "removed shoporder" + order.getId() + " rows deleted " + delete);
            // Reached only if every delete above returned without throwing. Otherwise
            // endTransaction rolls all of them back.
            db.setTransactionSuccessful();
        } finally {
            // The transaction must end before closeDatabase, because it belongs to this
            // connection. Swapping the two calls would close the connection while the transaction
            // is still open.
            db.endTransaction();
            dbHelper.closeDatabase();
        }
    }

    /**
     * Applies caller-built ContentValues to the SHOP_ORDER row with this ID. The columns written
     * are whatever the caller put in cv, and the log shows how many rows matched: 0 when the id
     * does not exist.
     */
    public void updateShopOrder(ContentValues cv, long id) {
        Log.e(TAG, "update shop order " + id);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            final String[] orderId = new String[]{String.valueOf(id)};
            long numberUpdated = db.update("SHOP_ORDER", cv, "ID = ?", orderId);
            Log.e(TAG, "updated shop orders: " + numberUpdated);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Upserts a cart line keyed by (ITEM_ID, SHOP_ORDER_ID). If a row exists, incrementOld chooses
     * between adding to the stored amount and overwriting it; if not, a new row is inserted with
     * the item's own amount. For example, with a stored AMOUNT of 2 and an incoming amount of 3,
     * the result is 5 when incrementOld is true and 3 when it is false.
     */
    public void insertOrUpdateOrderItem(OrderItem orderItem, boolean incrementOld) {
        Log.e(TAG, "insert or update orderItem " + orderItem.getItemId() + " incrementOld? " + incrementOld);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            final String where = "ITEM_ID = ? AND SHOP_ORDER_ID = ?";
            final String[] id = new String[]{String.valueOf(orderItem.getItemId()), String.valueOf(orderItem.getShopOrderId())};
            final String[] amountColumn = new String[]{"AMOUNT"};
            Cursor c = db.query("ORDER_ITEM", amountColumn, where, id, null, null, null);
            // Only the first matching row is read. If duplicate rows share the key, the later ones
            // are ignored here, but the update below rewrites all of them because it uses the same
            // key.
            if (c.moveToNext()) {
                int oldAmount = c.getInt(c.getColumnIndex("AMOUNT"));
                final int newAmount;
                if (incrementOld) {
                    newAmount = oldAmount + orderItem.getAmount();
                } else {
                    newAmount = orderItem.getAmount();
                }
                Log.e(TAG, "read orderItem " + orderItem.getItemId() + " newAmount " + newAmount);
                // Writes the computed total back into the caller's object, so after the call
                // orderItem.getAmount() holds the value that was stored.
                orderItem.setAmount(newAmount);
                // The two-argument updateOrderItem matches on the item's current SHOP_ORDER_ID,
                // the same key used by the query above.
                updateOrderItem(db, orderItem);
            } else {
                insertOrderItem(db, orderItem);
            }
            // Closed after both branches and before the connection is released in finally.
            c.close();
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Overwrites the item's ITEM_ID, FLAVOR, AMOUNT and SHOP_ORDER_ID in its existing row, matched
     * by the item's own id and order id. CREATION_DATE is left as stored.
     */
    public void updateOrderItem(OrderItem orderItem) {
        Log.e(TAG, "update orderItem" + orderItem.getItemId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            updateOrderItem(db, orderItem);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Hard-deletes the single cart line identified by item id and order id. No listener is
     * notified.
     */
    public void removeOrderItem(OrderItem orderItem) {
        Log.e(TAG, "remove order item" + orderItem.getItemId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            final String where = "ITEM_ID = ? AND SHOP_ORDER_ID = ?";
            final String[] args = new String[]{String.valueOf(orderItem.getItemId()), String.valueOf(orderItem.getShopOrderId())};
            db.delete("ORDER_ITEM", where, args);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Upserts every item by ID without hiding items that are missing from the list, unlike
     * insertShopItemsFromServer.
     */
    public void insertShopItems(List<ShopItem> items) {
        Log.e(TAG, "insert shop items");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (ShopItem item : items) {
                insertOrUpdateShopItem(db, item);
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Synchronises the local shop items with a server list. Local items missing from the list are
     * hidden, then every server item is replaced by ID. For example, local ids {1, 2, 3} and
     * server ids [2, 3, 4] give: item 1 set invisible, items 2 and 3 rewritten, item 4 inserted.
     */
    public void insertShopItemsFromServer(List<ShopItem> items) {
        Log.e(TAG, "insert shop items from server");

        // A null or empty list returns before anything is written, so an empty response never
        // hides the whole catalog.
        if (items == null || items.isEmpty()) {
            Log.e(TAG, "items from server is empty");
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // items missing from the server list are hidden, not deleted
            Set<Long> shopItemIds = dbHelper.READ.getShopItemIds(db);
            // Nested scan: each local id is compared against every server item, so the cost grows
            // as local count times server count.
            for (Long id : shopItemIds) {
                boolean contains = false;
                for (ShopItem item : items) {
                    // An item whose getId() is null throws a NullPointerException at the equals
                    // call below, and that aborts the sync after any hides already written.
                    Long itemId = item.getId();
                    if (itemId.equals(id)) {
                        contains = true;
                    }
                }
                if (!contains) {
                    updateShopItemVisibility(db, id, false);
                }
            }
            // Runs after the hiding loop, so each server item's own VISIBLE value is the one that
            // stays for ids present in the list.
            for (ShopItem item : items) {
                insertOrUpdateShopItem(db, item);
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Upserts a catalog by ID with CONFLICT_REPLACE. On a key conflict SQLite deletes the old row
     * and inserts this one, so any column not set here goes back to its default. Returns the row
     * id, or -1 on failure.
     */
    public long insertOrUpdateShopCatalog(SQLiteDatabase db, ShopCatalog catalog) {
        ContentValues cv = new ContentValues();
        cv.put("ID", catalog.getId());
        cv.put("NAME", catalog.getName());
        long id = db.insertWithOnConflict("SHOP_CATALOG", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * Same replace-by-ID upsert as the catalog one, also storing PHOTO_URL. Columns not listed
     * here are not kept across a replace.
     */
    public long insertOrUpdateShopBrand(SQLiteDatabase db, ShopBrand brand) {
        ContentValues cv = new ContentValues();
        cv.put("ID", brand.getId());
        cv.put("NAME", brand.getName());
        cv.put("PHOTO_URL", brand.getPhotoUrl());
        long id = db.insertWithOnConflict("SHOP_BRAND", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }


    /**
     * Inserts a new cart line, including CREATION_DATE, which the update paths never write. The
     * row id is narrowed to int: -1 on failure stays -1, but ids above Integer.MAX_VALUE would
     * wrap.
     */
    private long insertOrderItem(SQLiteDatabase db, OrderItem item) {
        Log.e(TAG, "insert order item " + item.getItemId());
        ContentValues cv = new ContentValues();
        cv.put("ITEM_ID", item.getItemId());
        cv.put("FLAVOR", item.getChosenFlavor());
        cv.put("AMOUNT", item.getAmount());
        cv.put("CREATION_DATE", item.getBirthday());
        cv.put("SHOP_ORDER_ID", item.getShopOrderId());

        int id = (int) db.insert("ORDER_ITEM", null, cv);
        return id;
    }

    /**
     * Uses the item's current order id as the match key, so this overload cannot move a line to
     * another order.
     */
    private void updateOrderItem(SQLiteDatabase db, OrderItem item) {
        updateOrderItem(db, item, item.getShopOrderId());
    }

    /**
     * The SET part writes item.getShopOrderId(), but the WHERE part matches shopOrderIdToUpdate.
     * When the two differ, the row is moved between orders; insertShopOrder relies on this to move
     * lines from -1 into a new order id.
     */
    private void updateOrderItem(SQLiteDatabase db, OrderItem item, long shopOrderIdToUpdate) {
        Log.e(TAG, "update order item " + item.getItemId() + " shopOrderId = " + item.getShopOrderId());
        ContentValues cv = new ContentValues();
        cv.put("ITEM_ID", item.getItemId());
        cv.put("FLAVOR", item.getChosenFlavor());
        cv.put("AMOUNT", item.getAmount());
        cv.put("SHOP_ORDER_ID", item.getShopOrderId());
        String where = "ITEM_ID = ? AND SHOP_ORDER_ID = ?";
        String[] args = new String[]{String.valueOf(item.getItemId()), String.valueOf(shopOrderIdToUpdate)};
        int updatedRows = db.update("ORDER_ITEM", cv, where, args);
        Log.e(TAG, "updated order items " + updatedRows);
    }

    /**
     * Changes only visibility, keeping the other shop columns. The Boolean is stored by SQLite as
     * an integer.
     */
    public void updateShopItemVisibility(SQLiteDatabase db, long id, boolean visible) {
        Log.e(TAG, "update shop item visibility " + id + " visible: " + visible);
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("VISIBLE", visible);
        // The where clause is built by concatenating a primitive long, so it can only hold digits
        // and a sign.
        int updateId = db.update("SHOP_ITEM", cv, "ID = " + id, null);
        Log.e(TAG, "updated id: " + updateId + " visible: " + visible);
    }

    /**
     * Full-row replace by ID. Every shop column is written from the item, and FLAVORS is stored as
     * a single string built by getStringFlavors().
     */
    public long insertOrUpdateShopItem(SQLiteDatabase db, ShopItem item) {
        ContentValues cv = new ContentValues();
        cv.put("ID", item.getId());
        cv.put("NAME", item.getName());
        cv.put("PHOTO_URL", item.getPhotoUrl());
        cv.put("PRICE", item.getPrice());
        cv.put("DESCRIPTION", item.getDescription());
        cv.put("CATALOG_ID", item.getCatalogId());
        cv.put("BRAND_ID", item.getBrandId());
        cv.put("AVAILABLE", item.isAvailable());
        cv.put("VISIBLE", item.isVisible());
        cv.put("FLAVORS", item.getStringFlavors());
        long id = db.insertWithOnConflict("SHOP_ITEM", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * Inserts into the legacy "Training" table. If preset_name is null it is left out of cv, so
     * the column keeps its default.
     */
    public long insertTraining_v3(SQLiteDatabase db, String name, String preset_name, int position) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        if (preset_name != null)
            cv.put("preset_name", preset_name);
        cv.put("position", position);
        long id = db.insert("Training", null, cv);
        return id;
    }

    /**
     * Adds a row to MeasureExType linking an exercise type to a measure, with its position, wheel
     * limits (max, step) and the numeric type code.
     */
    public long insertMeasureExType(SQLiteDatabase db, long exType_id, long measure_id, int position, int max, double step, int type) {
        ContentValues cv = new ContentValues();
        cv.put("ex_type_id", exType_id);
        cv.put("measure_id", measure_id);
        cv.put("position", position);
        cv.put("max", max);
        cv.put("step", step);
        cv.put("type", type);
        long id = db.insert("MeasureExType", null, cv);
        return id;
    }

    /**
     * Inserts an exercise type with a new id and returns it, or -1 on failure.
     */
    public long insertExerciseType(SQLiteDatabase db, String name, String icon_res, String preset_uid) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("icon_res", icon_res);
        cv.put("preset_uid", preset_uid);

        long id = db.insert("ExerciseType", null, cv);
        return id;
    }

    /**
     * REPLACE keyed by the given id: an existing row with that id is removed and this one
     * inserted, so columns not listed here are reset to their defaults.
     */
    public long insertExerciseTypeWithId(SQLiteDatabase db, Long id, String name, String icon_res, String preset_uid) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("icon_res", icon_res);
        cv.put("preset_uid", preset_uid);
        cv.put("id", id);

        return db.replace("ExerciseType", null, cv);
    }


    /**
     * Measure insert that records master_id. A null masterId is stored as NULL.
     */
    public long insertMeasure(SQLiteDatabase db, String name, String preset_uid, Long masterId) {
        ContentValues cv = new ContentValues();

        cv.put("name", name);
        cv.put("preset_uid", preset_uid);
        cv.put("master_id", masterId);
        long id = db.insert("Measure", null, cv);
        return id;
    }

    /**
     * Measure insert without master_id. updateExerciseTypeMeasureByPresetUID_ver10 uses it when a
     * preset measure is missing.
     */
    public long insertMeasure_ver10(SQLiteDatabase db, String name, String preset_uid) {
        ContentValues cv = new ContentValues();

        cv.put("name", name);
        cv.put("preset_uid", preset_uid);
        long id = db.insert("Measure", null, cv);
        return id;
    }

    /**
     * Legacy exercise insert with name and type only.
     */
    public long insertExercise_v3(SQLiteDatabase db, String name, long type_id) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("type_id", type_id);
        long id = db.insert("Exercise", null, cv);
        return id;
    }

    /**
     * Exercise insert that also stores the preset uid. A null type_id is stored as NULL.
     */
    public long insertExercise(SQLiteDatabase db, String name, Long type_id, String preset_uid) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("type_id", type_id);
        cv.put("preset_uid", preset_uid);

        long id = db.insert("Exercise", null, cv);
        return id;
    }

    /**
     * Writes the same EXERCISETOMUSCLE row as insertExerciseToMuscle but fires no listener
     * notification.
     */
    public long insertPrimaryExerciseToMuscle(Long exercise_id, Long muscle_id, Boolean is_primary) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("EXERCISE_ID", exercise_id);
        cv.put("MUSCLE_ID", muscle_id);
        cv.put("IS_PRIMARY", is_primary);

        long id = db.insert("EXERCISETOMUSCLE", null, cv);


        return id;
    }

    /**
     * Links an exercise to a muscle. The insert id is returned unchanged, including -1 on failure.
     */
    public long insertExerciseToMuscle(Long exercise_id, Long muscle_id, Boolean is_primary) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("EXERCISE_ID", exercise_id);
        cv.put("MUSCLE_ID", muscle_id);
        cv.put("IS_PRIMARY", is_primary);

        long id = db.insert("EXERCISETOMUSCLE", null, cv);

        // Listeners receive the exercise read back by id, not the link row, so exercise listeners
        // are told to refresh after a muscle link is added.
        notifyAdd(dbHelper.READ.getExerciseById(exercise_id));

        return id;
    }

    /**
     * Removes every muscle link of the exercise. A null exercise_id throws at toString() before
     * the delete runs.
     */
    public void deleteExerciseFromMuscle(Long exercise_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("EXERCISE_ID", exercise_id);
        db.delete("EXERCISETOMUSCLE", "EXERCISE_ID=?", new String[]{
                exercise_id.toString()});

    }

    /**
     * REPLACE on EXERCISETOMUSCLE. Where the table's constraints make a row conflict, the old one
     * is deleted and replaced; otherwise a new row is added.
     */
    public long replaceExerciseToMuscle(SQLiteDatabase db, Long exercise_id, Long muscle_id, Boolean is_primary) {

        ContentValues cv = new ContentValues();
        cv.put("EXERCISE_ID", exercise_id);
        cv.put("MUSCLE_ID", muscle_id);
        cv.put("IS_PRIMARY", is_primary);

        long id = db.replace("EXERCISETOMUSCLE", null, cv);
        return id;
    }

    /**
     * REPLACE of an exercise's localized description and name for one language id.
     */
    public long replaceExerciseLang(SQLiteDatabase db, Long exercise_id, Long lang_id, String description, String name) {

        ContentValues cv = new ContentValues();

        cv.put("EXERCISE_ID", exercise_id);
        cv.put("LANG_ID", lang_id);
        cv.put("DESCRIPTION", description);
        cv.put("NAME", name);

        long id = db.replace("EXERCISELANG", null, cv);
        return id;
    }

    /**
     * Stores the localized text in the current UI language. The language code is read from
     * settings, defaulting to "en" when none is saved, and then mapped to a language id. That id
     * is converted to a String before being put into LANG_ID.
     */
    public long insertExerciseLang(SQLiteDatabase db, Long exercise_id, String description, String name) {

        ContentValues cv = new ContentValues();
        String lang = dbHelper.CFG.get(db, SettingName.CURRENT_LANG, "en");
        String lang_id = String.valueOf(dbHelper.READ.getLangIdByCodeNew(db, lang));
        cv.put("EXERCISE_ID", exercise_id);
        cv.put("LANG_ID", lang_id);
        cv.put("DESCRIPTION", description);
        cv.put("NAME", name);


        long id = db.insert("EXERCISELANG", null, cv);


        return id;
    }

    /**
     * Legacy measure insert carrying max, step and type directly on the Measure row.
     */
    public long insertMeasure_v3(SQLiteDatabase db, String name, int max, double step, int type) {
        ContentValues cv = new ContentValues();

        cv.put("name", name);
        cv.put("max", max);
        cv.put("step", step);
        cv.put("type", type);
        long id = db.insert("Measure", null, cv);
        return id;
    }

    /**
     * Legacy exercise type insert with no preset uid.
     */
    public long insertExerciseType_v3(SQLiteDatabase db, String name, String icon_res) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("icon_res", icon_res);
        long id = db.insert("ExerciseType", null, cv);
        return id;
    }

    /**
     * Legacy link of an exercise type to a measure, with position only.
     */
    public long insertMeasureExType_v3(SQLiteDatabase db, long exType_id, long measure_id, int position) {
        ContentValues cv = new ContentValues();
        cv.put("ex_type_id", exType_id);
        cv.put("measure_id", measure_id);
        cv.put("position", position);
        long id = db.insert("MeasureExType", null, cv);
        return id;
    }

    /**
     * Legacy placement of an exercise in a training at a given position.
     */
    public long insertExerciseInTraining_v3(SQLiteDatabase db, long training_id, long exercise_id, int position) {
        ContentValues cv = new ContentValues();
        cv.put("training_id", training_id);
        cv.put("exercise_id", exercise_id);
        cv.put("position", position);
        long id = db.insert("ExerciseInTraining", null, cv);
        return id;
    }

    /**
     * Opens a connection for the single-connection overload, which appends the exercise after the
     * ones already in the day.
     */
    public long insertExerciseInProgramDayAtEnd(long day_id, long exercise_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return insertExerciseInProgramDayAtEnd(db, day_id, exercise_id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Map keys are program_days ids and values are the new sort_id. Each row is updated on its
     * own, without a transaction, so an exception partway leaves the earlier days reordered. For
     * example, {5→0, 9→1} makes day 5 first and day 9 second.
     */
    public void changeProgramDayPositions(Map<Long, Long> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (Long id : map.keySet()) {
                final Long pos = map.get(id);

                ContentValues cv = new ContentValues();
                cv.put("sort_id", pos);
                // update_time 0 marks the row as changed locally. Together with device_id and
                // modify_date, this is the triple every tracked edit in this class writes.
                cv.put("update_time", 0L);


                // Looked up once per row. When it returns null, the existing device_id column is
                // kept.
                String device_id = AndroidApplication.getInstance().getDeviceId(db);
                if (device_id != null) {
                    cv.put("device_id", device_id);
                }
                cv.put("modify_date", System.currentTimeMillis());

                db.update("program_days", cv, "id = ? ", new String[]{String.valueOf(id)});
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Removes the newest set of a training-exercise row and returns the count from the chosen
     * path. The mark path always returns 1; the delete path returns how many rows were actually
     * removed.
     */
    public int deleteLastTrainingExSetInTrToEx(long trToExId) {
        int result;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Read on this connection, before the connection is closed.
            final TrainingExSet lastTrainingExSet = dbHelper.READ.getLastTrainingExSet(db, trToExId);
            Log.d("LOG_TAG", "TrainingExSet: " + lastTrainingExSet);
            // rows that were already synced are only marked as deleted
            if (lastTrainingExSet.getUpdateTime() != null && lastTrainingExSet.getUpdateTime() > 0) {
                result = markDeletedTrainingExSet(db, lastTrainingExSet.getId());
            } else {
                result = deleteTrainingExSet(db, lastTrainingExSet.getId());
            }
        } finally {
            dbHelper.closeDatabase();
        }
        return result;
    }

    /**
     * Flags a set as deleted, resetting update_time to 0 and stamping the device and time. Returns
     * 1 regardless of how many rows the update matched, so a missing id still reports 1.
     */
    public int markDeletedTrainingExSet(SQLiteDatabase db, long tr_ex_set) {
        ContentValues cv = new ContentValues();
        cv.put("is_deleted", 1);
        cv.put("update_time", 0L);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());

        db.update("training_sets", cv, "id = ?", new String[]{String.valueOf(tr_ex_set)});
        return 1;
    }

    /**
     * Same flagging as markDeletedTrainingExSet, applied to training_to_exercises rows. It also
     * always returns 1.
     */
    public int markDeletedTrainingToExercise(SQLiteDatabase db, long tr_ex_set) {
        ContentValues cv = new ContentValues();
        cv.put("is_deleted", 1);
        cv.put("update_time", 0L);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());

        db.update("training_to_exercises", cv, "id = ?", new String[]{String.valueOf(tr_ex_set)});
        return 1;
    }

    /**
     * Flags every program_to_exercises row that links this exercise to this day, with no master_id
     * check. The rows are never hard-deleted here, and duplicates are all flagged.
     */
    public void deleteExerciseFromProgramDay(long day_id, long ex_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_deleted", 1);
            cv.put("update_time", 0L);

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());


            db.update("program_to_exercises", cv, "day_id = ? " +
                    "AND exercise_id = ?", new String[]{String.valueOf(day_id), String.valueOf(ex_id)});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Map keys are exercise ids, not link-row ids, with values as the new sort_id. If the same
     * exercise appears twice in the day, both rows get the same position.
     */
    public void changeExercisePositionInProgramDay(long day_id, Map<Long, Long> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (Long id : map.keySet()) {
                final Long pos = map.get(id);

                ContentValues cv = new ContentValues();
                cv.put("sort_id", pos);
                cv.put("update_time", 0L);

                String device_id = AndroidApplication.getInstance().getDeviceId(db);
                if (device_id != null) {
                    cv.put("device_id", device_id);
                }
                cv.put("modify_date", System.currentTimeMillis());

                db.update("program_to_exercises", cv, "day_id" +
                        " = ? AND exercise_id = ? ", new String[]{String.valueOf(day_id), String.valueOf(id)});
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Opens a connection for the rename overload below.
     */
    public void renameExercise(long ex_id, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            renameExercise(db, ex_id, name);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Sets only the name and UPDATE_TIME 0. Unlike most tracked edits here, it does not touch
     * device id or modify date.
     */
    public void renameExercise(SQLiteDatabase db, long ex_id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("UPDATE_TIME", 0L);

        db.update("Exercise", cv, "id = ? ", new String[]{String.valueOf(ex_id)});
    }

    /**
     * Removes a program together with its days and their exercise links. The same rule applies at
     * each level: a positive master_id means flag, otherwise delete. No transaction wraps the
     * cascade, so an exception partway leaves the children already processed in their new state.
     */
    public void removeProgram(long pr_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Uses the READ overload without a db argument, while the child removals below run on
            // this connection.
            final Program programById = dbHelper.READ.getProgramById(pr_id);
            Log.d("LOG_TAG", "removeProgram programById: " + programById);
            final List<ProgramDay> days = programById.getDays();

            for (ProgramDay day : days) {
                removeProgramDay(db, day.getId());
            }
            // For example, master_id 42 leads to the is_deleted update, while null or 0 deletes
            // the row.
            if (programById.getMasterId() != null && programById.getMasterId() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("is_deleted", 1);
                cv.put("update_time", 0L);

                String device_id = AndroidApplication.getInstance().getDeviceId(db);
                if (device_id != null) {
                    cv.put("device_id", device_id);
                }
                cv.put("modify_date", System.currentTimeMillis());
                db.update("programs", cv, "id = ? ", new String[]{String.valueOf(pr_id)});
            } else {
                db.delete("programs", "id = ? ", new String[]{String.valueOf(pr_id)});
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Removes each exercise link of the day first through removeProgramToExercise, then flags or
     * deletes the day itself depending on its master_id.
     */
    public void removeProgramDay(SQLiteDatabase db, long day_id) {
        final ProgramDay programDayById = dbHelper.READ.getProgramDayById(day_id);
        final List<ProgramToExercise> programToExerciseList = programDayById.getProgramToExerciseList();
        for (ProgramToExercise programToExercise : programToExerciseList) {
            removeProgramToExercise(db, programToExercise.getId());
        }
        Long masterId = programDayById.getMasterId();
        if (masterId != null && masterId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("is_deleted", 1);
            cv.put("update_time", 0L);

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());
            db.update("program_days", cv, "id = ? ", new String[]{String.valueOf(day_id)});
        } else {
            db.delete("program_days", "id = ? ", new String[]{String.valueOf(day_id)});
        }
    }

    /**
     * Flags the link when it has a positive master_id; otherwise the row is deleted.
     */
    public void removeProgramToExercise(SQLiteDatabase db, long pte_id) {
        final ProgramToExercise programToExercise = dbHelper.READ.getProgramToExerciseById(db, pte_id);
        Long masterId = programToExercise.getMasterId();
        if (masterId != null && masterId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("is_deleted", 1);
            cv.put("update_time", 0L);

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());
            db.update("program_to_exercises", cv, "id = ? ", new String[]{String.valueOf(pte_id)});
        } else {
            db.delete("program_to_exercises", "id = ? ", new String[]{String.valueOf(pte_id)});
        }
    }

    /**
     * Opens a connection for the cascading day removal above.
     */
    public void removeProgramDay(long day_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            removeProgramDay(db, day_id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Renames a day and stamps update_time 0, device id and modify date.
     */
    public void renameProgramDay(long day_id, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();

            cv.put("update_time", 0L);
            cv.put("name", name);

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());

            db.update("program_days", cv, "id = ? ", new String[]{String.valueOf(day_id)});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Renames a program with the same tracking stamps as a day rename.
     */
    public void renameProgram(long pr_id, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();

            cv.put("update_time", 0L);
            cv.put("name", name);

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());

            db.update("programs", cv, "id = ? ", new String[]{String.valueOf(pr_id)});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Inserts a new day because the id is null. It is not deleted, has no master id, has
     * update_time 0 and uses the given sort position. Returns the new row id.
     */
    public Long createProgramDay(String name, Long pr_id, Long position) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return replaceProgramDay(db, null, pr_id, name, null, null, false, null, position, 0L);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Passes every field of the day to replaceProgramDay: a null id inserts, otherwise the row
     * with that id is updated.
     */
    public Long replaceProgramDay(ProgramDay day) {
        Log.d("ADD_PROGRAM_DAY_PROBLEM", "day: " + day);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return replaceProgramDay(db, day.getId(), day.getProgramId(), day.getName(), day.getDescription(), day.getPresetName(), day.getIsDeleted(), day.getMasterId(), day.getSortId(), day.getUpdateTime());
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Inserts a new program with is_deleted 0, is_striked false and update_time 0, and returns its
     * id.
     */
    public Long createProgram(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return replaceProgram(db, null, name, null, false, false, null, 0L);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Stores one statistics row for an exercise in a training. date and trainingDate are stored
     * exactly as given.
     */
    public long insertTrainingStat(SQLiteDatabase db, long exercise_id, long training_id, long date, long trainingDate, String value) {
        ContentValues cv = new ContentValues();
        cv.put("date", date);
        cv.put("training_date", trainingDate);
        cv.put("value", value);
        cv.put("exercise_id", exercise_id);
        cv.put("training_id", training_id);

        long id = db.insert("TrainingStat", null, cv);
        return id;
    }

    /**
     * Renames an exercise type by id. There are no tracking columns on this table.
     */
    public void renameExerciseType(SQLiteDatabase db, Long id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        db.update("ExerciseType", cv, "id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Returns true only when the soft delete completed without throwing. Any Exception is logged
     * and turned into false instead of being propagated.
     */
    public boolean deleteExerciseWithStat(long ex_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isSucceded = false;
        try {
            deleteExerciseWithStat(db, ex_id);
            isSucceded = true;
        } catch (Exception e) {
            Log.e("LOG_TAG", "deleteExerciseWithStat problem", e);
        } finally {
            if (db != null)
                dbHelper.closeDatabase();
        }
        return isSucceded;
    }

    /**
     * Flags only the EXERCISE row as deleted and stamps UPDATE_TIME 0, device id and modify date.
     * No other table is changed here.
     */
    public void deleteExerciseWithStat(SQLiteDatabase db, long ex_id) {
        Log.d("LOG_TAG", "deleteExerciseWithStat");
        ContentValues cv = new ContentValues();
        cv.put("IS_DELETED", 1);
        cv.put("UPDATE_TIME", 0L);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        db.update("EXERCISE", cv, "ID = ? ", new String[]{String.valueOf(ex_id)});
    }

    /**
     * Flag-only variant without tracking columns.
     */
    public void deleteExerciseWithStat_v13(SQLiteDatabase db, long ex_id) {
        ContentValues cv = new ContentValues();
        cv.put("IS_DELETED", 1);
        db.update("EXERCISE", cv, "ID = ? ", new String[]{String.valueOf(ex_id)});
    }

    /**
     * Rewrites a measure's name and wheel settings by id. The type is stored as its numeric code
     * field.
     */
    public void updateMeasure_v5(SQLiteDatabase db, Measure m) {
        ContentValues cv = new ContentValues();

        cv.put("name", m.getName());
        cv.put("max", m.getMax());
        cv.put("step", m.getStep());
        cv.put("type", m.getType().code);
        Log.d("LOG_TAG", "Measure: " + m);
        db.update("Measure", cv, "id = ? ", new String[]{String.valueOf(m.getId())});
    }

    /**
     * Sets master_id on one Measure row. A null masterId clears it.
     */
    public void updateMeasureMasterId(SQLiteDatabase db, Long id, Long masterId) {
        ContentValues cv = new ContentValues();
        cv.put("master_id", masterId);
        db.update("Measure", cv, "id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Changes the icon resource of one exercise type by id.
     */
    public void changeExerciseTypeIconRes(SQLiteDatabase db, Long id, String icon_res) {
        ContentValues cv = new ContentValues();

        cv.put("icon_res", icon_res);

        db.update("ExerciseType", cv, "id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Sets is_final_status to 1 on the trainings row with this id, and stamps update_time 0,
     * device id and modify date.
     */
    public void closeTrainingStamp(SQLiteDatabase db, Long tr_id) {
        Log.d("AutoStopTraining", "closeTrainingStamp: " + tr_id);
        ContentValues cv = new ContentValues();

        cv.put("is_final_status", 1);
        cv.put("update_time", 0);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());

        db.update("trainings", cv, "id = ? ", new String[]{String.valueOf(tr_id)});
    }

    /**
     * Closes the database only if it is still open after the update.
     */
    public void closeTraining(Long tr_stamp_id) {
        Log.d("AutoStopTraining", "closeTraining: " + tr_stamp_id);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            closeTrainingStamp(db, tr_stamp_id);
        } finally {
            if (db != null && db.isOpen())
                dbHelper.closeDatabase();
        }
    }


    /**
     * Opens a connection for the stamp insert below and closes it only if it is still open.
     */
    public Long insertTrainingStamp(Date startDate, Date endDate, String comment, String status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return insertTrainingStamp(db, startDate, endDate, comment, status);
        } finally {
            if (db != null && db.isOpen())
                dbHelper.closeDatabase();
        }
    }

    /**
     * Only non-null fields are written, so omitted columns keep their defaults. Dates are stored
     * as epoch milliseconds from Date.getTime(). Returns the new id, or -1 on failure.
     */
    public Long insertTrainingStamp(SQLiteDatabase db, Date startDate, Date endDate, String comment, String status) {
        ContentValues cv = new ContentValues();
        if (startDate != null)
            cv.put("start_date", startDate.getTime());
        if (endDate != null)
            cv.put("end_date", endDate.getTime());
        if (comment != null)
            cv.put("comment", comment);
        if (status != null)
            cv.put("status", status);


        long id = db.insert("TrainingStamp", null, cv);
        return id;
    }

    /**
     * Legacy set insert. Each null argument is left out of the row.
     */
    public long insertTrainingSet(SQLiteDatabase db, Long training_stamp_Id, Long exercise_id, Long training_id, Date date) {
        ContentValues cv = new ContentValues();
        if (training_stamp_Id != null)
            cv.put("training_stamp_Id", training_stamp_Id);
        if (date != null)
            cv.put("date", date.getTime());
        if (exercise_id != null)
            cv.put("exercise_id ", exercise_id);
        if (training_id != null)
            cv.put("training_id ", training_id);

        long id = db.insert("TrainingSet", null, cv);
        return id;
    }

    /**
     * The value is left out when null, so the column keeps its default.
     */
    public long insertTrainingSetValue(SQLiteDatabase db, long tr_set_id, int position, Double value) {
        ContentValues cv = new ContentValues();
        cv.put("training_set_id", tr_set_id);
        if (value != null)
            cv.put("value", value);
        cv.put("position ", position);

        long id = db.insert("TrainingSetValue", null, cv);
        return id;

    }


    /**
     * Removes a training together with its exercise links and their sets, then notifies listeners.
     * The result is 0 when the training is not found, 1 when it was flagged, otherwise the
     * delete's row count.
     */
    public int removeTraining(Long id) {
        Log.d("AutoStopTraining", "removeTraining: " + id);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleted = 0;
        try {
            final Training trainingById = dbHelper.READ.getTrainingById(db, id);
            if (trainingById != null) {
                // Each link is removed through removeTrainingToExercise, which handles its sets
                // and sends its own delete notification before the training is processed.
                for (TrainingToExercise tte : trainingById.getTrainingToExerciseList()) {
                    if (tte != null && tte.getId() != null) {
                        removeTrainingToExercise(db, tte.getId());
                    }
                }

                if (trainingById.getMasterId() != null && trainingById.getMasterId() > 0) {
                    deleted = markDeletedTraining(db, trainingById.getId());
                } else {
                    deleted = deleteTraining(db, trainingById.getId());
                }
            }
            // Called even when the training was not found; notifyDelete returns at once for a null
            // entity.
            notifyDelete(trainingById);
        } finally {
            dbHelper.closeDatabase();
        }
        return deleted;
    }

    /**
     * Flags the training row as deleted with the tracking stamps. Always returns 1.
     */
    private int markDeletedTraining(SQLiteDatabase db, Long id) {
        Log.d("AutoStopTraining", "markDeletedTraining: " + id);
        ContentValues cv = new ContentValues();
        cv.put("is_deleted", 1);
        cv.put("update_time", 0L);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());
        db.update("trainings", cv, "id = ?",
                new String[]{String.valueOf(id)});
        return 1;
    }

    /**
     * Hard delete; returns the number of rows removed, 0 if the id does not exist.
     */
    public int deleteTraining(SQLiteDatabase db, Long id) {
        return db.delete("trainings", "id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Hard delete of one legacy set value by id.
     */
    public void deleteTrainingSetValue(SQLiteDatabase db, Long id) {
        db.delete("TrainingSetValue", "id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Hard delete of a set row. Callers choose between this and markDeletedTrainingExSet.
     */
    protected int deleteTrainingExSet(SQLiteDatabase db, Long tr_set_id) {
        return db.delete(
                "training_sets",
                "id = ?",
                new String[]{String.valueOf(tr_set_id)});
    }

    /**
     * Hard delete of a training-exercise row. Its sets are not touched here.
     */
    protected int deleteTrainingToExercise(SQLiteDatabase db, Long tr_set_id) {
        return db.delete(
                "training_to_exercises",
                "id = ?",
                new String[]{String.valueOf(tr_set_id)});
    }

    /**
     * Replaces all values of a legacy set: every stored value is deleted, then set.getValues() is
     * inserted with their positions. New rows get new ids. No transaction is used, so a failure
     * between the two loops leaves the set with fewer values.
     */
    public void updateTrainingSetValues(TrainingSet set) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            List<TrainingSetValue> old_values = dbHelper.READ.getTrainingSetValuesWithMeasure(db, set.getId());
            for (TrainingSetValue value : old_values) {
                deleteTrainingSetValue(db, value.getId());
            }

            List<TrainingSetValue> new_values = set.getValues();
            for (TrainingSetValue value : new_values) {
                insertTrainingSetValue(db, set.getId(), value.getPosition(), value.getValue());
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }


    /**
     * Decides from the caller's copy of update_time, which is not re-read: a positive value means
     * flag, otherwise delete. Returns 1 from the flag path, or the deleted row count.
     */
    public int deleteTrainingExSet(TrainingExSet set) {
        int result;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (set.getUpdateTime() != null && set.getUpdateTime() > 0) {
                result = markDeletedTrainingExSet(db, set.getId());
            } else {
                result = deleteTrainingExSet(db, set.getId());
            }
        } finally {
            dbHelper.closeDatabase();
        }
        return result;
    }

    /**
     * Removes only the link row, not its sets, and sends no notification. The decision is made on
     * update_time, not master_id as in removeTrainingToExercise.
     */
    public int deleteTrainingToExerciseOnly(SQLiteDatabase db, Long tteId) {
        final TrainingToExercise trainingToExercisesById = dbHelper.READ.getTrainingToExercisesById(tteId);
        int deleted;
        if (trainingToExercisesById.getUpdateTime() != null && trainingToExercisesById.getUpdateTime() > 0) {
            deleted = markDeletedTrainingToExercise(db, trainingToExercisesById.getId());
        } else {
            deleted = deleteTrainingToExercise(db, trainingToExercisesById.getId());
        }
        return deleted;
    }

    /**
     * Updates every exercise with exactly this name, so duplicate names all receive the same
     * preset uid.
     */
    public void updateExercisePresetUIDByName(SQLiteDatabase db, String name, String preset_uid) {
        ContentValues cv = new ContentValues();
        cv.put("preset_uid", preset_uid);
        db.update("Exercise", cv, "name = ? ", new String[]{String.valueOf(name)});

    }

    /**
     * Sets UPDATE_TIME on every exercise whose NAME is NULL, and logs how many rows were changed.
     */
    public void updateExerciseUpdateTimeWhereUserNameNull(SQLiteDatabase db, Long updateTime) {
        ContentValues cv = new ContentValues();
        Log.d("sync", "updateTime: " + updateTime);
        cv.put("UPDATE_TIME", updateTime);
        int exercise = db.update("Exercise", cv, "NAME is null ", null);
        Log.d("sync", "rows affected: " + exercise);
    }


    /**
     * Renames an icon resource on every exercise type that uses it.
     */
    public void updateIconResByIconRes(SQLiteDatabase db, String oldIconRes, String newIconRes) {
        ContentValues cv = new ContentValues();
        cv.put("icon_res", newIconRes);
        db.update("ExerciseType", cv, "icon_res = ? ", new String[]{String.valueOf(oldIconRes)});
    }

    /**
     * The ContentValues are built before the connection is opened. A null trainingStampId throws
     * at toString() inside the try, and the connection is still closed.
     */
    public void updateTrainingStampComment(Long trainingStampId, String comment) {
        ContentValues cv = new ContentValues();
        cv.put("comment", comment);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.update("TrainingStamp", cv, "id=?", new String[]{trainingStampId.toString()});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Matches preset_uid against the enum constant's name() string and renames every exercise type
     * with that uid.
     */
    public void updateExerciseTypeNameByPresetUID(SQLiteDatabase db, ExTypeNameMapping barbell, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        db.update("ExerciseType", cv, "preset_uid = ? ", new String[]{String.valueOf(barbell.name())});
    }

    /**
     * Swaps one preset measure for another on an exercise type. For each of the type's measures
     * whose preset uid equals oldMeasureUID.name(), the link row is deleted. The new measure is
     * then looked up by preset uid and inserted only if it is absent, and a fresh link is added at
     * position 0 with the new max, step and type code.
     */
    public void updateExerciseTypeMeasureByPresetUID_ver10(SQLiteDatabase db, ExTypeNameMapping typeName, MeasureNameMapping oldMeasureUID,
                                                           Measure newMeasure) {
        ExerciseType exerciseType = dbHelper.READ.getExerciseTypeByPresetUID(db, typeName.name());
        for (Measure m : exerciseType.getMeasures()) {
            if (oldMeasureUID.name().equals(m.getPresetUID())) {
                db.delete("MeasureExType", "ex_type_id = ? AND measure_id = ?",
                        new String[]{String.valueOf(exerciseType.getId()), String.valueOf(m.getId())});
                Long m_id = dbHelper.READ.getMeasureIdByPresetUID(db, newMeasure.getPresetUID());
                if (m_id == null) {
                    m_id = insertMeasure_ver10(db, newMeasure.getName(), newMeasure.getPresetUID());
                }
                // Updates the in-memory Measure in the list read above. The database row for the
                // old measure is left as it is.
                m.setId(m_id);
                insertMeasureExType(db, exerciseType.getId(), m_id, 0, newMeasure.getMax(), newMeasure.getStep(), newMeasure.getType().code);

            }
        }
    }

    /**
     * Updates the wheel settings of one type–measure link, matched by both ids.
     */
    public void updateTypeMeasure(Long exTyoe_id, Measure measure) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("max", measure.getMax());
            cv.put("step", measure.getStep());
            cv.put("type", measure.getType().code);
            db.update("MeasureExType", cv, "ex_type_id = ? and measure_id = ?", new String[]{String.valueOf(exTyoe_id), String.valueOf(measure.getId())});

        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Opens a connection for the setting write below.
     */
    public void replaceSetting(String name, Object value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            replaceSetting(db, name, value);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Only String and Long values are stored. Any other type, such as an Integer from autoboxing
     * an int literal, writes just NAME_KEY, so both value columns get their defaults. Because
     * REPLACE rewrites the whole row, a conflict on NAME_KEY also clears the value column that was
     * not set this time.
     */
    public void replaceSetting(SQLiteDatabase db, String name, Object value) {
        ContentValues cv = new ContentValues();
        cv.put("NAME_KEY", name);
        if (value instanceof String) {
            cv.put("STRING_VALUE", (String) value);
        }
        if (value instanceof Long) {
            cv.put("LONG_VALUE", (Long) value);
        }
        db.replace("SETTINGS", null, cv);
    }

    /**
     * Opens a connection for the delete below.
     */
    public void deleteSetting(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            deleteSetting(db, name);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Deletes every SETTINGS row with this key.
     */
    public void deleteSetting(SQLiteDatabase db, String name) {
        db.delete("SETTINGS", "NAME_KEY=?", new String[]{name});
    }

    /**
     * Dictionary REPLACE with MASTER_ID set equal to ID. Catalog rows also carry a position and a
     * language id.
     */
    public Long replaceCatalog(SQLiteDatabase db, Long id, String f_name, Long position, Long lang_id) {
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("LANG_ID", lang_id);
        cv.put("POSITION", position);
        cv.put("MASTER_ID", id);

        long ret_id = db.replace("CATALOG", null, cv);
        return ret_id;
    }

    /**
     * Same ID-equals-MASTER_ID replace pattern for the muscle dictionary.
     */
    public Long replaceMuscle(SQLiteDatabase db, Long id, String f_name, Long lang_id) {
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("LANG_ID", lang_id);
        cv.put("MASTER_ID", id);

        long ret_id = db.replace("MUSCLE", null, cv);
        return ret_id;
    }

    /**
     * Same pattern for the general exercise type dictionary.
     */
    public Long replaceGeneralType(SQLiteDatabase db, Long id, String f_name, Long lang_id) {
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("LANG_ID", lang_id);
        cv.put("MASTER_ID", id);

        long ret_id = db.replace("TYPE", null, cv);
        return ret_id;
    }

    /**
     * Same pattern for the difficulty level dictionary.
     */
    public Long replaceLevel(SQLiteDatabase db, Long id, String f_name, Long lang_id) {
        ContentValues cv = new ContentValues();

        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("LANG_ID", lang_id);
        cv.put("MASTER_ID", id);

        long ret_id = db.replace("LEVEL", null, cv);
        return ret_id;
    }

    /**
     * Same pattern for the equipment dictionary.
     */
    public Long replaceEquipment(SQLiteDatabase db, Long id, String f_name, Long lang_id) {
        ContentValues cv = new ContentValues();

        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("LANG_ID", lang_id);
        cv.put("MASTER_ID", id);

        long ret_id = db.replace("EQUIPMENT", null, cv);
        return ret_id;
    }

    /**
     * Same pattern for the mechanics dictionary.
     */
    public Long replaceMechanics(SQLiteDatabase db, Long id, String f_name, Long lang_id) {

        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("LANG_ID", lang_id);
        cv.put("MASTER_ID", id);
        long ret_id = db.replace("MECHANICS", null, cv);
        return ret_id;

    }

    /**
     * Language rows store a code in place of LANG_ID. MASTER_ID equals ID here as well.
     */
    public Long replaceLang(SQLiteDatabase db, Long id, String f_name, String code) {
        Log.d("LOG_TAG", "insert Lang id: " + id + " name: " + f_name + " code: " + code);
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("NAME", f_name);
        cv.put("CODE", code);
        cv.put("MASTER_ID", id);

        long ret_id = db.replace("LANG", null, cv);
        return ret_id;
    }

    /**
     * Inserts an exercise when id is null; otherwise updates the row with that id. Every scalar
     * argument that is null is left out, so an update keeps the stored value for that column. The
     * photo columns, however, are rewritten on each call.
     */
    public Long replaceExercise(
            SQLiteDatabase db,
            Long id, String name, String description,
            Long type_id, Long is_deleted, Long catalog_id,
            Long equipment_id, Long general_type_id, Long level_id,
            Long mechanics_id, String technique_1, String technique_2,
            String technique_3, String technique_4,
            String video, Long master_id,
            Long is_striked, Long updateTime,
            byte[] photo_1, byte[] photo_2, byte[] photo_3, byte[] photo_4,
            boolean forceUpdateEquipment) {
        ContentValues cv = new ContentValues();
        if (name != null) {
            cv.put("NAME", name);
        }

        if (description != null) {
            cv.put("DESCRIPTION", description);
        }

        if (id != null) {
            cv.put("ID", id);
        }
        // TYPE_ID is written on insert, but on update only when forceUpdateEquipment is true.
        // Otherwise a changed type_id for an existing exercise is ignored.
        if (type_id != null && (id == null || forceUpdateEquipment)) {
            cv.put("TYPE_ID", type_id);
        }
        if (is_deleted != null) {
            cv.put("IS_DELETED", is_deleted);
        }
        if (catalog_id != null) {
            cv.put("CATALOG_ID", catalog_id);
        }
        if (equipment_id != null) {
            cv.put("EQUIPMENT_ID", equipment_id);
        }
        if (general_type_id != null) {
            cv.put("GENERAL_TYPE_ID", general_type_id);
        }
        if (level_id != null) {
            cv.put("LEVEL_ID", level_id);
        }
        if (mechanics_id != null) {
            cv.put("MECHANICS_ID", mechanics_id);
        }
        if (technique_1 != null) {
            cv.put("TECHNIQUE_1", technique_1);
        }
        if (technique_2 != null) {
            cv.put("TECHNIQUE_2", technique_2);
        }
        if (technique_3 != null) {
            cv.put("TECHNIQUE_3", technique_3);
        }
        if (technique_4 != null) {
            cv.put("TECHNIQUE_4", technique_4);
        }
        if (video != null) {
            cv.put("VIDEO", video);
        }
        if (master_id != null) {
            cv.put("MASTER_ID", master_id);
        }
        if (is_striked != null) {
            cv.put("IS_STRIKED", is_striked);
        }

        if (updateTime != null) {
            cv.put("UPDATE_TIME", updateTime);
        }

        List<byte[]> photoArrays = new ArrayList<>();
        photoArrays.add(0, photo_1);
        photoArrays.add(1, photo_2);
        photoArrays.add(2, photo_3);
        photoArrays.add(3, photo_4);

        // clear all photo columns, then store the non-null photos packed from USER_PHOTO_1
        int counter = 0;
        for (int i = 1; i < 5; i++) {
            cv.putNull("USER_PHOTO_" + i);
        }

        // For example, photos (null, A, null, B) give USER_PHOTO_1 = A and USER_PHOTO_2 = B, with
        // columns 3 and 4 NULL. Passing four nulls clears every stored photo.
        for (int i = 0; i < photoArrays.size(); i++) {
            if (photoArrays.get(i) != null) {
                counter++;
                String COL_NAME_USER_PHOTO = "USER_PHOTO_" + counter;

                cv.put(COL_NAME_USER_PHOTO, photoArrays.get(i));
            }
        }

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        Log.d("LOG_TAG", "replaceExercise id: " + id + " name: " + name + " device_id: " + device_id + " modify_date: " + cv.getAsLong("MODIFY_DATE"));
        // An update with an id that does not exist writes nothing, yet the id is still returned.
        if (id == null) {
            id = db.insert("EXERCISE", null, cv);
        } else {
            db.update("EXERCISE", cv, "ID=?", new String[]{String.valueOf(id)});
        }
        // Listeners are told only when no catalog_id was passed, and they receive the exercise as
        // read back after the write.
        if (catalog_id == null) {
            notifyAdd(dbHelper.READ.getExerciseById(id));
        }

        return id;
    }

    /**
     * Older variant: it has no description, video or photo columns, writes TYPE_ID only on insert,
     * and sends no notification. The null-skipping and insert-or-update rules match
     * replaceExercise.
     */
    public Long replaceExercise_v12(
            SQLiteDatabase db,
            Long id, String name,
            Long type_id, Long is_deleted, Long catalog_id,
            Long equipment_id, Long general_type_id, Long level_id,
            Long mechanics_id, String technique_1, String technique_2,
            String technique_3, String technique_4, Long master_id,
            Long is_striked, Long updateTime) {
        ContentValues cv = new ContentValues();

        if (name != null) {
            cv.put("NAME", name);
        }
        if (id != null) {
            cv.put("ID", id);
        }
        if (type_id != null && id == null) {
            cv.put("TYPE_ID", type_id);
        }
        if (is_deleted != null) {
            cv.put("IS_DELETED", is_deleted);
        }
        if (catalog_id != null) {
            cv.put("CATALOG_ID", catalog_id);
        }
        if (equipment_id != null) {
            cv.put("EQUIPMENT_ID", equipment_id);
        }
        if (general_type_id != null) {
            cv.put("GENERAL_TYPE_ID", general_type_id);
        }
        if (level_id != null) {
            cv.put("LEVEL_ID", level_id);
        }
        if (mechanics_id != null) {
            cv.put("MECHANICS_ID", mechanics_id);
        }
        if (technique_1 != null) {
            cv.put("TECHNIQUE_1", technique_1);
        }
        if (technique_2 != null) {
            cv.put("TECHNIQUE_2", technique_2);
        }
        if (technique_3 != null) {
            cv.put("TECHNIQUE_3", technique_3);
        }
        if (technique_4 != null) {
            cv.put("TECHNIQUE_4", technique_4);
        }

        if (master_id != null) {
            cv.put("MASTER_ID", master_id);
        }
        if (is_striked != null) {
            cv.put("IS_STRIKED", is_striked);
        }

        if (updateTime != null) {
            cv.put("UPDATE_TIME", updateTime);
        }
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        Log.d("LOG_TAG", "replaceExercise id: " + id + " name: " + name + " device_id: " + device_id + " modify_date: " + cv.getAsLong("MODIFY_DATE"));
        if (id == null) {
            id = db.insert("EXERCISE", null, cv);
        } else {
            db.update("EXERCISE", cv, "ID=?", new String[]{String.valueOf(id)});
        }

        return id;
    }

    /**
     * Null arguments are skipped, and no device id or modify date is written. Returns the new id
     * on insert, or the given id on update.
     */
    public Long replaceBodyParam(SQLiteDatabase db, Long id,
                                 String user_name, Long measure_id,
                                 Long position, Integer is_chosen, Long master_id) {
        Log.d("LOG_TAG", "replaceBodyParam id: " + id + " name: " + user_name + " measure_id: " + measure_id + " master_id: " + master_id);
        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("ID", id);
        if (user_name != null)
            cv.put("USER_NAME", user_name);
        if (position != null)
            cv.put("POSITION", position);
        if (is_chosen != null)
            cv.put("IS_CHOSEN", is_chosen);
        if (measure_id != null)
            cv.put("MEASURE_ID", measure_id);
        if (master_id != null)
            cv.put("MASTER_ID", master_id);

        if (id == null) {
            id = db.insert("BODYPARAMS", null, cv);
        } else {
            db.update("BODYPARAMS", cv, "ID=?",
                    new String[]{String.valueOf(id)});
        }
        return id;
    }

    /**
     * Opens a connection for the update overload below and returns its result.
     */
    public Long updateBodyParam(Long id, String user_name, Long measure_id,
                                Long position, int is_chosen, Long master_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return updateBodyParam(db, id, user_name, measure_id, position, is_chosen, master_id);
        } finally {
            dbHelper.closeDatabase();
        }

    }

    /**
     * Unlike replaceBodyParam, IS_CHOSEN is always written because it is a primitive int. The
     * given id is returned whether or not a row matched.
     */
    public Long updateBodyParam(SQLiteDatabase db, Long id, String user_name,
                                Long measure_id, Long position, int is_chosen, Long master_id) {
        Log.d("LOG_TAG", "insert BodyParam id: " + id + " name: " + user_name + " measure_id: " + measure_id + " master_id: " + master_id);
        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("ID", id);
        if (user_name != null)
            cv.put("USER_NAME", user_name);
        if (position != null)
            cv.put("POSITION", position);
        cv.put("IS_CHOSEN", is_chosen);
        if (measure_id != null)
            cv.put("MEASURE_ID", measure_id);
        if (master_id != null)
            cv.put("MASTER_ID", master_id);

        db.update("BODYPARAMS", cv, "ID = ?",
                new String[]{String.valueOf(id)});
        return id;
    }

    /**
     * The int is_chosen is autoboxed and is therefore never null, so IS_CHOSEN is always written
     * by the overload.
     */
    public Long replaceBodyParam(Long id, String user_name, Long measure_id,
                                 Long position, int is_chosen, Long master_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return replaceBodyParam(db, id, user_name, measure_id, position, is_chosen, master_id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Opens a connection for the partial update below.
     */
    public Long updateBodyParamValue(Long id, Long body_param_id, Long create_date, Double value, Long sync_date, Long master_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return updateBodyParamValue(db, id, body_param_id, create_date, value, sync_date, master_id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Partial update: null fields keep their stored values, and IS_DELETED is not touched. The row
     * is then read back through the DBHelper singleton and sent to update listeners.
     */
    public Long updateBodyParamValue(SQLiteDatabase db, Long id, Long body_param_id, Long create_date, Double value, Long sync_date, Long master_id) {
        Log.d("LOG_TAG", "insert replaceBodyParamValue id: " + id + " body_param_id: " + body_param_id + " value: " + value + " master_id: " + master_id);
        ContentValues cv = new ContentValues();

        if (body_param_id != null)
            cv.put("BODY_PARAM_ID", body_param_id);
        if (sync_date != null)
            cv.put("SYNC_DATE", sync_date);
        if (create_date != null)
            cv.put("CREATE_DATE", create_date);
        if (value != null)
            cv.put("VALUE", value);
        if (master_id != null)
            cv.put("MASTER_ID", master_id);
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        db.update("BODYPARAMSVALUE", cv, "ID= ?",
                new String[]{String.valueOf(id)});
        BodyParamValue bodyParamValue = DBHelper.getInstance().READ.getBodyParamValueById(db, id);
        notifyUpdate(bodyParamValue);

        return id;
    }

    /**
     * Opens a connection for the full-row write below.
     */
    public Long replaceBodyParamValue(Long id, Long body_param_id, Long create_date, Double value, Long sync_date,
                                      Long is_deleted, Long master_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return replaceBodyParamValue(db, id, body_param_id, create_date, value, sync_date, is_deleted, master_id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Every field is put even when null. On update this overwrites stored columns with NULL,
     * unlike updateBodyParamValue.
     */
    public Long replaceBodyParamValue(SQLiteDatabase db, Long id, Long body_param_id, Long create_date, Double value, Long sync_date, Long is_deleted, Long master_id) {
        Log.d("LOG_TAG", "insert replaceBodyParamValue id: " + id + " body_param_id: " + body_param_id + " value: " + value + " master_id: " + master_id);
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("BODY_PARAM_ID", body_param_id);
        cv.put("SYNC_DATE", sync_date);
        cv.put("CREATE_DATE", create_date);
        cv.put("VALUE", value);
        cv.put("IS_DELETED", is_deleted);
        cv.put("MASTER_ID", master_id);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        if (id == null) {
            id = db.insert("BODYPARAMSVALUE", null, cv);
        } else {
            db.update("BODYPARAMSVALUE", cv, "ID=?",
                    new String[]{String.valueOf(id)});
        }
        // Read back with the READ overload that takes no db argument. Listeners get onAdd on both
        // the insert and the update path.
        BodyParamValue bodyParamValue = dbHelper.READ.getBodyParamValueById(id);
        notifyAdd(bodyParamValue);
        return id;
    }

    /**
     * Upserts the localized name of a body parameter with CONFLICT_REPLACE.
     */
    public void replaceBodyParamLang(SQLiteDatabase db, Long body_param_id, Long lang_id, String name) {
        Log.d("replaceBodyParamLang", "lang_id: " + lang_id + " body_param_id: " + body_param_id + " name: " + name);
        ContentValues cv = new ContentValues();
        cv.put("BODY_PARAM_ID", body_param_id);
        cv.put("LANG_ID", lang_id);
        cv.put("NAME", name);
        Log.d("replaceBodyParamLang", "insert lang_id: " + lang_id + " body_param_id: " + body_param_id + " name: " + name);
        db.insertWithOnConflict("BODYPARAMLANG", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Opens a connection for the soft delete below.
     */
    public void removeBodyParamValue(Long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            removeBodyParamValue(db, id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * The entity is read before it is flagged, so delete listeners receive its state before
     * deletion. SYNC_DATE is reset to 0 and IS_DELETED set to 1; the row is never hard-deleted
     * here.
     */
    public void removeBodyParamValue(SQLiteDatabase db, Long id) {
        final BodyParamValue bodyParamValue = dbHelper.READ.getBodyParamValueById(db, id);
        Log.d("LOG_TAG", "insert removeBodyParamValue id: " + id);
        ContentValues cv = new ContentValues();
        cv.put("SYNC_DATE", 0L);
        cv.put("IS_DELETED", 1);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        db.update("BODYPARAMSVALUE", cv, "ID= ?",
                new String[]{String.valueOf(id)});
        notifyDelete(bodyParamValue);
    }


    /**
     * Opens a connection for the soft delete below.
     */
    public void removeSportFoodValue(Long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            removeSportFoodValue(db, id);
        } finally {
            dbHelper.closeDatabase();
        }
    }


    /**
     * Same read-then-flag soft delete as for body parameter values, applied to SPORTFOODVALUE.
     */
    public void removeSportFoodValue(SQLiteDatabase db, Long id) {
        final SportFoodValue sportFoodValue = dbHelper.READ.getSportFoodValueById(db, id);
        Log.d("LOG_TAG", "insert removeSportFoodValue id: " + id);
        ContentValues cv = new ContentValues();
        cv.put("SYNC_DATE", 0L);
        cv.put("IS_DELETED", 1);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        db.update("SPORTFOODVALUE", cv, "ID= ?",
                new String[]{String.valueOf(id)});
        notifyDelete(sportFoodValue);
    }

    /**
     * Writes each parameter's position on its own; there are no tracking columns and no
     * notifications.
     */
    public void changeBodyParamsPosition(List<BodyParam> bodyParams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (BodyParam bodyParam : bodyParams) {
                updateBodyParamPosition(db, bodyParam.getId(), bodyParam.getPosition());
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Sets only POSITION for one body parameter row.
     */
    private void updateBodyParamPosition(SQLiteDatabase db, Long id, Long position) {
        Log.d("LOG_TAG", "insert removeBodyParamValue id: " + id);
        ContentValues cv = new ContentValues();
        cv.put("POSITION", position);

        db.update("BODYPARAMS", cv, "ID= ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Opens a connection for the insert below and returns the new id.
     */
    public long insertSportFoodValue(SportFoodValue value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return insertSportFoodValue(db, value);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * A null id inserts; otherwise the row is updated. Either way the row id is returned.
     */
    public long replaceSportFoodValue(SQLiteDatabase db, SportFoodValue value) {
        long ret;
        if (value.getId() == null) {
            ret = insertSportFoodValue(db, value);
        } else {
            ret = updateSportFoodValue(db, value);
        }
        return ret;
    }

    /**
     * Stores up to two values: list index 0 goes to FIRST_VALUE and index 1 to SECOND_VALUE.
     * Further entries are ignored, and a one-item list leaves SECOND_VALUE unset. SYNC_DATE is
     * copied from getUpdateTime(), and a null create date throws at getTime().
     */
    public long insertSportFoodValue(SQLiteDatabase db, SportFoodValue value) {
        ContentValues cv = new ContentValues();
        cv.put("COMMENT", value.getComment());
        cv.put("SYNC_DATE", value.getUpdateTime());
        cv.put("MASTER_ID", value.getMasterId());
        cv.put("CREATE_DATE", value.getCreateDate().getTime());

        for (int i = 0; i < value.getValues().size(); i++) {
            ValueData valueData = value.getValues().get(i);
            switch (i) {
                case 0:
                    cv.put("FIRST_VALUE", valueData.getValue());
                    break;
                case 1:
                    cv.put("SECOND_VALUE", valueData.getValue());
                    break;
            }
        }
        cv.put("SPORT_FOOD_ID", value.getSportFoodId());
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        long id = db.insert("SPORTFOODVALUE", null, cv);
        // The stored row is read back so listeners receive the saved state, including its new id.
        final SportFoodValue sportFoodValue = dbHelper.READ.getSportFoodValueById(db, id);
        notifyAdd(sportFoodValue);
        return id;
    }

    /**
     * Opens a connection for the update below.
     */
    public long updateSportFoodValue(SportFoodValue value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return updateSportFoodValue(db, value);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Mirrors insertSportFoodValue but updates by id, notifies update listeners with the re-read
     * row, and returns the id it was given.
     */
    public long updateSportFoodValue(SQLiteDatabase db, SportFoodValue value) {
        ContentValues cv = new ContentValues();
        cv.put("COMMENT", value.getComment());
        cv.put("SYNC_DATE", value.getUpdateTime());
        cv.put("MASTER_ID", value.getMasterId());
        cv.put("CREATE_DATE", value.getCreateDate().getTime());

        for (int i = 0; i < value.getValues().size(); i++) {
            ValueData valueData = value.getValues().get(i);
            switch (i) {
                case 0:
                    cv.put("FIRST_VALUE", valueData.getValue());
                    break;
                case 1:
                    cv.put("SECOND_VALUE", valueData.getValue());
                    break;
            }
        }
        cv.put("SPORT_FOOD_ID", value.getSportFoodId());
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("DEVICE_ID", device_id);
        }
        cv.put("MODIFY_DATE", System.currentTimeMillis());

        db.update("SPORTFOODVALUE", cv, "id=?", new String[]{String.valueOf(value.getId())});
        final SportFoodValue sportFoodValue = dbHelper.READ.getSportFoodValueById(db, value.getId());
        notifyUpdate(sportFoodValue);
        return value.getId();
    }

    /**
     * Inserts a sport food definition with both value slots. Every argument is put, so nulls are
     * stored as NULL.
     */
    public long insertSportFood(
            SQLiteDatabase db,
            Long master_id,
            Double first_value_daily_rate,
            Integer first_value_max_wheel_value,
            Long first_value_measure_id,
            String first_value_preset_name,
            Double first_value_wheel_step,
            Double second_value_daily_rate,
            Integer second_value_max_wheel_value,
            Long second_value_measure_id,
            String second_value_preset_name,
            Double second_value_wheel_step) {
        ContentValues cv = new ContentValues();
        cv.put("MASTER_ID", master_id);
        cv.put("FIRST_VALUE_DAILY_RATE", first_value_daily_rate);
        cv.put("FIRST_VALUE_MAX_WHEEL_VALUE", first_value_max_wheel_value);
        cv.put("FIRST_VALUE_MEASURE_ID", first_value_measure_id);
        cv.put("FIRST_VALUE_PRESET_NAME", first_value_preset_name);
        cv.put("FIRST_VALUE_WHEEL_STEP", first_value_wheel_step);

        cv.put("SECOND_VALUE_DAILY_RATE", second_value_daily_rate);
        cv.put("SECOND_VALUE_MAX_WHEEL_VALUE", second_value_max_wheel_value);
        cv.put("SECOND_VALUE_MEASURE_ID", second_value_measure_id);
        cv.put("SECOND_VALUE_PRESET_NAME", second_value_preset_name);
        cv.put("SECOND_VALUE_WHEEL_STEP", second_value_wheel_step);

        long id = db.insert("SPORTFOOD", null, cv);
        return id;
    }

    /**
     * Partial update: only non-null fields of sportFood are written. There are no tracking
     * columns.
     */
    public void updateSportFood(SportFood sportFood) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            if (sportFood.getMasterId() != null)
                cv.put("MASTER_ID", sportFood.getMasterId());
            if (sportFood.getFirstValueDailyRate() != null)
                cv.put("FIRST_VALUE_DAILY_RATE", sportFood.getFirstValueDailyRate());
            if (sportFood.getFirstValueMaxWheelValue() != null)
                cv.put("FIRST_VALUE_MAX_WHEEL_VALUE", sportFood.getFirstValueMaxWheelValue());
            if (sportFood.getFirstValueMeasureId() != null)
                cv.put("FIRST_VALUE_MEASURE_ID", sportFood.getFirstValueMeasureId());
            if (sportFood.getFirstValuePresetName() != null)
                cv.put("FIRST_VALUE_PRESET_NAME", sportFood.getFirstValuePresetName());
            if (sportFood.getFirstValueWheelStep() != null)
                cv.put("FIRST_VALUE_WHEEL_STEP", sportFood.getFirstValueWheelStep());

            if (sportFood.getSecondValueDailyRate() != null)
                cv.put("SECOND_VALUE_DAILY_RATE", sportFood.getSecondValueDailyRate());
            if (sportFood.getSecondValueMaxWheelValue() != null)
                cv.put("SECOND_VALUE_MAX_WHEEL_VALUE", sportFood.getSecondValueMaxWheelValue());
            if (sportFood.getSecondValueMeasureId() != null)
                cv.put("SECOND_VALUE_MEASURE_ID", sportFood.getSecondValueMeasureId());
            if (sportFood.getSecondValuePresetName() != null)
                cv.put("SECOND_VALUE_PRESET_NAME", sportFood.getSecondValuePresetName());
            if (sportFood.getSecondValueWheelStep() != null)
                cv.put("SECOND_VALUE_WHEEL_STEP", sportFood.getSecondValueWheelStep());
            db.update("SPORTFOOD", cv, "id=?", new String[]{String.valueOf(sportFood.getId())});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Program insert or update. Null arguments are skipped, isDeleted is stored as 1 or 0, and the
     * device id and modify date are always stamped.
     */
    public Long replaceProgram(SQLiteDatabase db, Long id, String name, String preset_name, Boolean isDeleted, Boolean is_striked, Long master_id, Long updateTime) {
        String device_id = AndroidApplication.getInstance().getDeviceId(db);

        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);
        if (isDeleted != null)
            cv.put("is_deleted", isDeleted ? 1 : 0);
        if (is_striked != null)
            cv.put("is_striked", is_striked);
        if (master_id != null)
            cv.put("master_id", master_id);
        if (name != null)
            cv.put("name", name);
        if (preset_name != null)
            cv.put("preset_name", preset_name);
        if (updateTime != null)
            cv.put("update_time", updateTime);

        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());


        if (id == null) {
            id = db.insert("programs", null, cv);
        } else {
            db.update("programs", cv, "id=?",
                    new String[]{String.valueOf(id)});
        }
        return id;
    }

    /**
     * Same as the 8-argument replaceProgram, with a photo and a tag table added.
     */
    public Long replaceProgram(SQLiteDatabase db, Long id, String name, String preset_name, Boolean isDeleted, Boolean is_striked,
                               Long master_id, Long updateTime, byte[] photoBytes, TagTable tagTable) {
        String device_id = AndroidApplication.getInstance().getDeviceId(db);

        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);
        if (isDeleted != null)
            cv.put("is_deleted", isDeleted ? 1 : 0);
        if (is_striked != null)
            cv.put("is_striked", is_striked);
        if (master_id != null)
            cv.put("master_id", master_id);
        if (name != null)
            cv.put("name", name);
        if (preset_name != null)
            cv.put("preset_name", preset_name);
        if (updateTime != null)
            cv.put("update_time", updateTime);

        if (device_id != null) {
            cv.put("device_id", device_id);
        }

        // USER_PHOTO is always written; a null or zero-length photo stores an empty blob, so the
        // previous photo is replaced.
        if (photoBytes != null && photoBytes.length > 0) {
            cv.put("USER_PHOTO", photoBytes);
        } else {
            cv.put("USER_PHOTO", new byte[]{});
        }

        // The tag table is serialized to JSON by Gson. When it is null, the tag_table column keeps
        // its stored value.
        if (tagTable != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(tagTable);
            cv.put("tag_table", jsonStr);
        }


        cv.put("modify_date", System.currentTimeMillis());


        if (id == null) {
            id = db.insert("programs", null, cv);
        } else {
            db.update("programs", cv, "id=?",
                    new String[]{String.valueOf(id)});
        }
        return id;
    }

    /**
     * is_deleted is always written and null counts as false. An update that passes null therefore
     * stores 0, even on a flagged day.
     */
    public long replaceProgramDay(SQLiteDatabase db, Long id, Long programId, String name, String description, String preset_name,
                                  Boolean isDeleted, Long master_id, Long sortId, Long updateTime) {


        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);

        final boolean isDeleted_ = isDeleted == null ? false : isDeleted;
        cv.put("is_deleted", isDeleted_ ? 1 : 0);

        if (programId != null)
            cv.put("program_id", programId);
        if (master_id != null)
            cv.put("master_id", master_id);
        if (name != null)
            cv.put("name", name);
        if (description != null)
            cv.put("description", description);
        if (preset_name != null)
            cv.put("preset_name", preset_name);
        if (updateTime != null)
            cv.put("update_time", updateTime);
        if (sortId != null)
            cv.put("sort_id", sortId);
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());

        if (id == null) {
            Log.d("LOG_TAG", "id = db.insert(ProgramDay.TABLE_NAME, null, cv); " + preset_name);
            id = db.insert("program_days", null, cv);
        } else {
            Log.d("LOG_TAG", "id = db.update(ProgramDay.TABLE_NAME, null, cv); " + preset_name);
            db.update("program_days", cv, "id=?",
                    new String[]{String.valueOf(id)});
        }

        return id;
    }

    /**
     * The new exercise's position equals the day's current exercise count from READ. For example,
     * a day holding three exercises at 0, 1 and 2 gives position 3, placing the new one last.
     */
    public long insertExerciseInProgramDayAtEnd(SQLiteDatabase db, long dayId, Long ex_id) {
        long position = dbHelper.READ.getExerciseProgramDayCount(db, dayId);
        long id = insertExerciseInProgram(db, dayId, ex_id, position);
        return id;
    }


    /**
     * master_id, sort_id, update_time and comment are always put, so nulls overwrite stored
     * values. is_deleted is written only when non-null.
     */
    public long replaceExerciseInProgram(SQLiteDatabase db, Long id, long dayId, long ex_id, Long position, Long masterId, Long updateTime, Long isDeleted, String comment) {

        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);
        cv.put("day_id", dayId);
        cv.put("exercise_id", ex_id);
        cv.put("master_id", masterId);
        cv.put("sort_id", position);
        cv.put("update_time", updateTime);
        if (isDeleted != null)
            cv.put("is_deleted", isDeleted);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());
        cv.put("comment", comment);
        Log.d("LOG_TAG", "insertExerciseInProgramDayAtEnd.ContentValues: " + cv);

        if (id == null) {
            id = db.insert("program_to_exercises", null, cv);
        } else {
            db.update("program_to_exercises", cv, "id=?",
                    new String[]{String.valueOf(id)});
        }

        return id;
    }

    /**
     * New link row with update_time 0, is_deleted 0 and the tracking stamps. Returns the new id,
     * or -1 on failure.
     */
    public long insertExerciseInProgram(SQLiteDatabase db, long dayId, long ex_id, Long position) {
        ContentValues cv = new ContentValues();
        cv.put("day_id", dayId);
        cv.put("exercise_id", ex_id);
        cv.put("sort_id", position);
        cv.put("update_time", 0L);
        cv.put("is_deleted", 0L);
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());
        Log.d("LOG_TAG", "insertExerciseInProgramDayAtEnd.ContentValues: " + cv);

        long id = db.insert("program_to_exercises", null, cv);
        return id;
    }


    /**
     * is_final_status defaults to 0 when null. The new training is read back through the DBHelper
     * singleton and sent to add listeners.
     */
    public Long insertTraining(SQLiteDatabase db, Long day_id, Long isCatalog, Long create_time, String day_name, Long isFinalStatus) {
        ContentValues cv = new ContentValues();
        cv.put("day_id", day_id);
        cv.put("create_time", create_time);
        cv.put("is_catalog_program", isCatalog);
        cv.put("day_name", day_name);
        cv.put("is_final_status", (isFinalStatus == null) ? Long.valueOf(0L) : isFinalStatus);
        cv.put("update_time", 0L);
        cv.put("is_deleted", 0L);

        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());
        Log.d("AutoStopTraining", "insertTraining.ContentValues: " + cv);

        long id = db.insert("trainings", null, cv);
        final Training training = DBHelper.getInstance().READ.getTrainingById(db, id);
        notifyAdd(training);
        return id;
    }

    /**
     * Opens a connection for the insert below.
     */
    public Long insertTraining(Long pr_day_id, Long isCatalog, Long create_time, String day_name, Long isFinalStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return insertTraining(db, pr_day_id, isCatalog, create_time, day_name, isFinalStatus);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Stores the new id on the caller's object, -1 if the insert failed, and returns that object.
     * No listener is notified.
     */
    public TrainingExSet insertTrainingExSet(TrainingExSet trainingSet) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("training_to_exercises_id", trainingSet.getTrainingToExercisesId());
            cv.put("create_time", trainingSet.getCreateTime());
            cv.put("VALUE_1", trainingSet.getValue1());
            cv.put("VALUE_2", trainingSet.getValue2());
            cv.put("update_time", 0L);
            cv.put("is_deleted", 0L);
            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());
            Log.d("LOG_TAG", "insertTrainingExSet.ContentValues: " + cv);

            long id = db.insert("training_sets", null, cv);
            trainingSet.setId(id);
            return trainingSet;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Updates the comment, stamps the tracking columns, then re-reads the row and notifies update
     * listeners. Returns the id passed in.
     */
    public long updateTrainingToExerciseComment(Long tte_id, String comment) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("comment", comment);
            cv.put("update_time", 0L);

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());

            Log.d("LOG_TAG", "insertTrainingToExercise.ContentValues: " + cv);

            db.update("training_to_exercises", cv, "id=?", new String[]{String.valueOf(tte_id)});
            final TrainingToExercise trainingToExercise = dbHelper.READ.getTrainingToExercisesById(db, tte_id);
            notifyUpdate(trainingToExercise);
        } finally {
            dbHelper.closeDatabase();
        }
        return tte_id;
    }

    /**
     * Listeners receive the caller's own object with its new id set, not a row read back from the
     * database.
     */
    public TrainingToExercise insertTrainingToExercise(TrainingToExercise trainingToExercise) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("by_program", trainingToExercise.getByProgram());
            cv.put("comment", trainingToExercise.getComment());
            cv.put("exercise_id", trainingToExercise.getExerciseId());
            cv.put("sort_id", trainingToExercise.getSortId());
            cv.put("training_id", trainingToExercise.getTrainingId());
            cv.put("update_time", 0L);
            cv.put("is_deleted", 0L);
            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());

            Log.d("LOG_TAG", "insertTrainingToExercise.ContentValues: " + cv);

            long id = db.insert("training_to_exercises", null, cv);
            trainingToExercise.setId(id);
            notifyAdd(trainingToExercise);
            return trainingToExercise;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Partial update that skips null fields. Any non-null update time in the set is stored as 0,
     * not as its own value, and a null one leaves the column unchanged.
     */
    public void updateTrainingExSet(TrainingExSet set) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();

            if (set.getCreateTime() != null) {
                cv.put("create_time", set.getCreateTime());
            }
            if (set.getValue1() != null) {
                cv.put("VALUE_1", set.getValue1());
            }
            if (set.getValue2() != null) {
                cv.put("VALUE_2", set.getValue2());
            }
            if (set.getUpdateTime() != null) {
                cv.put("update_time", 0L);
            }
            if (set.getMasterId() != null) {
                cv.put("master_id", set.getMasterId());
            }
            if (set.getIsDeleted() != null) {
                cv.put("is_deleted", set.getIsDeleted());
            }

            String device_id = AndroidApplication.getInstance().getDeviceId(db);
            if (device_id != null) {
                cv.put("device_id", device_id);
            }
            cv.put("modify_date", System.currentTimeMillis());


            db.update("training_sets", cv, "id=?", new String[]{String.valueOf(set.getId())});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Opens a connection for the cascading removal below.
     */
    public int removeTrainingToExercise(Long trainingToExerciseId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return removeTrainingToExercise(db, trainingToExerciseId);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Removes each set first, flagging those with a positive master_id and deleting the rest, then
     * does the same for the link row. The result is the count from the last step. For example, a
     * link without master_id and two local sets deletes three rows and returns 1.
     */
    public int removeTrainingToExercise(SQLiteDatabase db, Long trainingToExerciseId) {
        int deleted = 0;
        final TrainingToExercise trainingToExercisesById = dbHelper.READ.getTrainingToExercisesById(db, trainingToExerciseId);
        List<TrainingExSet> sets = trainingToExercisesById.getTrainingSets();
        for (TrainingExSet set : sets) {
            if (set.getMasterId() != null && set.getMasterId() > 0) {
                deleted = markDeletedTrainingExSet(db, set.getId());
            } else {
                deleted = deleteTrainingExSet(db, set.getId());
            }
        }
        if (trainingToExercisesById.getMasterId() != null && trainingToExercisesById.getMasterId() > 0) {
            deleted = markDeletedTrainingToExercise(db, trainingToExerciseId);
        } else {
            deleted = deleteTrainingToExercise(db, trainingToExerciseId);
        }
        // Listeners receive the object read before deletion, sets included.
        notifyDelete(trainingToExercisesById);
        return deleted;
    }

    /**
     * Training insert or update with null arguments skipped. is_deleted is always written from the
     * boolean, so an update with false clears an earlier flag.
     */
    public long replaceTraining(SQLiteDatabase db, Long id, Long program_day_id, String day_name, Long createDate, boolean is_delete,
                                Long master_id, Long update_time, Long is_final_status) {
        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);
        cv.put("is_deleted", is_delete ? 1 : 0);
        if (master_id != null)
            cv.put("master_id", master_id);
        if (update_time != null)
            cv.put("update_time", update_time);
        if (program_day_id != null)
            cv.put("day_id", program_day_id);
        if (day_name != null)
            cv.put("day_name", day_name);
        if (is_final_status != null)
            cv.put("is_final_status", is_final_status);
        if (createDate != null) {
            cv.put("create_time", createDate);
        }
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());
        Log.d("AutoStopTraining", "replaceTraining cv: " + cv);

        if (id == null) {
            Log.d("LOG_TAG", "id = db.insert(Training.TABLE_NAME, null, cv): " + cv);
            id = db.insert("trainings", null, cv);
        } else {
            // The before and after debug logs use the READ overload without a db argument.
            Log.d("LOG_TAG", "dbHelper.READ.getTrainingById(id): " + dbHelper.READ.getTrainingById(id));
            db.update("trainings", cv, "id=?",
                    new String[]{String.valueOf(id)});
            Log.d("LOG_TAG", "dbHelper.READ.getTrainingById(id): " + dbHelper.READ.getTrainingById(id));

        }
        return id;
    }

    /**
     * Link-row insert or update. Each null argument is left out, so an update keeps the stored
     * value.
     */
    public long replaceTrainingToExercise(SQLiteDatabase db, Long id, Long master_id, Long training_id,
                                          Long exercise_id, Long sort_id, Long by_program,
                                          String comment, Long update_time, Long is_deleted) {
        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);
        if (is_deleted != null)
            cv.put("is_deleted", is_deleted);
        if (master_id != null)
            cv.put("master_id", master_id);
        if (update_time != null)
            cv.put("update_time", update_time);
        if (comment != null)
            cv.put("comment", comment);
        if (exercise_id != null)
            cv.put("exercise_id", exercise_id);
        if (training_id != null)
            cv.put("training_id", training_id);
        if (by_program != null)
            cv.put("by_program", by_program);
        if (sort_id != null)
            cv.put("sort_id", sort_id);
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());
        if (id == null) {
            id = db.insert("training_to_exercises", null, cv);
        } else {
            db.update("training_to_exercises", cv, "id=?",
                    new String[]{String.valueOf(id)});
        }
        return id;
    }

    /**
     * Set-row insert or update. Null values are skipped, and the tracking stamps are always
     * written.
     */
    public long replaceTrainingExSet(SQLiteDatabase db, Long id, Long master_id, Long training_to_exercises_id,
                                     Double value_1, Double value_2, Long by_program, Long update_time, Long is_deleted) {
        ContentValues cv = new ContentValues();
        if (id != null)
            cv.put("id", id);
        if (is_deleted != null)
            cv.put("is_deleted", is_deleted);
        if (master_id != null)
            cv.put("master_id", master_id);
        if (update_time != null)
            cv.put("update_time", update_time);
        if (training_to_exercises_id != null)
            cv.put("training_to_exercises_id", training_to_exercises_id);
        if (value_1 != null)
            cv.put("VALUE_1", value_1);
        if (value_2 != null)
            cv.put("VALUE_2", value_2);
        String device_id = AndroidApplication.getInstance().getDeviceId(db);
        if (device_id != null) {
            cv.put("device_id", device_id);
        }
        cv.put("modify_date", System.currentTimeMillis());

        if (id == null) {
            Log.d("LOG_TAG", "id = db.insert(TrainingExSet.TABLE_NAME, null, cv); ");
            id = db.insert("training_sets", null, cv);
        } else {
            db.update("training_sets", cv, "id=?",
                    new String[]{String.valueOf(id)});
        }
        return id;
    }

    /**
     * Opens a connection for the bulk fill below.
     */
    public void updateAllEmptyDeviceId(String device_id) {
        Log.d("LOG_TAG", "updateAllEmptyDeviceId: " + device_id);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            updateAllEmptyDeviceId(db, device_id);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Fills the given device id into every row that has none, across the nine tracked tables. Rows
     * that already hold a device id are not changed. The column name is upper or lower case
     * depending on the table.
     */
    public void updateAllEmptyDeviceId(SQLiteDatabase db, String device_id) {
        updateAllEmptyDeviceId(db, "EXERCISE", "DEVICE_ID", device_id);
        updateAllEmptyDeviceId(db, "programs", "device_id", device_id);
        updateAllEmptyDeviceId(db, "program_days", "device_id", device_id);
        updateAllEmptyDeviceId(db, "program_to_exercises", "device_id", device_id);
        updateAllEmptyDeviceId(db, "trainings", "device_id", device_id);
        updateAllEmptyDeviceId(db, "training_to_exercises", "device_id", device_id);
        updateAllEmptyDeviceId(db, "training_sets", "device_id", device_id);
        updateAllEmptyDeviceId(db, "BODYPARAMSVALUE", "DEVICE_ID", device_id);
        updateAllEmptyDeviceId(db, "SPORTFOODVALUE", "DEVICE_ID", device_id);
    }

    /**
     * The column name is concatenated into the WHERE clause, so it must be a real column name.
     * Only rows where that column IS NULL are updated.
     */
    public void updateAllEmptyDeviceId(SQLiteDatabase db, String tableName, String columnName, String columnValue) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, columnValue);
        db.update(tableName, cv, columnName + " is null", null);
    }

    /**
     * Same fill-where-null update as updateAllEmptyDeviceId, for a Long value.
     */
    public void updateAllEmptyModifyDate(SQLiteDatabase db, String tableName, String columnName, Long columnValue) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, columnValue);
        db.update(tableName, cv, columnName + " is null", null);
    }

    /**
     * Opens a connection for the comment update below.
     */
    public void updateProgramToExerciseCommentById(Long id, String comment) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            updateProgramToExerciseCommentById(db, id, comment);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Updates only the comment, without the tracking stamps used by other program edits.
     */
    public void updateProgramToExerciseCommentById(SQLiteDatabase db, Long id, String comment) {
        ContentValues cv = new ContentValues();
        cv.put("comment", comment);
        db.update("program_to_exercises", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Moves a training to another time on the same day. The date, seconds and milliseconds come
     * from training.getCreateTime(), and Calendar.getInstance() interprets them in the device's
     * default time zone. For example, 10:15:30 with h=18 and m=5 gives 18:05:30 on the same date.
     * The row updated is the one matched by id, not by the training object.
     */
    public void updateTrainingTime(Training training, Long id, int h, int m) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(training.getCreateTime()));
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            ContentValues cv = new ContentValues();
            cv.put("CREATE_TIME", calendar.getTime().getTime());
            db.update("trainings", cv, "ID=" + id, null);
            final Training updatedTraining = dbHelper.READ.getTrainingById(db, id);
            notifyUpdate(updatedTraining);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Same hour-and-minute change as for a training, applied to a sport food value's CREATE_DATE;
     * the re-read row is sent to update listeners.
     */
    public void updateSportFoodValueTime(SportFoodValue sportFoodValue, Long id, int h, int m) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sportFoodValue.getCreateDate());
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            ContentValues cv = new ContentValues();
            cv.put("CREATE_DATE", calendar.getTimeInMillis());
            db.update("SPORTFOODVALUE", cv, "ID=" + id, null);
            final SportFoodValue updatedSportFoodValue = dbHelper.READ.getSportFoodValueById(db, id);
            notifyUpdate(updatedSportFoodValue);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Same hour-and-minute change, applied to a body parameter value's CREATE_DATE; the re-read
     * row is sent to update listeners.
     */
    public void updateBodyParamValueTime(BodyParamValue bodyParamValue, Long id, int h, int m) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(bodyParamValue.getCreate_date());
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            ContentValues cv = new ContentValues();
            cv.put("CREATE_DATE", calendar.getTimeInMillis());
            db.update("BODYPARAMSVALUE", cv, "ID=" + id, null);
            final BodyParamValue updatedBodyParamValue = dbHelper.READ.getBodyParamValueById(db, id);
            notifyUpdate(updatedBodyParamValue);
        } finally {
            dbHelper.closeDatabase();
        }
    }


    /**
     * Listeners are looked up by the entity's exact runtime class, so a listener registered for a
     * superclass is not called. The list is copied before iterating, so listeners that register or
     * unregister during a callback do not disturb the loop. A null entity or a class with no
     * listeners does nothing.
     */
    @Override
    public void notifyAdd(Entity entity) {
        if (entity != null) {
            final List<EntityLifecicleNotificationListener<? extends Entity>> hashLists = (List) getListeners().get(entity.getClass());
            if (hashLists != null) {
                List<EntityLifecicleNotificationListener<? extends Entity>> safeObservers = new ArrayList<>(hashLists);
                for (EntityLifecicleNotificationListener<? extends Entity> listener : safeObservers) {
                    ((EntityLifecicleNotificationListener) listener).onAdd(entity);
                }
            }
        }
    }

    /**
     * Same exact-class lookup and copied iteration as notifyAdd, calling onDelete.
     */
    @Override
    public void notifyDelete(Entity entity) {
        if (entity != null) {
            final List<EntityLifecicleNotificationListener<? extends Entity>> hashLists = (List) getListeners().get(entity.getClass());
            if (hashLists != null) {
                List<EntityLifecicleNotificationListener<? extends Entity>> safeObservers = new ArrayList<>(hashLists);
                for (EntityLifecicleNotificationListener<? extends Entity> listener : safeObservers) {
                    ((EntityLifecicleNotificationListener) listener).onDelete(entity);
                }
            }
        }
    }

    /**
     * Same exact-class lookup and copied iteration as notifyAdd, calling onUpdate.
     */
    @Override
    public void notifyUpdate(Entity entity) {
        if (entity != null) {
            final List<EntityLifecicleNotificationListener<? extends Entity>> hashLists = (List) getListeners().get(entity.getClass());
            if (hashLists != null) {
                List<EntityLifecicleNotificationListener<? extends Entity>> safeObservers = new ArrayList<>(hashLists);
                for (EntityLifecicleNotificationListener<? extends Entity> listener : safeObservers) {
                    ((EntityLifecicleNotificationListener) listener).onUpdate(entity);
                }
            }
        }
    }
}
