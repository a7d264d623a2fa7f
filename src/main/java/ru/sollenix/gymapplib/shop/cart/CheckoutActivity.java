/*
 * Collects the buyer's contact details, validates them and posts an order to the shop backend over
 * Retrofit. onCreate reads the last used contact fields from the private "order_info" preferences
 * and pre-fills the form with them. If the intent carries an order id, it also loads that stored
 * order. On the checkout button the flow is: connectivity check, field validation (which also
 * saves the fields back), choice of order (the loaded one or a new one built from pending cart
 * items), Gson serialization and an asynchronous send. The callback sets the order status, then
 * updates the database row for a loaded order or inserts a new one.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.service.ShopService;
import ru.sollenix.gymapplib.shop.CartManager;
import ru.sollenix.gymapplib.utils.Log;

public class CheckoutActivity extends AbstractAnimateTransitionActivity implements View.OnClickListener {

    private static final String TAG = "CheckoutActivity";

    /**
     * Name of the preferences file. The five keys below hold the last submitted contact fields;
     * the note is never stored.
     */
    private static final String ORDER_INFO = "order_info";
    private static final String ORDER_INFO_NAME = "name";
    private static final String ORDER_INFO_PHONE = "phone";
    private static final String ORDER_INFO_EMAIL = "email";
    private static final String ORDER_INFO_CITY = "city";
    private static final String ORDER_INFO_ADDRESS = "address";

    private SharedPreferences mPreferences;
    /**
     * Set only when the launching intent carries an order id. Whether it is set decides later
     * whether the send callback updates or inserts.
     */
    private ShopOrder mShopOrder;
    private EditText etName, etPhone, etMail, etCity, etAddress, etNote;
    private Button btnCheckout;
    /**
     * The Gson instance and the service below are both built lazily on first use and reused for
     * later clicks.
     */
    private Gson mGson;
    private ShopService mShopService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Must be assigned before loadUserData, which reads from it.
        mPreferences = getSharedPreferences(ORDER_INFO, MODE_PRIVATE);
        loadOrderIfHas();
        OrderInfo savedOrderInfo = loadUserData();
        // initUi has to run before setDataIfExists, because that method writes into the EditText
        // fields looked up here.
        initUi();
        setDataIfExists(savedOrderInfo);
    }

    private void loadOrderIfHas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // -1 is returned when the extra is absent, so a missing id leaves mShopOrder null and
            // a new order is assembled at checkout.
            long dbId = bundle.getLong(OrderDetailsActivity.SHOP_ORDER_ID, -1);
            if (dbId != -1) {
                mShopOrder = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopOrder(dbId);
            }
        }
    }

    private OrderInfo loadUserData() {
        // Each missing key yields an empty string, so a first visit shows blank fields; the note
        // passed below is always empty.
        String name = mPreferences.getString(ORDER_INFO_NAME, "");
        String phone = mPreferences.getString(ORDER_INFO_PHONE, "");
        String mail = mPreferences.getString(ORDER_INFO_EMAIL, "");
        String city = mPreferences.getString(ORDER_INFO_CITY, "");
        String address = mPreferences.getString(ORDER_INFO_ADDRESS, "");
        return new OrderInfo(name, phone, mail, city, address, "");
    }

    private void initUi() {
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etMail = (EditText) findViewById(R.id.et_mail);
        etCity = (EditText) findViewById(R.id.et_city);
        etAddress = (EditText) findViewById(R.id.et_address);
        etNote = (EditText) findViewById(R.id.et_note);
        btnCheckout = (Button) findViewById(R.id.btn_checkout);
        btnCheckout.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.gym_app_shop);
    }

    private void setDataIfExists(OrderInfo orderInfo) {
        etName.setText(orderInfo.name);
        etPhone.setText(orderInfo.phone);
        etMail.setText(orderInfo.email);
        etCity.setText(orderInfo.city);
        etAddress.setText(orderInfo.address);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; a network that is still connecting
        // counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_checkout) {
            // An offline click only shows a toast; nothing is validated, saved or sent.
            if (!isOnline()) {
                Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            } else {
                OrderInfo orderInfo = assembleOrderInfo();
                // null means a required field was empty and a toast has already named it.
                if (orderInfo != null) {
                    ShopOrder shopOrder;
                    if (mShopOrder != null) {
                        shopOrder = mShopOrder;
                    } else {
                        shopOrder = initShopOrderFromPendingItems();
                    }
                    Pair<String, ShopOrder> orderPair = createJsonOrder(orderInfo, shopOrder);
                    sendOrder(orderPair.first, orderPair.second);
                }
            }
        }
    }

    @NonNull
    private ShopOrder initShopOrderFromPendingItems() {
        List<OrderItem> orderItems = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getPendingOrderItems();
        // Stamps the new order with the current time in milliseconds. Its items are whatever
        // getPendingOrderItems returns at the moment of the click.
        return new ShopOrder(new Date().getTime(), 1, orderItems);
    }

    private Pair<String, ShopOrder> createJsonOrder(OrderInfo orderInfo, ShopOrder shopOrder) {
        // The registered Serializer decides how OrderRequest is written; without it Gson would
        // serialize the object reflectively.
        if (mGson == null) {
            mGson = new GsonBuilder()
                    .registerTypeAdapter(ShopService.OrderRequest.class, new ShopService.OrderRequest.Serializer())
                    .create();
        }

        ShopService.OrderRequest orderRequest = new ShopService.OrderRequest(shopOrder, orderInfo);
        String jsonOrder = mGson.toJson(orderRequest);
        // The order travels with its JSON so the callback can set the status on the same instance
        // and persist it.
        return new Pair<String, ShopOrder>(jsonOrder, shopOrder);
    }

    private ShopService getShopService() {
        if (mShopService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    // -Dgymapp.shop.order.url sends orders to another server (e.g. a local stand-in)
                    .setEndpoint(System.getProperty("gymapp.shop.order.url", "https://shop-backend.example/api"))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();

            mShopService = restAdapter.create(ShopService.class);
        }
        return mShopService;
    }

    private void sendOrder(String jsonOrder, final ShopOrder shopOrder) {
        //statistic
        final AndroidApplication application = AndroidApplication.getInstance();
        // The statistic is sent before the request, so it is recorded even when the send later
        // fails.
        application.sendStatistic("shop_activity", "sent_order", "SUM", shopOrder.getSum());

        ShopService shopService = getShopService();
        shopService.sendOrder(1, jsonOrder, new retrofit.Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // A null body skips both the toast and the database write.
                if (jsonObject != null) {
                    boolean success = false;
                    try {
                        // A missing or non-numeric "success" field throws, is logged and leaves
                        // success false, so it is handled as an error. For example {"success":1}
                        // gives true and {"success":0} gives false.
                        success = jsonObject.get("success").getAsInt() > 0;
                    } catch (Exception e) {
                        Log.e("error sending order", e.toString());
                    }

                    if (success) {
                        Toast.makeText(getBaseContext(), getString(R.string.order_send), Toast.LENGTH_SHORT).show();
                        shopOrder.setStatus(1);
                        // Only a successful send closes the screen; on error the user stays on the
                        // form to retry. The database write below still runs, because finish only
                        // schedules the close.
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.order_send_error), Toast.LENGTH_SHORT).show();
                        shopOrder.setStatus(2);
                    }
                    // An order loaded from the intent already has a row and is updated; an order
                    // built from pending items is inserted.
                    if (mShopOrder != null) {
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateShopOrder(shopOrder);
                    } else {
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertShopOrder(shopOrder);
                        // the insert gives no id back: the newest stored order (orders sort newest first) is this one
                        mShopOrder = Collections.min(DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopOrders());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "error " + error);
                Toast.makeText(getBaseContext(), getString(R.string.order_send_error), Toast.LENGTH_SHORT).show();
                // Network and HTTP failures end here: the order is marked with status 2 and
                // stored as on success (a resent order's row is updated, a new one inserted).
                shopOrder.setStatus(2);
                if (mShopOrder != null) {
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateShopOrder(shopOrder);
                } else {
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertShopOrder(shopOrder);
                    mShopOrder = Collections.min(DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopOrders());
                }
            }
        });
    }

    @Nullable
    private OrderInfo assembleOrderInfo() {
        // Fields are checked in screen order and the first empty one stops validation. Trimming
        // makes whitespace-only input count as empty.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "Введите имя", Toast.LENGTH_SHORT).show();
            return null;
        }
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "Введите контактный номер", Toast.LENGTH_SHORT).show();
            return null;
        }
        String mail = etMail.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            Toast.makeText(this, "Введите email", Toast.LENGTH_SHORT).show();
            return null;
        }
        String city = etCity.getText().toString().trim();
        if (TextUtils.isEmpty(city)) {
            Toast.makeText(this, "Введите город", Toast.LENGTH_SHORT).show();
            return null;
        }
        String address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "Введите адрес", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The note is optional and may be empty.
        String note = etNote.getText().toString().trim();

        OrderInfo orderInfo = new OrderInfo(name, phone, mail, city, address, note);
        // Saving happens only after every required field passes, so a failed validation keeps the
        // previously stored values.
        saveUserData(orderInfo);
        return orderInfo;
    }

    private void saveUserData(OrderInfo orderInfo) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(ORDER_INFO_NAME, orderInfo.name);
        editor.putString(ORDER_INFO_PHONE, orderInfo.phone);
        editor.putString(ORDER_INFO_EMAIL, orderInfo.email);
        editor.putString(ORDER_INFO_CITY, orderInfo.city);
        editor.putString(ORDER_INFO_ADDRESS, orderInfo.address);
        // apply commits asynchronously, so the click handler is not blocked on disk.
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_catalog_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen, and other items go to the shared CartManager handler;
        // the superclass call runs either way.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            CartManager.menuHandler(this, item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Immutable holder of the contact fields; OrderRequest combines it with the ShopOrder for
     * serialization.
     */
    public static class OrderInfo {
        public final String name;
        public final String phone;
        public final String email;
        public final String city;
        public final String address;
        public final String note;

        public OrderInfo(String name, String phone, String email, String city, String address, String note) {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.city = city;
            this.address = address;
            this.note = note;
        }
    }
}
