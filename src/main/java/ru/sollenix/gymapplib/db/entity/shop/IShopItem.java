/*
 * Id and name accessors shared by ShopBrand and ShopItem.
 */
package ru.sollenix.gymapplib.db.entity.shop;

public interface IShopItem {

    long getId();

    String getName();

    void setId(long id);

    void setName(String name);

}
