/*
 * Expandable list adapter with one group per brand, whose children are the items carrying that
 * brand's id; fillChilds does the grouping, and the base class supplies the shared views.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

/**
 * {@link android.widget.ExpandableListAdapter} for displaying lists of {@link ShopBrand}
 * and shop items (subitems like a product of the brand).
 */
@Deprecated
public class ShopBrandListAdapter extends AbstractCatalogAdapter<ShopBrand> {



    public ShopBrandListAdapter(Context context, List<ShopBrand> headData,
                                List<ShopItem> childData) {
        // The context is cast to CartManager.Callback, so it must be an activity that implements
        // it, such as ShopActivity.
        super((CartManager.Callback) context, context, headData, childData);
    }

    /**
     * Gives every brand an entry, possibly empty, by scanning all items for a matching brand id.
     * For brands 1 and 2 and items with brand ids 1, 1 and 3, brand 1 gets two items, brand 2 an
     * empty list, and the third item falls under no group.
     */
    @Override
    protected void fillChilds() {
        for (ShopBrand brand : headData) {
            List<ShopItem> items = new ArrayList<>();
            for (ShopItem item : childData) {
                if (item.getBrandId() == brand.getId()) {
                    items.add(item);
                }
            }
            listDataChild.put(brand, items);
        }
    }

    /**
     * Finds a group's children through the brand at that position in headData.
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
