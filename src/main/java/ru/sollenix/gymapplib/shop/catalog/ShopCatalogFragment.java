/*
 * Catalog tab of the shop screen: it builds a catalog-grouped list adapter from the data the
 * activity delivers, and supplies the search task and close listener that the activity's search
 * view uses while this tab is selected.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.support.v7.widget.SearchView;

import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;

public class ShopCatalogFragment extends AbstractShopCatalogFragment {


    public ShopCatalogFragment() {
    }

    /**
     * Builds a new adapter from all catalogs and all items on each delivery, then reveals the list
     * after a delay.
     */
    @Override
    public void receiveShopData(List<ShopCatalog> catalogs,
                                List<ShopBrand> brands, List<ShopItem> shopItems) {

        mExpandableListAdapter = new ShopCatalogListAdapter(getActivity(), catalogs, shopItems);

        mExpandableListView.setAdapter(mExpandableListAdapter);

        showListViewWithDelay();
    }

    @Override
    public SearchView.OnCloseListener provideOnSearchCloseListener() {

        // Created once and cached, so the activity gets the same listener each time it rebinds
        // search to this tab.
        if(mCloseListener == null){
            mCloseListener = new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    // Resets the list to the full ShopKeeper catalogs and items, then collapses
                    // every group; returning false leaves the search view's default close handling
                    // in place.
                    mExpandableListAdapter.updateList(ShopKeeper.getDefaultShopCatalogs(),
                            ShopKeeper.getDefaultShopItems());
                    mExpandableListAdapter.notifyDataSetChanged();

                    for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
                        mExpandableListView.collapseGroup(i);
                    }
                    return false;
                }
            };
        }
        return mCloseListener;
    }

    /**
     * Builds the task from the adapter's current catalog-to-items map, so it works only after
     * receiveShopData has set the adapter.
     */
    @Override
    public SearchTask<?> provideSearchTask() {
        Map<ShopCatalog, List<ShopItem>> map = mExpandableListAdapter.getListDataChild();
        return new CatalogSearchTask(map);
    }

    public class CatalogSearchTask extends AbstractShopCatalogFragment.SearchTask<ShopCatalog>{

        public CatalogSearchTask(Map<ShopCatalog, List<ShopItem>> map) {
            super(map);
        }

        /**
         * A search with no result falls back to the full, collapsed catalog list through the close
         * listener.
         */
        @Override
        protected void onNullResult(){
            provideOnSearchCloseListener().onClose();
        }

        @Override
        protected void updateList(List<ShopCatalog> shopCatalogs, Map<ShopCatalog, List<ShopItem>> map) {
            mExpandableListAdapter.updateList(shopCatalogs, map);
            mExpandableListAdapter.notifyDataSetChanged();
        }
    }

}
