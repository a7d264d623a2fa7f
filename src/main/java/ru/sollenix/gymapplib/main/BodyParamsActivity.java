/*
 * Hosts BodyParamsPageFragment with a toolbar, a navigation drawer, a shop banner and analytics
 * screen tracking. The fragment is added only on first creation; on recreation the fragment
 * manager restores it. The drawer toggle is synced after creation and on configuration changes.
 * onResume resumes ads, marks the body-measurements drawer entry and sends a screen view. Back
 * navigation comes from AbstractNavigableActivity.
 */
package ru.sollenix.gymapplib.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class BodyParamsActivity extends AbstractNavigableActivity {

    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;

    private LinearLayout adsLayout;
    private AdsController adsController = null;

    private Tracker mTracker;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate first lets the base class set the entry animation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_params);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would show two copies.
        if (savedInstanceState == null) {
            addFragment();
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer logic is created after setSupportActionBar because it takes the toolbar.
        navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    private void addFragment() {
        // Uses add rather than replace, so it relies on the guard in onCreate to avoid stacking.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, BodyParamsPageFragment.newInstance()).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState is called after restoration so the toggle icon matches whether the drawer is
        // open.
        super.onPostCreate(savedInstanceState);
        // синхронизация состояния кнопки навигационной панели
        navigationDrawerActivityLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the configuration change keeps the toggle icon correct after rotation.
        navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // The base onPause sets the exit animation before the banner is paused.
        super.onPause();
        if (adsController != null) adsController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null) adsController.onResume();
        LinearLayout ll = (LinearLayout) findViewById(R.id.llBodyMeasurements);
        // Marks the body-measurements entry in the drawer as the current screen.
        navigationDrawerActivityLogic.setFocusable(ll);

        // The screen name is "Image~" plus the class's simple name, so this class reports
        // "Image~BodyParamsActivity"; nothing is sent if no tracker was obtained.
        if (mTracker != null) {
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
