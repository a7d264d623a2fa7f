/*
 * Adapter type carrying a Callback for per-item amount, flavor and removal changes. In the code
 * shown, the constructor stores none of its arguments, getItemCount reports zero and the spinner
 * helpers have empty bodies. So no rows are created and no Callback method is invoked from here.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.shop.OrderItem;

@Deprecated
public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {


    public OrderItemAdapter(List<OrderItem> orders, Callback callback, Context context) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
    }

    private void initSpinnerFlavor(ViewHolder h, final OrderItem order) {

    }

    private void initSpinnerAmount(ViewHolder h, final OrderItem order) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Deprecated
    public interface Callback {
        void onAmountChanged(int goodsId, int amount);

        void onFlavorChanged(int goodsId, String flavor);

        void onItemRemove(int goodsId);
    }

    @Deprecated
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
