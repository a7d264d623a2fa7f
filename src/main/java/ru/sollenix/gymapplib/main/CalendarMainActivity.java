/*
 * Calendar screen: places TimesSquarePageFragment into a layout with a navigation drawer, toolbar,
 * shop banner and analytics tracker. The fragment is added only on the first creation, because
 * after recreation the fragment manager restores it. The optional SHOW_DATE extra, a time in
 * milliseconds, picks the date the calendar opens on. The pause and resume callbacks are forwarded
 * to the banner, and the drawer toggle is kept in sync with the drawer state and configuration.
 */
package ru.sollenix.gymapplib.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class CalendarMainActivity extends AbstractNavigableActivity
{
    /**
     * Intent extra key holding the date to show, as epoch milliseconds.
     */
    public static final String SHOW_DATE = "show_date";
    private final String TAG = "CalendarMainActivity";
    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;

    private Toolbar toolbar;
    private LinearLayout adsLayout;
    private AdsController adsController = null;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the previous fragment is restored, so adding it again would stack a second
        // copy.
        if (savedInstanceState == null)
            addFragment();

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, mDrawerLayout, toolbar);

        adsLayout = (LinearLayout) this.findViewById(R.id.ads_layout);

        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    protected void onPause() {
        super.onPause();

        if (adsController != null)
            adsController.onPause();
        // Turns off the transition animation when the screen is left.
        overridePendingTransition(0, 0);
    }

    private void addFragment()
    {
        TimesSquarePageFragment fragment = TimesSquarePageFragment.newInstance();
        // Without the extra the fragment is created with no date argument; with it, the stored
        // long is passed on.
        if (getIntent().hasExtra(SHOW_DATE))
        {
            fragment = TimesSquarePageFragment.newInstance(getIntent()
                    .getLongExtra(SHOW_DATE, new Date().getTime()));
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must run after the drawer has restored its state, so the toolbar icon matches an open or
        // closed drawer.
        this.navigationDrawerActivityLogic.drawerToggle().syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
    }

    public void onResume()
    {
        super.onResume();

        if (adsController != null)
            adsController.onResume();

        LinearLayout ll = (LinearLayout)findViewById(R.id.llCalender);

        // Marks the calendar entry in the drawer as the current screen.
        navigationDrawerActivityLogic.setFocusable(ll);

        if (mTracker != null)
        {
            // Each resume reports a screen view named "Image~" plus the class name.
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
