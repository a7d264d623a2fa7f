/*
 * Shows one stored shop order: its date, status text, item list, and either a checkout button or a
 * call-the-manager note. Each time the screen resumes, it reloads the order from the database
 * using the id passed in the intent. This screen starts CheckoutActivity with the same id, so
 * status changes made there are visible on return. When the order has no item list, nothing beyond
 * the layout set in onCreate is prepared.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.shop.CartManager;

public class OrderDetailsActivity extends AbstractAnimateTransitionActivity {

    public static final String TAG = "OrderDetailsActivity";
    /**
     * Intent extra key shared with CheckoutActivity, which reads it to resend this stored order
     * instead of building a new one.
     */
    public static final String SHOP_ORDER_ID = "shop_order_id";
    private RecyclerView mRecyclerView;
    private OrderDetailsItemAdapter mAdapter;
    private ShopOrder mShopOrder;
    private List<OrderItem> mOrderItems;
    private TextView tvDate;
    private TextView tvOrderStatus;
    private TextView tvCallManager;
    private Button btnOrder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_order_details);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the order and its status after returning
        // from checkout.
        long dbId = getIntent().getExtras().getLong(SHOP_ORDER_ID);
        mShopOrder = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopOrder(dbId);
        mOrderItems = mShopOrder.getOrderItems();
        // Toolbar, list and header are set up only when the order has an item list; the views are
        // looked up again and a new adapter is created on every resume.
        if (mOrderItems != null) {
            initToolbar();
            initList();
            initHeader();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.gym_app_shop);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initList() {
        mRecyclerView = (RecyclerView) findViewById(R.id.order_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new OrderDetailsItemAdapter(mOrderItems, this);
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.addItemDecoration(new DividerItem(this, 1));
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initHeader() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvOrderStatus = (TextView) findViewById(R.id.order_status);
        tvCallManager = (TextView) findViewById(R.id.tv_call_manager);
        btnOrder = (Button) findViewById(R.id.btn_checkout);
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CheckoutActivity.class);
                // Passes this order's database id so CheckoutActivity loads it and, when the send
                // completes, updates the existing row.
                intent.putExtra(SHOP_ORDER_ID, mShopOrder.getId());
                startActivity(intent);
            }
        });

        long birthday = mShopOrder.getBirthday();
        // Formats the stored millisecond value as day.month.four-digit year in the default time
        // zone; for example day 5 of month 3 starts with 05.03.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date = mSimpleDateFormat.format(birthday);

        tvDate.setText(date);

        String statusText = mShopOrder.getStatusString();
        tvOrderStatus.setText(statusText);

        // Status 1 is the value CheckoutActivity sets after a successful send. Such an order hides
        // the checkout button and shows the call-manager text; any other status lets the user send
        // it again.
        if (mShopOrder.getStatus() != 1) {
            tvCallManager.setVisibility(View.GONE);
            btnOrder.setVisibility(View.VISIBLE);
        } else {
            tvCallManager.setVisibility(View.VISIBLE);
            btnOrder.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_catalog_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            CartManager.menuHandler(this, item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }
}
