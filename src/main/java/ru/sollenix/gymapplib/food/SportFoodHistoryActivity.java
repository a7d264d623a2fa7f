/*
 * Hosts a SportFoodHistoryFragment in the fragment container and drives it from the toolbar menu:
 * add opens the edit dialog for a new value, edit switches the fragment into edit mode, and the
 * ads item opens a pro-version dialog. The activity is itself a PositiveCallback, and
 * onPositiveClick reloads the fragment's list. An analytics screen view is sent on every resume.
 */
package ru.sollenix.gymapplib.food;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;

/**
 * простая активность для только списка показателей
 */
public class SportFoodHistoryActivity extends AbstractAnimateTransitionActivity implements PositiveCallback{


    /**
     * Shared analytics tracker taken from the application; onResume checks it for null before use.
     */
    private Tracker mTracker;
    /**
     * Kept so that menu actions and onPositiveClick reach the same fragment instance that was
     * committed.
     */
    private SportFoodHistoryFragment sportFoodHistoryFragment;
    /**
     * Saved in onCreateOptionsMenu so the edit action can show the add item; it is null until the
     * menu exists.
     */
    private Menu _menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_excercise);
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace puts this new instance in the container in place of any fragment already there.
        sportFoodHistoryFragment = SportFoodHistoryFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, sportFoodHistoryFragment);
        ft.commit();


        // Obtain the shared Tracker instance.
        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.buy_plus_edit_menu, menu);
        _menu = menu;
        // Pro users never see the disable-ads item.
        if (AndroidApplication.getInstance().isProVersion()) {
            menu.findItem(R.id.action_disable_ads).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_add) {
            // Add looks up the sport food with master id 1 and its latest value, which are passed
            // to the creation dialog together with a listener built from this activity.
            SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1l);
            SportFoodValue sportFoodValue = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastSportFoodValueBySportFoodId(sportFood.getId());
            SportFoodHistoryMapPositiveClickListener positiveButtonListener = new SportFoodHistoryMapPositiveClickListener(this);
            EditSportFoodFragmentDialog.newCreateInstance(positiveButtonListener, sportFood, sportFoodValue,true).show(getSupportFragmentManager(), "");

        }
        else if (id == R.id.action_edit) {
            // Edit hides itself and reveals add, and turns on the fragment's edit mode before
            // reloading, so the reloaded list is built in edit mode.
            item.setVisible(false);
            _menu.findItem(R.id.action_add).setVisible(true);
            sportFoodHistoryFragment.setEditModeEnabled(true);
            sportFoodHistoryFragment.refreshList();
        }
        else if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.action_disable_ads) {
            // The dialog's confirm opens the guide or the app pro market page depending on
            // isGymGuide.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        new GuideProMarketPage().open(SportFoodHistoryActivity.this);
                    } else {
                        new AppProMarketPage().open(SportFoodHistoryActivity.this);
                    }
                }
            }).show(getSupportFragmentManager(), "");
        } else {
            // Unhandled items go to super; every handled branch falls through to return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            // The screen name is the class's simple name with an "Image~" prefix.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onPositiveClick() {
        sportFoodHistoryFragment.refreshList();
    }
}
