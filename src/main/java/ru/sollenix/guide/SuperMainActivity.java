/*
 * Hosts the main screen: a toolbar, a tabbed ViewPager fed by MainFragmentPagerAdapter, an ads
 * area, an info banner and an options menu. onCreate wires all of these once, hands this activity
 * to DataParser as its context, and increments a stored launch counter. onPause and onResume
 * forward to whichever ads controller is held at the time. Banner and menu clicks open dialogs or
 * market pages, chosen by whether the app is the guide variant and whether it is the pro version.
 * AppInterface.getMySearchView gives other code access to the search view.
 */
package ru.sollenix.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import ru.sollenix.guide.main.MainFragmentPagerAdapter;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.BannerManager;
import ru.sollenix.gymapplib.dialog.GymAppOrgDialog;
import ru.sollenix.gymapplib.dialog.InfoBanner;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.market.AppLiteMarketPage;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class SuperMainActivity extends AbstractAnimateTransitionActivity implements AppInterface {

    /**
     * Set to this activity in onCreate and later passed to the AdsController constructor.
     */
    private Context context;
    private LinearLayout adsLayout;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private SearchView searchView;

    /**
     * Stays null until onCreate assigns it, which is why the lifecycle methods check it.
     */
    private AdsController adsController = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_main);

        // DataParser receives this activity as its context before the pager adapter is built.
        DataParser.getInstance().setContext(this);
        context = this;

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        // ShopBannerUtil supplies the first controller for the ads layout; for non-pro builds it
        // is replaced further down.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        AndroidApplication application = (AndroidApplication) getApplication();
        application.getDefaultTracker();

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        searchView = (SearchView) findViewById(R.id.search_view);

        actionBar = getSupportActionBar();

        if (actionBar != null) {

            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);

        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        MainFragmentPagerAdapter adapter = new MainFragmentPagerAdapter(
                getSupportFragmentManager(), this);

        viewPager.setAdapter(adapter);

        // The tab strip follows the pager's pages. All callbacks of the listener attached here are
        // empty, so page changes trigger no extra work in this class.
        SlidingTabsView tabs = (SlidingTabsView) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // In non-pro builds, a new AdsController for the same layout replaces the one from
        // ShopBannerUtil and is shown; from then on onPause and onResume act on this instance.
        if (!AndroidApplication.getInstance().isProVersion()) {
            adsController = new AdsController(context, adsLayout);
            adsController.show(true);
        }

        InfoBanner infoBanner = (InfoBanner)findViewById(R.id.info_banner);
        // The listener reads "click_type" and "action_type" from the map and handles only CLICK.
        // Within it, GYM_APP_ORG opens a dialog whose listener does nothing, and RATE_THIS_APP
        // opens one of four market pages. Example: the guide variant without pro opens
        // GuideLiteMarketPage; the non-guide pro version opens AppProMarketPage.
        infoBanner.setClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                InfoBanner.ClickTypeEnum click_type = (InfoBanner.ClickTypeEnum)map.get("click_type");
                BannerManager.ActionTypeEnum action_type = (BannerManager.ActionTypeEnum)map.get("action_type");

                switch (click_type) {
                    case CLICK:
                        switch (action_type) {
                            case GYM_APP_ORG: {
                                GymAppOrgDialog.newInstance(new MapPositiveClickListener() {
                                    @Override
                                    public void positiveClick(Map<String, Object> map) {
                                    }
                                }).show(getSupportFragmentManager(), "");
                            }
                            break;
                            case RATE_THIS_APP:
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    if (AndroidApplication.getInstance().isProVersion()) {
                                        GuideProMarketPage marketPage = new GuideProMarketPage();
                                        marketPage.open(SuperMainActivity.this);
                                    } else {
                                        GuideLiteMarketPage marketPage = new GuideLiteMarketPage();
                                        marketPage.open(SuperMainActivity.this);
                                    }
                                } else {
                                    if (AndroidApplication.getInstance().isProVersion()) {
                                        AppProMarketPage marketPage = new AppProMarketPage();
                                        marketPage.open(SuperMainActivity.this);
                                    } else {
                                        AppLiteMarketPage marketPage = new AppLiteMarketPage();
                                        marketPage.open(SuperMainActivity.this);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        });

        // Reads START_COUNT, which defaults to 0, logs it and stores it plus one, so after the nth
        // creation the stored value is n. A re-created activity counts again, because the
        // increment runs on every onCreate.
        Long start_count = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.START_COUNT, 0L);
        Log.i("LOG_TAG", "start_count: " + start_count);
        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.START_COUNT ,start_count + 1);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adsController != null) {
            adsController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adsController != null) {
            adsController.onResume();
        }
    }

    /**
     * The screenshot item is hidden when the current language is Russian or English (case
     * ignored); the disable-ads item is hidden in the pro version.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_buy_menu, menu);

        String lang = LocaleUtils.getCurrentLang(this);
        if (lang.equalsIgnoreCase("ru") || lang.equalsIgnoreCase("en")) {
            MenuItem item = menu.findItem(R.id.action_screenshot);
            item.setVisible(false);
        }

        if (AndroidApplication.getInstance().isProVersion()) {
            MenuItem item = menu.findItem(R.id.action_disable_ads);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the two items handled here and leaves all others to the superclass.
     * Disable-ads sends one statistic event, then opens AboutProDialog; its positive click sends a
     * second event and opens the pro market page for the matching variant.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean resultValue = true;

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intentStat = new Intent(this,
                    SettingsActivity.class);
            startActivity(intentStat);
        } else if (id == R.id.action_disable_ads) {
            AndroidApplication.getInstance().sendStatistic("user_actions", "go_pro_click");
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    AndroidApplication.getInstance().sendStatistic("user_actions", "go_pro_positive_click");
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        GuideProMarketPage marketPage = new GuideProMarketPage();
                        marketPage.open(SuperMainActivity.this);
                    } else {
                        AppProMarketPage marketPage = new AppProMarketPage();
                        marketPage.open(SuperMainActivity.this);
                    }
                }
            }).show(getSupportFragmentManager(), "");
        } else {
            resultValue = super.onOptionsItemSelected(item);
        }

        return resultValue;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Only logs; nothing else happens when fragments resume.
        Log.d("LOG_TAG", "onResumeFragments");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public View getMySearchView() {
        return searchView;
    }

}
