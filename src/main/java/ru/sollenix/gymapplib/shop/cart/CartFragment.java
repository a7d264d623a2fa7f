/*
 * Shows the pending order items from the database as a list with a running total, and writes each
 * edit made in the list back to the database. onResume reloads the items and rebuilds the UI each
 * time the fragment comes to the front. The adapter reports removals and amount and flavor changes
 * by position through OrderItemAdapter.Callback. Each handler updates the in-memory item and the
 * database, then refreshes the total where it can change. The checkout button opens
 * CheckoutActivity.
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
import android.widget.Button;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.utils.Log;

public class CartFragment extends Fragment implements OrderItemAdapter.Callback {

    public static final String TAG = "CartFragment";

    private OrderItemAdapter mAdapter;
    /**
     * Replaced on every resume by the list read from the database. Adapter positions index into
     * this list.
     */
    private List<OrderItem> mOrderItems = new LinkedList<>();
    private RecyclerView mRecyclerView;
    private ViewGroup mEmptyPlaceHolder;
    private DividerItem mDivider;
    private Button btnCheckout;
    private TextView tvSum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cart_cart, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows items added elsewhere, such as by CartManager.put or
        // after checkout. getView is set here because onCreateView returned the inflated view.
        mOrderItems = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getPendingOrderItems();
        initUi(getView());
    }

    private void initUi(View v) {
        btnCheckout = (Button) v.findViewById(R.id.btn_checkout);
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CheckoutActivity.class));
            }
        });
        tvSum = (TextView) v.findViewById(R.id.tv_sum);

        // The total is computed from mOrderItems before the list or placeholder is chosen.
        updateSum();
        mRecyclerView = (RecyclerView)v.findViewById(R.id.order_list);
        mEmptyPlaceHolder = (ViewGroup) v.findViewById(R.id.empty_cart);

        // With no items, no adapter is created; only the empty-cart placeholder is shown.
        if (mOrderItems == null || mOrderItems.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyPlaceHolder.setVisibility(View.VISIBLE);
        }  else {
            initList(v);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyPlaceHolder.setVisibility(View.GONE);
        }
    }

    private void initList(View v) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new OrderItemAdapter(mOrderItems, this, getContext());
        mRecyclerView.setAdapter(mAdapter);
        if (mDivider != null) {
            mRecyclerView.removeItemDecoration(mDivider);
        }
        mDivider = new DividerItem(getContext(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(mDivider);
    }

    private void updateSum() {
        // Adds up each item's getSum; for example, items with sums 300 and 450 show 750.
        int sum = 0;
        for (OrderItem item : mOrderItems) {
            sum+=item.getSum();
        }
        tvSum.setText(String.valueOf(sum));
    }

    @Override
    public void onItemRemove(int position) {
        Log.e(TAG, "remove item " + position);
        // The item is taken before it is removed from the list, so the database removal gets the
        // right row. The adapter is notified only after the list has changed.
        OrderItem itemToRemove = mOrderItems.get(position);
        mOrderItems.remove(position);
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeOrderItem(itemToRemove);
        mAdapter.notifyItemRemoved(position);
        updateSum();
    }

    @Override
    public void onAmountChanged(int position, int amount) {
        Log.e(TAG, "amount changed on " + position + " amount " + amount);
        OrderItem item = mOrderItems.get(position);
        // Changes the item object held in the list, so updateSum picks up the new amount right
        // away.
        item.setAmount(amount);
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateOrderItem(item);
        updateSum();
    }

    @Override
    public void onFlavorChanged(int position, String chosenFlavor) {
        Log.e(TAG, "flavor changed on " + position + " flavor " + chosenFlavor);
        OrderItem item = mOrderItems.get(position);
        item.setChosenFlavor(chosenFlavor);
        // A flavor change does not affect prices here, so the total is not recomputed.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateOrderItem(item);
    }
}
