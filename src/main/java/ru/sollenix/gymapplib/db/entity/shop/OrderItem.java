/*
 * One line of a shop order: an item id, optionally the loaded ShopItem, a chosen flavor, an
 * amount, a birthday value and the id of the owning order. It also holds string constants for its
 * table and columns. getSum needs the ShopItem, so the total is only nonzero after the
 * six-argument constructor or setShopItem supplies it. Equality and hashing cover all six fields
 * and use ShopItem's own field-by-field equality for the attached item.
 */
package ru.sollenix.gymapplib.db.entity.shop;

public class OrderItem {

    public static final String TABLE_NAME = "ORDER_ITEM";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String SHOP_ORDER_ID = "SHOP_ORDER_ID";
    public static final String CHOSEN_FLAVOR = "FLAVOR";
    public static final String AMOUNT = "AMOUNT";
    public static final String CREATION_DATE = "CREATION_DATE";

    private long itemId;
    private ShopItem mShopItem;
    private String chosenFlavor;
    private int amount;
    private long birthday;
    /**
     * -1 only survives from the no-argument constructor, since both other constructors overwrite
     * it with their shopOrderId argument.
     */
    private long shopOrderId = -1;

    public OrderItem() {
    }

    public OrderItem(long itemId, String chosenFlavor, int amount, long birthday, long shopOrderId) {
        this.itemId = itemId;
        this.chosenFlavor = chosenFlavor;
        this.amount = amount;
        this.birthday = birthday;
        this.shopOrderId = shopOrderId;
    }

    /**
     * Unlike the five-argument form this one attaches the ShopItem, which getSum and equals both
     * read.
     */
    public OrderItem(long itemId, ShopItem shopItem, String chosenFlavor, int amount, long birthday, long shopOrderId) {
        this.itemId = itemId;
        this.mShopItem = shopItem;
        this.chosenFlavor = chosenFlavor;
        this.amount = amount;
        this.birthday = birthday;
        this.shopOrderId = shopOrderId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public ShopItem getShopItem() {
        return mShopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.mShopItem = shopItem;
    }

    public String getChosenFlavor() {
        return chosenFlavor;
    }

    public void setChosenFlavor(String chosenFlavor) {
        this.chosenFlavor = chosenFlavor;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Adds to the current amount in int arithmetic; a negative increment lowers it, and nothing
     * here keeps the result at or above zero.
     */
    public void incrementAmount(int increment) {
        this.amount += increment;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public long getShopOrderId() {
        return shopOrderId;
    }

    public void setShopOrderId(long shopOrderId) {
        this.shopOrderId = shopOrderId;
    }

    /**
     * With no ShopItem attached the sum is 0; otherwise amount times price as an int, e.g. amount
     * 3 at price 250 gives 750.
     */
    public int getSum() {
        return mShopItem == null ? 0 : this.amount * mShopItem.getPrice();
    }

    /**
     * Because the attached ShopItem takes part, the same order line with and without its item
     * loaded compares unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderItem orderItem = (OrderItem) o;

        if (itemId != orderItem.itemId) return false;
        if (amount != orderItem.amount) return false;
        if (birthday != orderItem.birthday) return false;
        if (shopOrderId != orderItem.shopOrderId) return false;
        if (mShopItem != null ? !mShopItem.equals(orderItem.mShopItem) : orderItem.mShopItem != null)
            return false;
        return chosenFlavor != null ? chosenFlavor.equals(orderItem.chosenFlavor) : orderItem.chosenFlavor == null;

    }

    @Override
    public int hashCode() {
        // Usual 31-multiplier hash over the fields equals compares; each long is folded to an int
        // by xoring its upper and lower 32 bits.
        int result = (int) (itemId ^ (itemId >>> 32));
        result = 31 * result + (mShopItem != null ? mShopItem.hashCode() : 0);
        result = 31 * result + (chosenFlavor != null ? chosenFlavor.hashCode() : 0);
        result = 31 * result + amount;
        result = 31 * result + (int) (birthday ^ (birthday >>> 32));
        result = 31 * result + (int) (shopOrderId ^ (shopOrderId >>> 32));
        return result;
    }

    /**
     * The attached ShopItem is left out of this text; only its itemId appears.
     */
    @Override
    public String toString() {
        return "OrderItem{" +
                "itemId=" + itemId +
                ", chosenFlavor='" + chosenFlavor + '\'' +
                ", amount=" + amount +
                ", birthday=" + birthday +
                ", shopOrderId=" + shopOrderId +
                '}';
    }
}
