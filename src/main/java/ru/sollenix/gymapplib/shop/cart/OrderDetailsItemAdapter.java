/*
 * The item list of OrderDetailsActivity: per row the item's name, then its flavor, amount, price
 * and the row's sum.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;

@Deprecated
public class OrderDetailsItemAdapter extends RecyclerView.Adapter<OrderDetailsItemAdapter.ViewHolder> {

    private List<OrderItem> mOrderItems;
    private Context mContext;

    public OrderDetailsItemAdapter(List<OrderItem> orders, Context context) {
        mOrderItems = orders;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        OrderItem item = mOrderItems.get(position);
        h.tvName.setText(item.getShopItem().getName());
        String flavor = TextUtils.isEmpty(item.getChosenFlavor()) ? "" : item.getChosenFlavor() + ", ";
        String rub = mContext.getString(R.string.rub);
        h.tvInfo.setText(flavor + item.getAmount() + " x " + item.getShopItem().getPrice() + " " + rub
                + " = " + item.getSum() + " " + rub);
    }

    @Override
    public int getItemCount() {
        return mOrderItems.size();
    }

    @Deprecated
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(android.R.id.text1);
            tvInfo = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
