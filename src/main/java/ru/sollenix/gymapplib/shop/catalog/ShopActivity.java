/*
 * Hosts a two-tab pager of expandable shop lists, one grouped by catalog and one by brand, with a
 * search field, a cart button showing the cart counter, and the options menu. Each tab fragment
 * calls register, and once both are in, the shop is loaded from the web service, or from the local
 * database when ShopKeeper already holds catalogs or the request fails. notifyShopObservers stores
 * the result in ShopKeeper's static defaults, which the fragments use to reset their lists after a
 * search, and hands it to every registered fragment. The search field's listeners follow the
 * selected tab, and items added from the lists arrive through onItemPut.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.service.ShopService;
import ru.sollenix.gymapplib.shop.CartManager;
import ru.sollenix.gymapplib.shop.DigitDrawable;
import ru.sollenix.gymapplib.shop.cart.CartActivity;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Catalog Activity for different shops. It displays categories of goods (such as whey or mass)
 * or different brands. Depends on user choice.
 */
public class ShopActivity extends AbstractAnimateTransitionActivity implements CartManager.Callback {

    /**
     * Number of fragments that must call register before the shop is loaded; it matches the two
     * tabs added in initTabs.
     */
    private static final int FRAGMENTS_NUMBER = 2;


    /**
     * Cart icon drawable that also paints the cart counter; it is set on the button in initUi and
     * refreshed in onResume and onItemPut.
     */
    private DigitDrawable mDigitDrawable;

    public static final String TAG = "ShopActivity";

    private Tracker mTracker;

    //TODO refactor naming. There are ShopCatalog, ShopItem etc but not only catalog!
    private List<ShopCatalog> mShopCatalogs = new ArrayList<>();
    /**
     * These lists, with the catalog list above, are appended to by getShopData and replaced
     * wholesale by getDataFromDb.
     */
    private List<ShopBrand> mShopBrands = new ArrayList<>();
    private List<ShopItem> mShopItems = new ArrayList<>();

    private Gson mGson;

    /**
     * Fragments added by register; the load starts when this reaches FRAGMENTS_NUMBER, and every
     * entry is then notified.
     */
    private List<ShopObserver> mObservers = new ArrayList<>();
    private CartManager mCartManager;
    private FloatingActionButton mFab;

    private ViewPager mViewPager;

    private SearchView mSearchView;


    /**
     * Implemented by the tab fragments to receive the loaded catalogs, brands and items in one
     * call.
     */
    public interface ShopObserver {
        void receiveShopData(List<ShopCatalog> catalogs,
                             List<ShopBrand> brands, List<ShopItem> items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps previously saved state from being
        // restored, so the fragments created in initTabs start fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_shop_catalog);

        mCartManager = CartManager.getInstance();

        // initUi must run before initTabs, because initTabs binds the search view's listeners and
        // mSearchView is assigned in initUi.
        initUi();
        initTabs();

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    private void initUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.gym_app_shop);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSearchView = (SearchView) findViewById(R.id.search_view);
        // The search view's inner text field is looked up by its support-library id so its text
        // can be shown in white.
        SearchView.SearchAutoComplete searchAutoComplete =
                (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);
        mSearchView.clearFocus();


