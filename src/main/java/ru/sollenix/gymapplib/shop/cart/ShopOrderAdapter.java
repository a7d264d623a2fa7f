package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;

public class ShopOrderAdapter  extends RecyclerView.Adapter<ShopOrderAdapter.ViewHolder> {
    public static final String TAG = "ShopOrderAdapter";
    /**
     * Formats the order timestamp as two-digit day, two-digit month and four-digit year, separated
     * by dots. It is only used while binding, on the UI thread.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private List<ShopOrder> mShopOrders;
    private Callback mCallback;
    private Context mContext;

    public ShopOrderAdapter(List<ShopOrder> orders, Callback callback, Context context) {
        mShopOrders = orders;
        mCallback = callback;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewItem = inflater.inflate(R.layout.shop_order_item, parent, false);
        ViewHolder h = new ViewHolder(viewItem);
        return h;
    }

    @Override
    public void onBindViewHolder(final ViewHolder h, int position) {
        final ShopOrder order = mShopOrders.get(position);
        final View v = h.mView;
        // Holders are recycled, so both listeners are set again on every bind. The captured order
        // is the one for this bind, so a reused row never opens or deletes the previous order.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openDetails(order.getId());
            }
        });
        h.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // This highlight is undone by the dismiss listener below. Dismiss runs whether the
                // user picks either button or cancels the dialog.
                v.setBackgroundColor(mContext.getResources().getColor(R.color.primary_orange));
                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ab.setMessage("Удалить заказ №"+order.getId()+"?");
                ab.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The holder's adapter position is read at click time instead of using the
                        // bind-time position. Earlier removals can shift this row without
                        // rebinding it, and this keeps the callback pointed at the row's current
                        // place.
                        mCallback.onItemRemove(h.getAdapterPosition());
                    }
                });
                ab.setNegativeButton("Нет", null);
                ab.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.gray_1));
                    }
                });
                ab.show();
                return true;
            }
        });

        long orderId = order.getId();
        // getBirthday is treated as epoch milliseconds. For order 42 the title becomes the
        // formatted date followed by " ЗАКАЗ №42".
        long birthday = order.getBirthday();
        String date = mSimpleDateFormat.format(new Date(birthday));
        String title = date + " ЗАКАЗ №" + orderId;
        h.tvName.setText(title);
        List<OrderItem> orderItems = order.getOrderItems();
        // Setting an empty string for a null or empty item list clears text left over from a
        // recycled row.
        if (orderItems != null && !orderItems.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Each item adds a line with a trailing newline. For example, two items give "A x 2\nB
            // x 1\n".
            for (int i=0; i<orderItems.size(); i++) {
                OrderItem orderItem = orderItems.get(i);
                sb.append(orderItem.getShopItem().getName());
                sb.append(" x ");
                sb.append(orderItem.getAmount());
                sb.append("\n");
            }
            String result = sb.toString();
            h.tvBody.setText(result);
        } else {
            h.tvBody.setText("");
        }
        // The sum is joined with the R.string.rub text by a single space.
        String sum = order.getSum() + " " + mContext.getString(R.string.rub);
        h.tvSum.setText(sum);
        String status = order.getShortStatusString();
        h.tvStatus.setText(status);
    }

    @Override
    public int getItemCount() {
        return mShopOrders.size();
    }

    public interface Callback {
        public void onItemRemove(int position);
        public void openDetails(long shopOrderId);
    }

    /**
     * Looks up the four text views once per inflated row, so binding does no further findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView tvName, tvBody, tvStatus, tvSum;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tv_order_name);
            tvBody = (TextView) itemView.findViewById(R.id.tv_order_items);
            tvSum = (TextView) itemView.findViewById(R.id.tv_order_sum);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
        }
    }
}
