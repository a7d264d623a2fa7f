/*
 * Keeps a process-wide count of cart units and writes new cart entries to the database. update()
 * reloads the count from the pending order items. put() raises the counter at once on the calling
 * thread, then inserts an OrderItem stamped with the current time from a background AsyncTask, so
 * the counter can run ahead of the stored rows until the write finishes. menuHandler maps the shop
 * menu entries to tabs of CartActivity.
 */
package ru.sollenix.gymapplib.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.cart.CartActivity;

/**
 * Singleton
 */
public class CartManager {
    public interface CallbackExplicit {
        void onItemPut(ShopItem shopItem, int amount, String flavor);
    }

    public interface Callback {
        void onItemPut(ShopItem shopItem);
    }

    private static CartManager INSTANCE;

    private CartManager() {

    }

    public static CartManager getInstance() {
        // The instance is created lazily. The second check inside the lock stops two threads that
        // both saw null from each creating an instance.
        if (INSTANCE == null) { // double check
            synchronized (CartManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new CartManager();
            }
        }
        return INSTANCE;
    }

    /**
     * Stays 0 until update() or put() is called.
     */
    private int cartCounter;

    public void update() {
        // Reads the database on the calling thread.
        cartCounter = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getPendingOrderItemsCount();
    }

    public void put(final ShopItem shopItem) {
        // Counts one unit, matching the amount of 1 stored below.
        cartCounter++;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                OrderItem orderItem = new OrderItem();
                orderItem.setItemId(shopItem.getId());
                orderItem.setBirthday(new Date().getTime());
                orderItem.setAmount(1);
                // An item with no flavors stores an empty flavor; otherwise the first listed
                // flavor is chosen.
                String flavor = "";
                List<String> flavors = shopItem.getFlavors();
                if (flavors != null && !flavors.isEmpty())
                    flavor = flavors.get(0);
                orderItem.setChosenFlavor(flavor);
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertOrUpdateOrderItem(orderItem, true);
                return null;
            }
        }.execute();
    }
    public void put(final ShopItem item, final int amount, final String flavor) {
        // Raised by the whole amount; for example, a counter of 2 plus an amount of 3 gives 5.
        cartCounter+=amount;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                OrderItem orderItem = new OrderItem();
                orderItem.setItemId(item.getId());
                orderItem.setBirthday(new Date().getTime());
                orderItem.setAmount(amount);
                orderItem.setChosenFlavor(flavor);
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertOrUpdateOrderItem(orderItem, true);
                return null;
            }
        }.execute();
    }


    public int getCartCounter() {
        return cartCounter;
    }

    /**
     * Positions 1, 2 and 3 open the orders, delivery and about tabs; the cart tab is position 0.
     * Any other id does nothing.
     */
    public static void menuHandler(Activity activity, int itemId) {
        if (itemId == R.id.menu_shop_my_orders) {
            Intent i = new Intent(activity, CartActivity.class);
            i.putExtra(CartActivity.POSITION, 1);
            activity.startActivity(i);
        } else if (itemId == R.id.menu_shop_delivery) {
            Intent i = new Intent(activity, CartActivity.class);
            i.putExtra(CartActivity.POSITION, 2);
            activity.startActivity(i);
        } else if (itemId == R.id.menu_shop_about) {
            Intent i = new Intent(activity, CartActivity.class);
            i.putExtra(CartActivity.POSITION, 3);
            activity.startActivity(i);
        }
    }

}
