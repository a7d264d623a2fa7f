/*
 * Builds the app's main screen: a toolbar with a settings menu, a shop banner in the ads layout,
 * and a ViewPager of fragment pages from MainPagerAdapter, mirrored by a TabLayout. onCreate must
 * inflate the layout before any view lookup, and the pager's adapter must be set before the tabs
 * are linked to it, because the tabs read their titles from that adapter. The banner controller
 * made in onCreate receives the activity's pause and resume events. The toolbar's navigation icon
 * jumps back to the first tab.
 */
package ru.sollenix.guide.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import ru.sollenix.guide.SettingsActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class MainActivity extends AppCompatActivity {

    private final String TAG = "ExerciseMainActivity";

    /**
     * In this class I use a TabLayout and a ViewPager.
     */

    private TabLayout tabs;
    private ViewPager viewPager;
    private Toolbar toolbar;

    private LinearLayout adsLayout;

    /**
     * Stays null until onCreate runs, so the lifecycle callbacks check for null before forwarding.
     */
    private AdsController adsController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting toolbar
        setContentView(R.layout.main_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar on the following line returns the toolbar registered here.
        setSupportActionBar(toolbar);
        // Giving toolbar your app's title
        getSupportActionBar().setTitle(R.string.app_name);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        // Keeps the controller that initShopBanner returns, so onPause and onResume can pass
        // lifecycle events on to the banner.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        // Creating fragment pages
        viewPager = (ViewPager) findViewById(R.id.viewPagerL);
        setupViewPager(viewPager);

        tabs = (TabLayout) findViewById(R.id.tabs);
        // Creates one tab per adapter page, titled by the adapter's getPageTitle, so
        // setupViewPager must already have run.
        tabs.setupWithViewPager(viewPager);
        tabs.clearFocus();

        // Navigation icon selects the first tab
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the exercises page in MainPagerAdapter.getItem.
                TabLayout.Tab tab = tabs.getTabAt(0);
                tab.select();
            }
        });
    }

    /**
     * Sets the adapter that defines every fragment the ViewPager will handle.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Passes this activity so the adapter can resolve title strings and look up views.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(),
                this);
        viewPager.setAdapter(adapter);
    }

    // Methods to implement the menu in the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gymguide_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
            // Opens the SettingsActivity from ru.sollenix.guide, not the gymapplib one that the
            // navigation drawer starts.
            case R.id.menu_settings_overflow:
                Intent s = new Intent(this, SettingsActivity.class);
                startActivity(s);
                retValue = true;
                break;
            default:
                // Items this activity does not handle are left to the superclass, and its result
                // is returned.
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d("LOG_TAG", "onResumeFragments");

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) adsController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null) adsController.onResume();
    }

}
