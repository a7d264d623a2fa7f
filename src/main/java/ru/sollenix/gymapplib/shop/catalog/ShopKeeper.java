/*
 * Holds process-wide default catalogs, brands and items in static fields: the setters store them
 * and the getters hand out copies. Only items are filtered and sorted on the way in. Each getter
 * returns null until its setter has run.
 */
package ru.sollenix.gymapplib.shop.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.utils.Log;

public class ShopKeeper {

    private static List<ShopCatalog> sDefaultShopCatalogs;
    private static List<ShopBrand> sDefaultShopBrands;
    private static List<ShopItem> sDefaultShopItems;

    /**
     * The list is kept as given and must be an ArrayList, since the getter casts it to one in
     * order to clone it.
     */
    public static void setDefaultShopCatalogs(final List<ShopCatalog> defaultShopCatalogs) {
        sDefaultShopCatalogs = defaultShopCatalogs;
    }

    public static void setDefaultShopBrands(final List<ShopBrand> defaultShopBrands) {
        sDefaultShopBrands = defaultShopBrands;
    }

    public static void setDefaultShopItems(final List<ShopItem> defaultShopItems) {
        // The old list is replaced before the loop, so a null argument throws NullPointerException
        // and leaves an empty list behind.
        sDefaultShopItems = new ArrayList<>();
        for (ShopItem item : defaultShopItems){
            if(!item.isVisible()){
                Log.e(ShopKeeper.class.getSimpleName(), "skip invisible "+item.getName());
                continue;
            }
            sDefaultShopItems.add(item);
        }
        Collections.sort(sDefaultShopItems);
    }

    public static List<ShopCatalog> getDefaultShopCatalogs() {
        return sDefaultShopCatalogs == null ? null : (List<ShopCatalog>) ((ArrayList)sDefaultShopCatalogs).clone();
    }

    public static List<ShopBrand> getDefaultShopBrands() {
        return sDefaultShopBrands == null ? null : (List<ShopBrand>) ((ArrayList)sDefaultShopBrands).clone();
    }

    public static List<ShopItem> getDefaultShopItems() {
        // The clone is shallow: reordering the copy leaves the stored list alone, but the items
        // themselves are shared.
        return sDefaultShopItems == null ? null : (List<ShopItem>) ((ArrayList)sDefaultShopItems).clone();
    }


}
