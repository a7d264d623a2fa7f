/*
 * Shows one swipeable detail page per shop item, for the item ids passed in the intent, opening on
 * the requested page. onCreate reads the ids, loads and sorts the items from the database, builds
 * a tab per item, then sets up the cart button whose badge shows the cart counter. Detail
 * fragments report additions through onItemPut, which records a statistic, puts the item with its
 * amount and flavor in the cart and refreshes the badge.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.shop.CartManager;
import ru.sollenix.gymapplib.shop.DigitDrawable;
import ru.sollenix.gymapplib.shop.cart.CartActivity;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Displays shop item details with description etc
 */
public class ShopDetailsActivity extends AbstractAnimateTransitionActivity implements CartManager.CallbackExplicit {

    private DigitDrawable mDigitDrawable;
    public static final String TAG = "ShopDetailsActivity";

    /**
     * Intent extra keys: SHOP_ITEM carries the int index of the page to open, GROUP_ITEMS the long
     * array of item ids to load.
     */
    public static final String SHOP_ITEM = "shop_item";
    public static final String GROUP_ITEMS = "group_items";

    private Tracker mTracker;

    private List<ShopItem> mShopItems = new ArrayList<>();
    private CartManager mCartManager;
    private FloatingActionButton mFab;

    /**
     * Index of the first page shown; it is applied after sorting, so it refers to the sorted
     * order.
     */
    private int position;
    private long[] groupIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the shop screen's layout; initTabs hides its search view.
        setContentView(R.layout.activity_shop_catalog);

        mCartManager = CartManager.getInstance();

        // loadItems must come first, because initTabs builds one tab per loaded item.
        loadItems();
        initTabs();
        initUi();

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Without GROUP_ITEMS the list stays empty and the pager gets no pages; position defaults to 0
     * when SHOP_ITEM is missing. Sorting uses ShopItem's natural ordering.
     */
    private void loadItems() {

        position = getIntent().getIntExtra(SHOP_ITEM, 0);
        groupIds = getIntent().getLongArrayExtra(GROUP_ITEMS);
        if (groupIds == null) {
            Log.e(TAG, "group ids is empty");
        } else {

            mShopItems = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                    .getShopItemsById(groupIds);

            Collections.sort(mShopItems);
        }
    }

    public void initTabs() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.gym_app_shop);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // INVISIBLE rather than GONE keeps the search view's space in the layout.
        findViewById(R.id.search_view).setVisibility(View.INVISIBLE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        ShopCatalogPagerAdapter pagerAdapter = new ShopCatalogPagerAdapter(getSupportFragmentManager());

        // Each item becomes a detail fragment that reports back to this activity, with the item's
        // name as the tab title.
        for (ShopItem shopItem : mShopItems) {
            pagerAdapter.addFragment(ShopDetailsFragment.newInstance(shopItem, this), shopItem.getName());
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode fits any number of item tabs, unlike the two fixed tabs of the shop
        // screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void initUi() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cart_white);
        mDigitDrawable = new DigitDrawable(bitmap);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setImageDrawable(mDigitDrawable);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), CartActivity.class);
                startActivity(i);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the cart screen lands here, so the cart manager is updated and the
        // counter re-read on every resume.
        mCartManager.update();
        mDigitDrawable.setCounter(mCartManager.getCartCounter());

        if (mTracker != null) {
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Unlike the shop screen, the message is anchored to the cart button rather than to the
     * focused view.
     */
    @Override
    public void onItemPut(ShopItem shopItem, int amount, String flavor) {
        AndroidApplication.getInstance().sendStatistic("shop_enter", "item_addtocart", shopItem.getName());
        mCartManager.put(shopItem, amount, flavor);
        int cartCounter = mCartManager.getCartCounter();
        mDigitDrawable.setCounter(cartCounter);
        Snackbar.make(findViewById(R.id.fab), getString(R.string.item_added_to_cart),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_catalog_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation finishes the activity; any other menu id goes to CartManager.menuHandler,
        // and the superclass result is returned in both cases.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            CartManager.menuHandler(this, item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }


}
