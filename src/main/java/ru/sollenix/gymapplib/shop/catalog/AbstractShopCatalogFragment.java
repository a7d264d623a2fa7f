/*
 * Base fragment for shop catalog screens. It shows ShopItems grouped under IShopItem headers in an
 * ExpandableListView, and subclasses supply the adapter, the SearchTask and the close listener.
 * When a query is submitted in the host ShopActivity's SearchView, search() starts a fresh
 * SearchTask. The task filters its map on a worker thread, then hands the headers and the filtered
 * map to the subclass's updateList. It calls onNullResult instead when it has no map or was
 * cancelled. The list starts hidden, and showListViewWithDelay swaps the progress bar for it.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.IShopItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;

public abstract class AbstractShopCatalogFragment extends Fragment
        implements ShopActivity.ShopObserver, SearchView.OnQueryTextListener {
    public static final String TAG = "AbstractShopCatalogFragment";
    protected ExpandableListView mExpandableListView;
    protected ProgressBar mProgressBar;
    protected AbstractCatalogAdapter mExpandableListAdapter;
    protected SearchView.OnCloseListener mCloseListener;
    private SearchView mSearchView;
    /**
     * Starts empty, so submitting an empty query before any search does nothing.
     */
    private String mSearchLastTerm = "";
    /**
     * Keeps the latest task so a newer search can cancel it.
     */
    private SearchTask mSearchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop_catalogs, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mExpandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        mExpandableListView.setVisibility(View.GONE);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The details screen gets the tapped child's index within its group, plus the ids
                // of every item in that group in adapter order.
                Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
                intent.putExtra("shop_item", childPosition);
                List<ShopItem> groupItems = mExpandableListAdapter.getGroupItems(groupPosition);
                long[] groupIds = new long[groupItems.size()];
                for (int i=0; i<groupItems.size(); i++) {
                    groupIds[i] = groupItems.get(i).getId();
                }
                intent.putExtra("group_items", groupIds);
                getActivity().startActivity(intent);
                return true;
            }
        });
        // The cast requires the host activity to be a ShopActivity and throws ClassCastException
        // otherwise.
        mSearchView = ((ShopActivity)getActivity()).getSearchView();
        return v;
    }

    @Override
    public void onStart() {
        // After the base onStart, the fragment registers itself as an observer with the host
        // ShopActivity on every start.
        super.onStart();
        ((ShopActivity)getActivity()).register(this);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        search();
        mSearchView.clearFocus();
        // Returning false leaves SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never filters; only a submit runs search().
        return false;
    }

    public void search() {
        // Trimming makes " whey " and "whey" the same term, so resubmitting an unchanged term
        // skips starting a new task.
        String term = mSearchView.getQuery().toString().trim();
        if (!term.equals(mSearchLastTerm)) {
                mSearchLastTerm = term;
                if (mSearchTask != null && !mSearchTask.isCancelled()) {
                    // cancel(false) does not interrupt doInBackground. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so a stale result never reaches
                    // updateList.
                    mSearchTask.cancel(false);
                }
                // An AsyncTask can execute only once, so each search needs a new instance.
                // question is set before execute because doInBackground reads it.
                mSearchTask = provideSearchTask();
                mSearchTask.question = mSearchLastTerm;
                mSearchTask.execute();
                //if query text is empty - close keyboard
                if (mSearchLastTerm.equals("")) {
                    mSearchView.clearFocus();
                }
        }
    }

    public abstract SearchView.OnCloseListener provideOnSearchCloseListener();

    public abstract SearchTask<?> provideSearchTask();

    public static abstract class SearchTask<T extends IShopItem> extends AsyncTask<Object, Void, Map<T, List<ShopItem>>> {
        protected Map<T, List<ShopItem>> resultMap;
        protected String question = "";
        protected Map<T, List<ShopItem>> map;
        public SearchTask (Map<T, List<ShopItem>> map) {
            this.map = map;
        }

        @Override
        protected Map<T, List<ShopItem>> doInBackground(Object... params) {
            // A null source map becomes a null result, which onPostExecute routes to onNullResult.
            if (map == null) {
                return null;
            } else if (TextUtils.isEmpty(question)) {
                // An empty query returns the unfiltered map itself.
                return map;
            } else {
                // LinkedHashMap keeps the headers in the source map's iteration order.
                resultMap = new LinkedHashMap<>();
                for (Map.Entry<T, List<ShopItem>> entry : map.entrySet()) {
                    //filtering list
                    List<ShopItem> value = entry.getValue();
                    List<ShopItem> filteredItems = new ArrayList<>();
                    // This stays true unless at least one item in the group matched. It decides
                    // whether the header name alone has to match.
                    boolean shouldFilter = true;
                    for (ShopItem shopItem : value) {
                        // The searched text is the name, description, flavors and price, each
                        // followed by a space. A query can therefore span fields: an item named
                        // "Whey" priced 1500 yields "Whey 1500 ", which matches "whey 15" ignoring
                        // case.
                        StringBuilder sb = new StringBuilder();
                        if (!TextUtils.isEmpty(shopItem.getName())) {
                            sb.append(shopItem.getName());
                            sb.append(" ");
                        }
                        if (!TextUtils.isEmpty(shopItem.getDescription())) {
                            sb.append(shopItem.getDescription());
                            sb.append(" ");
                        }
                        if (!TextUtils.isEmpty(shopItem.getStringFlavors())) {
                            sb.append(shopItem.getStringFlavors());
                            sb.append(" ");
                        }
                        sb.append(String.valueOf(shopItem.getPrice()));
                        sb.append(" ");
                        if (StringUtils.containsIgnoreCase(sb.toString(), question)) {
                            shouldFilter = false;
                            filteredItems.add(shopItem);
                        }
                    }
                    //checking for right key
                    if (!shouldFilter || StringUtils.containsIgnoreCase(entry.getKey().getName(), question)) {
                        // A group with matching items keeps only those items. A group whose header
                        // name alone matches keeps all its items. A group where neither matches is
                        // dropped. For example, with query "bar", a header "Bars" whose items
                        // contain no "bar" is shown in full.
                        if (!filteredItems.isEmpty()) {
                            resultMap.put(entry.getKey(), filteredItems);
                        } else {
                            resultMap.put(entry.getKey(), value);
                        }
                    }
                }
                return resultMap;
            }
        }

        @Override
        protected void onPostExecute(Map<T, List<ShopItem>> listMap) {
            if (listMap == null) {
                onNullResult();
                return;
            }
            // Headers follow the map's key order, so they match the order in which groups were
            // filtered.
            List<T> headers = new ArrayList<>();
            for (T header : listMap.keySet()) {
                headers.add(header);
            }
            updateList(headers, listMap);
        }

        @Override
        protected void onCancelled(Map<T, List<ShopItem>> tListMap) {
            super.onCancelled(tListMap);
            // A cancelled task reports through onNullResult on the UI thread, not through
            // updateList.
            onNullResult();
        }

        protected abstract void onNullResult();

        protected abstract void updateList(List<T> headers, Map<T, List<ShopItem>> listMap);
    }

    protected void showListViewWithDelay() {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200 ms the progress bar is hidden and the list is revealed in a single
                // step.
                mProgressBar.setVisibility(View.GONE);
                mExpandableListView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }
}
