/*
 * Holds one shop order: an id, a long birthday value, an integer status (INIT, SEND or ERROR) and
 * a list of OrderItem entries, plus string constants for a table and its columns. getSum totals
 * the items. The two status-string methods turn the status into a Russian message. compareTo sorts
 * orders by birthday, largest first.
 */
package ru.sollenix.gymapplib.db.entity.shop;

import android.support.annotation.NonNull;

import java.util.List;

public class ShopOrder implements Comparable<ShopOrder> {

    public static final String TABLE_NAME = "SHOP_ORDER";

    public static final String ID = "ID";

    public static final String CREATION_DATE = "CREATION_DATE";

    public static final String STATUS = "SHOP_ORDER_ID";

    /**
     * These are status codes. In both status-string methods, any value other than SEND or ERROR,
     * INIT included, falls through to the default text.
     */
    public static final int INIT = 0;

    public static final int SEND = 1;

    public static final int ERROR = 2;

    private long id;
    private long birthday;
    private int status;

    private List<OrderItem> mOrderItems;

    public ShopOrder() {
    }

    public ShopOrder(long birthday, int status, List<OrderItem> order_items) {
        this.birthday = birthday;
        this.status = status;
        this.mOrderItems = order_items;
    }

    public ShopOrder(long id, long birthday, int status) {
        this.id = id;
        this.birthday = birthday;
        this.status = status;
    }

    public ShopOrder(long id, long birthday, int status, List<OrderItem> order_items) {
        this.id = id;
        this.birthday = birthday;
        this.status = status;
        this.mOrderItems = order_items;
    }

    /**
     * Adds OrderItem.getSum over every item, and a null or empty list gives 0. The total is an
     * int, so a sum beyond Integer.MAX_VALUE wraps around.
     */
    public int getSum() {
        int sum = 0;
        if (mOrderItems == null || mOrderItems.isEmpty()) {
            return 0;
        }
        for (OrderItem oi : mOrderItems) {
            sum += oi.getSum();
        }
        return sum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<OrderItem> getOrderItems() {
        return mOrderItems;
    }

    public void setOrderItems(List<OrderItem> order_items) {
        this.mOrderItems = order_items;
    }

    /**
     * SEND and ERROR each get their own text. Every other status, INIT included, keeps the
     * in-processing default.
     */
    public String getStatusString() {
        String st = "Заказ в обработке";
        switch (status) {
            case SEND:
                st = "Заказ направлен в магазин";
                break;
            case ERROR:
                st = "Ошибка. Ваш заказ не отправлен";
                break;
        }
        return st;
    }

    /**
     * ERROR and any unlisted status both give the not-sent text, so only SEND changes the result.
     */
    public String getShortStatusString() {
        String st = "Заказ не отправлен";
        switch (status) {
            case SEND:
                st = "Заказ направлен в магазин";
                break;
            case ERROR:
                st = "Заказ не отправлен";
                break;
        }
        return st;
    }

    /**
     * The larger birthday sorts first. For 200 against 100, diff is 100, so the result is -1 and
     * the 200 order comes earlier. The sign of the long diff is mapped to -1, 0 or 1 instead of
     * being cast to int.
     */
    @Override
    public int compareTo(@NonNull ShopOrder another) {
        long diff = birthday - another.birthday;
        return diff > 0 ? -1 : diff < 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ShopOrder{" +
                "id=" + id +
                ", birthday=" + birthday +
                ", status=" + status +
                '}';
    }
}
