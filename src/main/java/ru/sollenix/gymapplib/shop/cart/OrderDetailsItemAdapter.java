/*
 * Adapter type that OrderDetailsActivity attaches to its order list. The constructor keeps neither
 * the items nor the context, and getItemCount reports zero. The RecyclerView therefore never asks
 * it to create or bind a row, so the null from onCreateViewHolder is never reached.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.shop.OrderItem;

@Deprecated
public class OrderDetailsItemAdapter extends RecyclerView.Adapter<OrderDetailsItemAdapter.ViewHolder> {

    public OrderDetailsItemAdapter(List<OrderItem> orders, Context context) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Deprecated
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
