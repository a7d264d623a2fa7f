/*
 * Builds the app's main screen: a toolbar, a tab pager of fragments, a left navigation drawer, an
 * ads or shop banner and an info banner, and it counts app launches in stored settings. Drawer
 * rows route through onClick to other screens, which start after a short delay. The options menu
 * offers a pro upgrade dialog, a screenshot-based language report and settings. The drawer toggle
 * created in onCreate is later used by onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected. adsController may be null, so pause and resume forward to it only when it
 * is set.
 */
package ru.sollenix.gymapplib;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import ru.sollenix.guide.DataParser;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.BannerManager;
import ru.sollenix.gymapplib.dialog.GymAppOrgDialog;
import ru.sollenix.gymapplib.dialog.InfoBanner;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.CalendarMainActivity;
import ru.sollenix.gymapplib.main.ExerciseMainActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.gymapplib.main.MainFragmentPagerAdapter;
import ru.sollenix.gymapplib.market.AppLiteMarketPage;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class SuperMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used only by the drawer click logs; the other logs pass their own tags.
     */
    private final String TAG = "SuperMainActivity";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned from ShopBannerUtil in onCreate and may stay null, hence the null checks in onPause
     * and onResume.
     */
    private AdsController adsController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("SPLASH_PROBLEM", "SuperMainActivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_main);
        // Gives the DataParser singleton this activity as its context; this happens before the
        // pager adapter is created.
        DataParser.getInstance().setContext(this);
        // The same helper is used at the end of onCreate to bump the launch counter.
        DBHelper dbHelper = DBHelper.getInstance(this);
        // Set a Toolbar to replace the ActionBar.

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // Shows the home affordance; its presses arrive in onOptionsItemSelected as
        // android.R.id.home, where the drawer toggle sees them first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to six pages on each side of the current one attached, so switching tabs does
        // not tear down and rebuild their fragments.
        pager.setOffscreenPageLimit(6);
        MainFragmentPagerAdapter mainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(mainFragmentPagerAdapter);

        final TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Tab count and titles come from the adapter through the pager.
        tabs.setupWithViewPager(pager);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout);

        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle needs both toolbar and drawerLayout already assigned, so this must follow the
        // findViewById calls above.
        drawerToggle = setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);
        // Routes the five drawer rows to this activity's onClick.
        initMenuClickListeners();

        InfoBanner banner = (InfoBanner) findViewById(R.id.info_banner);
        banner.setClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The banner reports through a map whose "click_type" and "action_type" entries
                // are cast to the two enums; a null click_type makes the switch throw
                // NullPointerException.
                InfoBanner.ClickTypeEnum click_type = (InfoBanner.ClickTypeEnum) map.get("click_type");
                BannerManager.ActionTypeEnum action_type = (BannerManager.ActionTypeEnum) map.get("action_type");
                // Only CLICK is acted on; any other click type leaves the listener with no effect.
                switch (click_type) {
                    case CLICK: {
                        switch (action_type) {
                            case GYM_APP_ORG: {
                                // The dialog gets an empty listener, so its positive button adds
                                // no action here.
                                GymAppOrgDialog.newInstance(new MapPositiveClickListener() {
                                    @Override
                                    public void positiveClick(Map<String, Object> map) {
                                    }
                                }).show(getSupportFragmentManager(), "");
                                break;
                            }
                            // Chooses one of four store pages, first by guide or app build and
                            // then by pro or lite; for example a lite guide build opens
                            // GuideLiteMarketPage.
                            case RATE_THIS_APP:
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    if (AndroidApplication.getInstance().isProVersion()) {
                                        new GuideProMarketPage().open(SuperMainActivity.this);
                                    } else {
                                        new GuideLiteMarketPage().open(SuperMainActivity.this);
                                    }
                                } else {
                                    if (AndroidApplication.getInstance().isProVersion()) {
                                        new AppProMarketPage().open(SuperMainActivity.this);
                                    } else {
                                        new AppLiteMarketPage().open(SuperMainActivity.this);
                                    }
                                }
                        }
                        // Also ends RATE_THIS_APP, which has no break of its own; other action
                        // types do nothing.
                        break;
                    }
                }
            }
        });

        // Reads the stored launch count, defaulting to 0 on first run, and stores one more; with 4
        // stored, the log shows 4 and 5 is written.
        Long start_count = dbHelper.CFG.get(SettingName.START_COUNT, 0l);
        Log.i("LOG_TAG", "start_count: " + start_count);
        dbHelper.CFG.put(SettingName.START_COUNT, ++start_count);

    }


    private void initMenuClickListeners() {
        findViewById(R.id.llCalender).setOnClickListener(this);
        findViewById(R.id.llGraphs).setOnClickListener(this);
        findViewById(R.id.llExercises).setOnClickListener(this);
        findViewById(R.id.llTraining).setOnClickListener(this);
        findViewById(R.id.llSettings).setOnClickListener(this);

    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // The two string resources are the accessibility descriptions for opening and closing the
        // drawer.
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_buy_menu, menu);
        // The screenshot report item stays visible only when the current language is neither
        // Russian nor English.
        String lang = LocaleUtils.getCurrentLang(this);
        if (lang.equalsIgnoreCase("ru") || lang.equalsIgnoreCase("en")) {
            MenuItem item = menu.findItem(R.id.action_screenshot);
            item.setVisible(false);
        }
        // In the pro version the disable-ads item is hidden.
        if (AndroidApplication.getInstance().isProVersion()) {
            MenuItem item = menu.findItem(R.id.action_disable_ads);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // The toggle gets first chance at the item; if it consumes the home press, the method
        // returns here and the switch never sees it.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens the left drawer when the toggle did not consume the home press.
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.action_disable_ads:
                // A positive click in the pro dialog opens the pro store page for whichever build,
                // guide or app, is running.
                AboutProDialog.newInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        if (AndroidApplication.getInstance().isGymGuide()) {
                            new GuideProMarketPage().open(SuperMainActivity.this);
                        } else {
                            new AppProMarketPage().open(SuperMainActivity.this);
                        }
                    }
                }).show(getSupportFragmentManager(), "");
                break;
            case R.id.action_screenshot:
                View v = getWindow().getDecorView();
                // The drawing cache has to be enabled before getDrawingCache can return a bitmap
                // of the whole window.
                v.setDrawingCacheEnabled(true);
                Bitmap bmap = v.getDrawingCache();
                Intent myIntent = new Intent(this, LangErrorActivity.class);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect; the bytes go to
                // LangErrorActivity as the "screenshot" extra.
                bmap.compress(Bitmap.CompressFormat.PNG, 50, bs);
                myIntent.putExtra("screenshot", bs.toByteArray());
                startActivity(myIntent); // запустили
                // The bitmap is already compressed into the byte array by now, so the cache can be
                // turned off after the start call.
                v.setDrawingCacheEnabled(false);
                break;
            case R.id.action_settings: {
                Intent intentStat = new Intent(this, SettingsActivity.class);
                startActivity(intentStat);
                break;
            }
            default:
                // Unlisted items go to the superclass and its answer is returned; every handled
                // case returns true.
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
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
    public void onPause() {
        super.onPause();
        if (adsController != null) {
            adsController.onPause();
        }
        // Zero animations suppress the transition when this screen pauses, matching the
        // no-animation flag on screens started from the drawer.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null) {
            adsController.onResume();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the restored drawer state once creation has
        // finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator after changes such as rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTraining:
                Log.d(TAG, "start training");
                startIntentWithDelay(ProgramActivity.class);
                break;
            case R.id.llExercises:
                Log.d(TAG, "start exercises");
                startIntentWithDelay(ExerciseMainActivity.class);
                break;
            case R.id.llCalender:
                Log.d(TAG, "start calender");
                startIntentWithDelay(CalendarMainActivity.class);
                break;
            case R.id.llGraphs:
                Log.d(TAG, "start graphs");
                startIntentWithDelay(GraphMainActivity.class);
                break;
            case R.id.llSettings:
                Log.d(TAG, "start settings");
                startIntentWithDelay(SettingsActivity.class);
                break;
        }
        // Runs for every click, including unlisted ids; the chosen screen starts 150 ms later.
        drawerLayout.closeDrawers();
    }

    /**
     * A Handler created without a looper binds to the calling thread's looper, here the UI thread,
     * so the start runs 150 ms later on that thread.
     */
    private void startIntentWithDelay(Class activityClass) {
        // The intent is final so the anonymous Runnable can capture it.
        final Intent intent = new Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(intent);
            }
        }, 150L);

    }
}
