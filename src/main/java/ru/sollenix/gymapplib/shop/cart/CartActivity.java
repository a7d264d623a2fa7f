/*
 * Shows the shop's cart screens as four swipeable tabs: cart, orders, delivery terms and about. It
 * reuses the catalog layout, with the search view and action button hidden. The POSITION extra
 * chooses the opening tab, and CartManager.menuHandler sets it. Menu selections go back to
 * menuHandler, which starts a new CartActivity on the requested tab.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.shop.CartManager;
import ru.sollenix.gymapplib.shop.catalog.ShopCatalogPagerAdapter;

public class CartActivity extends AbstractAnimateTransitionActivity {

    public static final String POSITION = "position";

    private int intentPosition;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_catalog);
        // Defaults to 0, the cart tab. The value indexes the tab order set in initTabs.
        intentPosition = getIntent().getIntExtra(POSITION, 0);
        initUi();
        initTabs();
    }

    private void initUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.gym_app_shop);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



        // These views come from the shared catalog layout and are not used on this screen.
        findViewById(R.id.search_view).setVisibility(View.GONE);

        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public void initTabs() {
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        ShopCatalogPagerAdapter pagerAdapter = new ShopCatalogPagerAdapter(getSupportFragmentManager());
        // The order of these calls sets the tab indices 0 to 3 that the POSITION extra refers to.
        pagerAdapter.addFragment(new CartFragment(), getText(R.string.cart).toString());
        pagerAdapter.addFragment(new OrdersFragment(), getText(R.string.orders).toString());
        pagerAdapter.addFragment(new DeliveryFragment(), getText(R.string.delivery_terms).toString());
        pagerAdapter.addFragment(new AboutUsFragment(), getText(R.string.about_us).toString());
        mViewPager.setAdapter(pagerAdapter);

        // Runs after the adapter is attached so the requested page exists. TabLayout then takes
        // its selected tab from the pager.
        mViewPager.setCurrentItem(intentPosition);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_catalog_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity. Every other item is passed to
        // CartManager.menuHandler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else
            CartManager.menuHandler(this, item.getItemId());
        // The superclass is called in both cases, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
