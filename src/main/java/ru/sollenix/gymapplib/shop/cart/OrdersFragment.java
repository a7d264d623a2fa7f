/*
 * Lists the stored shop orders and lets the user delete or open each one. Every time the fragment
 * resumes it reads all orders from the database, sorts them by ShopOrder's natural ordering, and
 * builds a new ShopOrderAdapter over that list. The adapter calls back into this fragment through
 * ShopOrderAdapter.Callback. A removal updates the shared list, then the database, then the
 * adapter. A detail request starts OrderDetailsActivity with the order id. The list object is the
 * one the adapter holds, so removals here are what the adapter sees.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.utils.Log;

public class OrdersFragment extends Fragment implements ShopOrderAdapter.Callback {
    public static final String TAG = "OrdersFragment";
    private RecyclerView mRecyclerView;
    private ShopOrderAdapter mAdapter;
    private List<ShopOrder> mShopOrders;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart_orders, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The read runs on every resume rather than once, so returning to the fragment always
        // replaces the list and adapter with fresh data. When the read yields null, no UI setup
        // happens.
        mShopOrders = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopOrders();
        if (mShopOrders != null) {
            // The sort is in place, so it reorders the very list the adapter will display, and it
            // relies on ShopOrder being Comparable.
            Collections.sort(mShopOrders);
            initUi(getView());
        }
    }

    private void initUi(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.order_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ShopOrderAdapter(mShopOrders, this, getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemRemove(int position) {
        Log.e(TAG, "remove shop order " + position);
        // The item is fetched before remove(int), because removing shifts every later element down
        // one index.
        ShopOrder itemToRemove = mShopOrders.get(position);
        // The list must shrink before notifyItemRemoved so getItemCount already matches. For
        // example, removing position 1 of 3 leaves 2 orders and animates only that row away.
        mShopOrders.remove(position);
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeShopOrder(itemToRemove);
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void openDetails(long shopOrderId) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("shop_order_id", shopOrderId);
        getActivity().startActivity(intent);
    }
}