        mFab = (FloatingActionButton) findViewById(R.id.fab);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cart_white);
        mDigitDrawable = new DigitDrawable(bitmap);
        mFab.setImageDrawable(mDigitDrawable);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), CartActivity.class);
                startActivity(i);
            }
        });

        // Shows the current count right away; onResume sets it again.
        mDigitDrawable.setCounter(mCartManager.getCartCounter());
    }

    private ShopCatalogFragment catalogFragment;
    private ShopBrandFragment brandFragment;

    /**
     * Tab order matters: catalogs sit at index 0 and brands at index 1, which is how
     * bindSearchToFragment maps page positions to fragments.
     */
    public void initTabs(){

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ShopCatalogPagerAdapter pagerAdapter = new ShopCatalogPagerAdapter(getSupportFragmentManager());

        catalogFragment = new ShopCatalogFragment();
        brandFragment = new ShopBrandFragment();

        pagerAdapter.addFragment(catalogFragment, getText(R.string.catalog).toString());
        pagerAdapter.addFragment(brandFragment, getText(R.string.brands).toString());

        // The pager opens on page 0, so search is bound to the catalog fragment before any page
        // change is reported.
        bindSearchToFragment(0);

        mViewPager.setAdapter(pagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                bindSearchToFragment(position);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Routes search queries and the close action to the fragment on the given page: 0 is the
     * catalog fragment, any other position the brand fragment. Each fragment caches its close
     * listener, so rebinding on every page change reuses the same instance.
     */
    private void bindSearchToFragment(int position){

        mSearchView.setOnQueryTextListener(position == 0 ? catalogFragment : brandFragment);
        mSearchView.setOnCloseListener(position==0?catalogFragment.provideOnSearchCloseListener():
                brandFragment.provideOnSearchCloseListener());
    }

    /**
     * Called by each tab fragment. Loading starts only when the count equals exactly
     * FRAGMENTS_NUMBER: the first call just records the observer and the second triggers the load,
     * while a third would make the count 3 and start nothing.
     */
    public void register(ShopObserver observer) {
        Log.i(TAG, "register observer");
        mObservers.add(observer);
        // load the shop only once both fragments are registered
        if (mObservers.size() == FRAGMENTS_NUMBER) {
            // If ShopKeeper holds no catalogs yet, the shop is fetched from the web; otherwise the
            // copy saved in the database is read.
            if (ShopKeeper.getDefaultShopCatalogs() == null
                    || ShopKeeper.getDefaultShopCatalogs().isEmpty()) {
                getShopData();
            } else {
                getDataFromDb();
                Log.i(TAG, "no need loading shop");
            }
        }
    }

    /**
     * Stores the lists as ShopKeeper defaults before notifying, because the fragments' search
     * close listeners restore their lists from those defaults. The items passed on are read back
     * from ShopKeeper rather than taken from the parameter.
     */
    private void notifyShopObservers(List<ShopCatalog> shopCatalogs,
                                     List<ShopBrand> shopBrands, List<ShopItem> shopItems) {
        Log.i(TAG, "notify observers");

        ShopKeeper.setDefaultShopCatalogs(shopCatalogs);
        ShopKeeper.setDefaultShopBrands(shopBrands);
        ShopKeeper.setDefaultShopItems(shopItems);

        Log.i(TAG, "notify observers");
        for (ShopObserver observer : mObservers) {
            //TODO why retrieve shops not catalogs here
            observer.receiveShopData(shopCatalogs, shopBrands, ShopKeeper.getDefaultShopItems());
        }
    }


    /**
     * Fetches the shop asynchronously through Retrofit. The body must be a JSON array whose first
     * element holds catalogs, brands and items arrays; each element is parsed with Gson and
     * appended to the matching field. If the body is null, no observer is notified.
     */
    private void getShopData() {
        Log.i(TAG, "get shop data");

        // Built once and reused, with the ShopItem serializer registered so items are parsed
        // through it.
        if (mGson == null) {
            mGson = new GsonBuilder().registerTypeAdapter(ShopItem.class, new ShopItem.Serializer()).create();
        }
        // The endpoint comes from the gymapp.shop.url system property, with a built-in default
        // when it is unset.
        RestAdapter restAdapter = new RestAdapter.Builder()
                // -Dgymapp.shop.url points the catalog at another server (e.g. a local stand-in)
                .setEndpoint(System.getProperty("gymapp.shop.url", "https://store.example"))
                .build();

        ShopService service = restAdapter.create(ShopService.class);
        service.getShopItems(new retrofit.Callback<JsonArray>() {

            @Override
            public void success(JsonArray array, Response response) {
                if (array != null) {
                    // Only the first element of the array is read; any further elements are
                    // ignored.
                    JsonObject jsonShop = array.get(0).getAsJsonObject();

                    JsonArray catalogs = jsonShop.getAsJsonArray("catalogs");
                    for (JsonElement catalog : catalogs) {
                        mShopCatalogs.add(mGson.fromJson(catalog, ShopCatalog.class));
                    }

                    JsonArray brands = jsonShop.getAsJsonArray("brands");
                    for (JsonElement brand : brands) {
                        mShopBrands.add(mGson.fromJson(brand, ShopBrand.class));
                    }

                    JsonArray items = jsonShop.getAsJsonArray("items");
                    for (JsonElement item : items) {
                        mShopItems.add(mGson.fromJson(item, ShopItem.class));
                    }
                    Log.i(TAG, "==================GOT SHOP FROM WEB====================");
                    // Notifying before persisting lets the lists appear without waiting for the
                    // database writes.
                    notifyShopObservers(mShopCatalogs, mShopBrands, mShopItems);

                    // The inserts run on a background thread and read the same list objects just
                    // handed to the observers.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            DBHelper.getInstance(AndroidApplication.getAppContext())
                                    .WRITE.insertShopCatalogs(mShopCatalogs);
                            DBHelper.getInstance(AndroidApplication.getAppContext())
                                    .WRITE.insertShopBrands(mShopBrands);
                            DBHelper.getInstance(AndroidApplication.getAppContext())
                                    .WRITE.insertShopItemsFromServer(mShopItems);
                            return null;
                        }
                    }.execute();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.toString());
                // A network failure falls back to the last shop saved in the database, so the tabs
                // are still filled.
                getDataFromDb();
            }
        });
    }


    /**
     * Replaces the three list fields with database reads on the calling thread, then notifies the
     * observers.
     */
    private void getDataFromDb() {
        Log.i(TAG, "=================LOAD DB====================");
        mShopCatalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopCatalogs();
        mShopBrands = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopBrands();
        mShopItems = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getShopItems();
        notifyShopObservers(mShopCatalogs, mShopBrands, mShopItems);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the cart screen opened by the button lands here, so the cart manager is
        // updated and the counter re-read on every resume.
        mCartManager.update();
        mDigitDrawable.setCounter(mCartManager.getCartCounter());

        if (mTracker != null) {
            // A screen view named after the class, prefixed with Image~, is sent only when the
            // application supplied a tracker.
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    public void onItemPut(ShopItem shopItem) {
        mCartManager.put(shopItem);
        int cartCounter = mCartManager.getCartCounter();
        mDigitDrawable.setCounter(cartCounter);
        // Snackbar.make needs a view to attach to, so the message appears only while some view has
        // focus; the cart and counter are updated either way.
        if (getCurrentFocus() != null) {
            Snackbar.make(getCurrentFocus(), getString(R.string.item_added_to_cart), Snackbar.LENGTH_SHORT).show();
        }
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

    /**
     * Lets the fragments reach the shared search view.
     */
    public SearchView getSearchView() {
        return mSearchView;
    }

}
