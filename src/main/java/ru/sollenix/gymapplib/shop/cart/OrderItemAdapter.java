/*
 * The cart's rows: each item's name and price, spinners for its flavor and amount, and a remove
 * button. Choices and removals are reported by position through the Callback, which stores them.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;

@Deprecated
public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {

    private static final int MAX_AMOUNT = 10;

    private List<OrderItem> mOrderItems;
    private Callback mCallback;
    private Context mContext;

    public OrderItemAdapter(List<OrderItem> orders, Callback callback, Context context) {
        mOrderItems = orders;
        mCallback = callback;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder h, int position) {
        OrderItem order = mOrderItems.get(position);
        ShopItem shopItem = order.getShopItem();
        h.tvName.setText(shopItem.getName());
        h.tvPrice.setText(shopItem.getPrice() + " " + mContext.getString(R.string.rub));
        h.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemRemove(h.getAdapterPosition());
            }
        });
        initSpinnerFlavor(h, order);
        initSpinnerAmount(h, order);
    }

    private void initSpinnerFlavor(final ViewHolder h, final OrderItem order) {
        final List<String> flavors = order.getShopItem().getFlavors();
        if (flavors == null || flavors.isEmpty()) {
            h.spinnerFlavor.setVisibility(View.INVISIBLE);
            return;
        }
        h.spinnerFlavor.setVisibility(View.VISIBLE);
        h.spinnerFlavor.setOnItemSelectedListener(null);
        h.spinnerFlavor.setAdapter(spinnerAdapter(flavors));
        h.spinnerFlavor.setSelection(Math.max(0, flavors.indexOf(order.getChosenFlavor())), false);
        h.spinnerFlavor.setOnItemSelectedListener(new Selection() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!flavors.get(position).equals(order.getChosenFlavor())) {
                    mCallback.onFlavorChanged(h.getAdapterPosition(), flavors.get(position));
                }
            }
        });
    }

    private void initSpinnerAmount(final ViewHolder h, final OrderItem order) {
        List<Integer> amounts = new ArrayList<>();
        for (int i = 1; i <= Math.max(MAX_AMOUNT, order.getAmount()); i++) {
            amounts.add(i);
        }
        h.spinnerAmount.setOnItemSelectedListener(null);
        h.spinnerAmount.setAdapter(spinnerAdapter(amounts));
        h.spinnerAmount.setSelection(order.getAmount() - 1, false);
        h.spinnerAmount.setOnItemSelectedListener(new Selection() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position + 1 != order.getAmount()) {
                    mCallback.onAmountChanged(h.getAdapterPosition(), position + 1);
                }
            }
        });
    }

    private <T> ArrayAdapter<T> spinnerAdapter(List<T> values) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public int getItemCount() {
        return mOrderItems.size();
    }

    private abstract static class Selection implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Deprecated
    public interface Callback {
        void onAmountChanged(int goodsId, int amount);

        void onFlavorChanged(int goodsId, String flavor);

        void onItemRemove(int goodsId);
    }

    @Deprecated
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvPrice;
        private Spinner spinnerFlavor, spinnerAmount;
        private View btnRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            spinnerFlavor = (Spinner) itemView.findViewById(R.id.spinner_flavor);
            spinnerAmount = (Spinner) itemView.findViewById(R.id.spinner_amount);
            btnRemove = itemView.findViewById(R.id.btn_remove);
        }
    }
}
