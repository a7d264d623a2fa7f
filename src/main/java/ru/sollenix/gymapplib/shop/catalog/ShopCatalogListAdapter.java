/*
 * Expandable list adapter with one group per catalog, whose children are the items carrying that
 * catalog's id; fillChilds does the grouping, and the base class supplies the shared views.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

/**
 * {@link android.widget.ExpandableListAdapter} for displaying lists of {@link ShopCatalog}
 * and shop items (subitems like a product of the catalog).
 */
@Deprecated
public class ShopCatalogListAdapter extends AbstractCatalogAdapter<ShopCatalog> {

    
    public ShopCatalogListAdapter(Context context, List<ShopCatalog> headData,
                                  List<ShopItem> childData) {
        // The context is cast to CartManager.Callback, so it must be an activity that implements
        // it, such as ShopActivity.
        super((CartManager.Callback) context, context, headData, childData);
    }

    /**
     * Gives every catalog an entry, possibly empty, by scanning all items for a matching catalog
     * id. For catalogs 1 and 2 and items with catalog ids 2, 2 and 5, catalog 2 gets two items,
     * catalog 1 an empty list, and the last item falls under no group.
     */
    @Override
    protected void fillChilds() {
        for (ShopCatalog catalog : headData) {
            List<ShopItem> items = new ArrayList<>();
            for (ShopItem item : childData) {
                if (item.getCatalogId() == catalog.getId()) {
                    items.add(item);
                }
            }
            listDataChild.put(catalog, items);
        }
    }

    /**
     * Finds a group's children through the catalog at that position in headData.
     */
    @Override
    public List<ShopItem> getGroupItems(int groupPosition) {
        return listDataChild.get(headData.get(groupPosition));
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return groupView(getGroup(groupPosition).getName(), convertView, parent);
    }
}
