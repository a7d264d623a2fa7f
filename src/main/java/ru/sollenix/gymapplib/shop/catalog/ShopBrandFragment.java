/*
 * Brand tab of the shop screen: it builds a brand-grouped list adapter from the data the activity
 * delivers, and supplies the search task and close listener that the activity's search view uses
 * while this tab is selected.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.support.v7.widget.SearchView;

import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;

public class ShopBrandFragment extends AbstractShopCatalogFragment {



    /**
     * Builds a new adapter from all brands and all items on each delivery, then reveals the list
     * after a delay.
     */
    @Override
    public void receiveShopData(List<ShopCatalog> catalogs,
                                List<ShopBrand> brands, List<ShopItem> shopItems) {

        mExpandableListAdapter = new ShopBrandListAdapter(getActivity(), brands, shopItems);

        mExpandableListView.setAdapter(mExpandableListAdapter);

        showListViewWithDelay();
    }

    /**
     * Builds the task from the adapter's current brand-to-items map, so it works only after
     * receiveShopData has set the adapter.
     */
    @Override
    public  SearchTask<ShopBrand> provideSearchTask() {

        Map<ShopBrand, List<ShopItem>> map = mExpandableListAdapter.getListDataChild();
        return new BrandSearchTask(map);
    }

    @Override
    public SearchView.OnCloseListener provideOnSearchCloseListener() {
        // Created once and cached, so repeated calls from the activity return the same listener.
        if(mCloseListener == null){

            mCloseListener = new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    // Resets the list to the full ShopKeeper brands and items, then collapses
                    // every group; returning false leaves the search view's default close handling
                    // in place.
                    mExpandableListAdapter.updateList(ShopKeeper.getDefaultShopBrands(),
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

    public class BrandSearchTask extends AbstractShopCatalogFragment.SearchTask<ShopBrand>
    {
        public BrandSearchTask(Map<ShopBrand, List<ShopItem>> map) {
            super(map);
        }

        /**
         * A search with no result falls back to the full, collapsed brand list through the close
         * listener.
         */
        @Override
        protected void onNullResult() {
            provideOnSearchCloseListener().onClose();
        }

        @Override
        protected void updateList(List<ShopBrand> shopBrands, Map<ShopBrand, List<ShopItem>> map) {
            mExpandableListAdapter.updateList(shopBrands, map);
            mExpandableListAdapter.notifyDataSetChanged();
        }
    }


}
