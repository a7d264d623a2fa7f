/*
 * Backs an expandable list where each head of headData is a group and its shop items are the
 * children. The constructor and the two-list updateList run the subclass's fillChilds to build
 * listDataChild, then keep that full map as allDataChild. The map overload of updateList swaps in
 * only the shown map, so searches can narrow listDataChild while getListDataChild still hands back
 * the full one. Group and child lookups go from headData positions into the shown map, and each
 * item row's button passes its item to the cart callback.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

/**
 * Expandable list of shop groups (catalogs or brands) with their items. Subclasses group the
 * items under the heads in fillChilds and draw the group rows; an item row shows the name and the
 * price and has a button that puts the item into the cart through the callback.
 */
public abstract class AbstractCatalogAdapter<T> extends BaseExpandableListAdapter {

    protected final CartManager.Callback callback;
    protected final Context context;
    /**
     * Group order comes from this list, and each entry is also the key into both maps.
     */
    protected List<T> headData;
    protected List<ShopItem> childData;
    protected Map<T, List<ShopItem>> listDataChild = new LinkedHashMap<>();
    /** The full map fillChilds made, which the searches filter; listDataChild is what is shown. */
    private Map<T, List<ShopItem>> allDataChild;

    public AbstractCatalogAdapter(CartManager.Callback callback, Context context, List<T> headData,
                                  List<ShopItem> childData) {
        this.callback = callback;
        this.context = context;
        this.headData = headData;
        this.childData = childData;
        // fillChilds runs before any subclass constructor body, so it can rely only on the fields
        // set above, not on fields of the subclass.
        fillChilds();
        allDataChild = listDataChild;
    }

    /**
     * Fills listDataChild from headData and childData.
     */
    protected abstract void fillChilds();

    public abstract List<ShopItem> getGroupItems(int groupPosition);

    public void updateList(List<T> headData, List<ShopItem> childData) {
        this.headData = headData;
        this.childData = childData;
        // A fresh map is needed because the old one is still the saved full map, and filling it
        // again would mix old groups with new ones.
        this.listDataChild = new LinkedHashMap<>();
        fillChilds();
        allDataChild = listDataChild;
    }

    public void updateList(List<T> headData, Map<T, List<ShopItem>> listDataChild) {
        this.headData = headData;
        // allDataChild is left as it was, so a filtered map shown here does not become the base of
        // the next search.
        this.listDataChild = listDataChild;
    }

    public Map<T, List<ShopItem>> getListDataChild() {
        return allDataChild;
    }

    private List<ShopItem> childrenOf(int groupPosition) {
        // A head with no entry in the shown map, for example one a search filtered out, gives
        // null, which getChildrenCount reports as zero children.
        return listDataChild == null ? null : listDataChild.get(headData.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return headData == null ? 0 : headData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ShopItem> items = childrenOf(groupPosition);
        return items == null ? 0 : items.size();
    }

    @Override
    public T getGroup(int groupPosition) {
        return headData.get(groupPosition);
    }

    @Override
    public ShopItem getChild(int groupPosition, int childPosition) {
        return childrenOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the item's own id, while group ids are only positions, and hasStableIds
        // answers false.
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A group row: the catalog's or brand's name. */
    protected View groupView(String name, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(name);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A recycled row is one this method built, so the cast holds and its three children keep
        // the order name, price, button that getChildAt(0), (1) and (2) below rely on.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // 8 dp in pixels: at density 2 that is 16 px, so the row is indented 64 px on the
            // left.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(4 * pad, pad, pad, pad);
            TextView name = new TextView(context);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView price = new TextView(context);
            price.setPadding(pad, 0, pad, 0);
            row.addView(price);
            ImageButton put = new ImageButton(context);
            put.setImageResource(android.R.drawable.ic_input_add);
            // a button in a list row would otherwise take the row's clicks
            put.setFocusable(false);
            row.addView(put);
        }
        final ShopItem item = getChild(groupPosition, childPosition);
        ((TextView) row.getChildAt(0)).setText(item.getName());
        ((TextView) row.getChildAt(1)).setText(String.valueOf(item.getPrice()));
        View put = row.getChildAt(2);
        // An unavailable item still shows the button, but the button cannot be pressed.
        put.setEnabled(item.isAvailable());
        // Set on every bind, since a recycled row last showed another item and would otherwise put
        // that one into the cart.
        put.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemPut(item);
            }
        });
        return row;
    }
}
