/*
 * Shows a sport-food tracking screen inside the shared navigation drawer. Two circular progress
 * bars show today's totals of two values against their daily rates, alongside a history list
 * fragment and dialogs to add entries or edit the daily rates. Every add path ends the same way:
 * the dialog's positive click writes a SportFoodValue through DBHelper's WRITE side, then the
 * history list and the progress bars are reloaded. Only one dialog is tracked at a time, through
 * dialogReference; hideDialog hides the previous one before each show, on configuration change and
 * before state is saved. All reads go through the SportFood with master id 1.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.CurrentDateSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.DailyConsumptionSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.food.CircularProgressBar;
import ru.sollenix.gymapplib.food.SportFoodHistoryActivity;
import ru.sollenix.gymapplib.food.SportFoodHistoryFragment;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.main.listeners.SportFoodActivityMapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class SportFoodActivity extends AbstractNavigableActivity {

    private AdsController adsController = null;
    private LinearLayout adsLayout;
    private CircularProgressBar circularProgressBarKcal;
    private CircularProgressBar circularProgressBarProtein;
    /**
     * Holds the one dialog currently tracked as shown; hideDialog swaps a new one in and hides
     * whichever was there.
     */
    private final AtomicReference<DialogHolder> dialogReference = new AtomicReference<>();
    /**
     * Kept so the dialog callbacks and onResume can call refreshList() on it.
     */
    private SportFoodHistoryFragment sportFoodHistoryFragment;

    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_food);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Built after setContentView because its constructor looks up the drawer menu rows in this
        // layout.
        navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        // onPause and onResume forward to adsController only when it is not null.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        circularProgressBarKcal = (CircularProgressBar) findViewById(R.id.circularProgressBarKcal);
        circularProgressBarProtein = (CircularProgressBar) findViewById(R.id.circularProgressBarProtein);

        final View sport_food_history = findViewById(R.id.sport_food_history);
        final View edit_daily_consumption = findViewById(R.id.edit_daily_consumption);

        // One listener instance is reused for every daily-consumption dialog opened from this
        // button.
        final SportFoodActivityMapPositiveClickListener listener = new SportFoodActivityMapPositiveClickListener();
        edit_daily_consumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds the dialog from a fresh read of the master-id-1 SportFood, so it
                // starts from the rates as currently stored.
                DailyConsumptionSportFoodFragmentDialog dialog = DailyConsumptionSportFoodFragmentDialog.newInstance(listener, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L));
                try {
                    // Hides any previously tracked dialog and tracks this one before showing it,
                    // so at most one tracked dialog stays visible.
                    hideDialog(dialog);
                    dialog.show(getSupportFragmentManager(), "");
                } catch (IllegalStateException e) {
                    // show() throws IllegalStateException once the activity state has been saved;
                    // the tap is then only logged.
                    Log.e(".SportFoodActivity", "Try to hide or show dialog after onSaveInstanceState()",
                            e);
                }
            }
        });

        sport_food_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SportFoodActivity.this, SportFoodHistoryActivity.class);
                startActivity(intent);
            }
        });

        // The history fragment fills fragment_container; replace() swaps out any fragment already
        // there.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        sportFoodHistoryFragment = SportFoodHistoryFragment.newInstance(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The fragment passes a SportFoodValue under the key "value".
                final SportFoodValue value = (SportFoodValue) map.get("value");
                // A copy dialog starts from that entry. Its positive click passes the result to
                // insertSportFoodValue, then reloads the list and the bars.
                CurrentDateSportFoodFragmentDialog dialog = CurrentDateSportFoodFragmentDialog.newCopyInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        Log.d("LOG_TAG", "CurrentDateSportFoodFragmentDialog.positiveClick.map: " + map);
                        SportFoodValue value = (SportFoodValue) map.get("value");
                        Log.d("LOG_TAG", "SportFoodValue.value: " + value);
                        Long id = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertSportFoodValue(value);
                        sportFoodHistoryFragment.refreshList();
                        refreshDailyConsumption();
                        Log.d("LOG_TAG", "SportFoodValue.insertSportFoodValue.id: " + id);
                    }
                }, value);
                try {
                    hideDialog(dialog);
                    dialog.show(getSupportFragmentManager(), "");
                } catch (IllegalStateException e) {
                    Log.e(".SportFoodActivity", "Try to hide or show dialog after onSaveInstanceState()",
                            e);
                }
            }
        });
        t.replace(R.id.fragment_container, sportFoodHistoryFragment);
        t.commit();

        // Fills the bars once here; onResume, which follows onCreate, repeats this unless a bar is
        // animating.
        refreshDailyConsumption();


        ObservableScrollView scroll = (ObservableScrollView) findViewById(R.id.scroll);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Links the button to the scroll view so the library can hide and show it as the user
        // scrolls.
        fab.attachToScrollView(scroll);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportFoodValue sportFoodValue = null;
                SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L);
                // Prefills the new entry from the latest stored value of this food.
                sportFoodValue = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastSportFoodValueBySportFoodId(sportFood.getId());
                if (sportFoodValue == null) {
                    // With no previous value, a blank entry is built from value data read with 0
                    // and 0. It gets null as its first and third constructor arguments, the food's
                    // id and the current time.
                    List<ValueData> sportFoodValueDataList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodValueDataList(0d, 0d, sportFood);
                    sportFoodValue = new SportFoodValue(null, sportFoodValueDataList, null, sportFood.getId(), new Date());
                }
                // The prefilled entry never carries over the previous comment.
                sportFoodValue.setComment(null);
                // newCreateInstance is used here and newCopyInstance in the history callback; both
                // positive clicks insert and refresh in the same way.
                CurrentDateSportFoodFragmentDialog dialog = CurrentDateSportFoodFragmentDialog.newCreateInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        Log.d("LOG_TAG", "CurrentDateSportFoodFragmentDialog.positiveClick.map: " + map);
                        SportFoodValue value = (SportFoodValue) map.get("value");
                        Log.d("LOG_TAG", "SportFoodValue.value: " + value);
                        Long id = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertSportFoodValue(value);
                        sportFoodHistoryFragment.refreshList();
                        refreshDailyConsumption();
                        Log.d("LOG_TAG", "SportFoodValue.insertSportFoodValue.id: " + id);
                    }
                }, sportFoodValue);
                try {
                    hideDialog(dialog);
                    dialog.show(getSupportFragmentManager(), "");
                } catch (IllegalStateException e) {
                    Log.e(".SportFoodActivity", "Try to hide or show dialog after onSaveInstanceState()",
                            e);
                }

            }
        });
    }

    /**
     * Reads the master-id-1 SportFood and sums both of its values over today in local time. Each
     * bar is then given the matching daily rate as its maximum before its current value.
     */
    private void refreshDailyConsumption(){
        SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L);
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        Date d1 = instance.getTime();
        // Adding one day and then subtracting 1 ms gives the last millisecond of today:
        // 00:00:00.000 becomes 23:59:59.999 the same day, so d1 to d2 spans exactly today.
        instance.add(Calendar.DAY_OF_YEAR, +1);
        instance.add(Calendar.MILLISECOND, -1);
        Date d2 = instance.getTime();

        Double firstValueSum = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getFirstValueSumByPeriod(sportFood.getId(), d1, d2);
        Double secondValueSum = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSecondValueSumByPeriod(sportFood.getId(), d1, d2);

        Double secondValueDailyRate = sportFood.getSecondValueDailyRate();
        Double firstValueDailyRate = sportFood.getFirstValueDailyRate();
        // firstValue pairs with circularProgressBarKcal and secondValue with
        // circularProgressBarProtein.
        circularProgressBarKcal.setLoopMaxValue(firstValueDailyRate);
        circularProgressBarKcal.setValue(firstValueSum);
        circularProgressBarProtein.setLoopMaxValue(secondValueDailyRate);
        circularProgressBarProtein.setValue(secondValueSum);
        Log.d("LOG_TAG", "firstValueSum: " + firstValueSum + " sportFood.getFirstValueDailyRate(): " + sportFood.getFirstValueDailyRate());
        Log.d("LOG_TAG", "secondValueSum: " + secondValueSum + " sportFood.getSecondValueDailyRate(): " + sportFood.getSecondValueDailyRate());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's open or closed state after the restored
        // state has been applied.
        navigationDrawerActivityLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
        try {
            // Passing null hides the tracked dialog and clears the reference; the guard logs an
            // IllegalStateException if hiding is refused.
            hideDialog(null);
        } catch (IllegalStateException e) {
            Log.e(".SportFoodActivity", "Try to hide or show dialog after onSaveInstanceState()",
                    e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Runs before super.onSaveInstanceState, so the tracked dialog is hidden and cleared while
        // fragment state can still change.
        hideDialog(null);
        super.onSaveInstanceState(outState);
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
        // Reloads the list on every return, so it reflects changes made while this screen was in
        // the background.
        sportFoodHistoryFragment.refreshList();
        // Skips reloading the bars while either one is still animating its progress.
        if (!(circularProgressBarKcal.isAnimateProgress()) && !(circularProgressBarProtein.isAnimateProgress())) {
            refreshDailyConsumption();
        }
        if (adsController != null) {
            adsController.onResume();
        }
        // Marks this screen's drawer row, llFood, as selected each time the screen resumes.
        LinearLayout ll = (LinearLayout) findViewById(R.id.llFood);
        navigationDrawerActivityLogic.setFocusable(ll);
    }

    /**
     * Atomically swaps the argument into dialogReference and hides the dialog it replaces.
     * Example: with A tracked, hideDialog(B) hides A and tracks B; hideDialog(null) then hides B
     * and leaves nothing tracked.
     */
    private void hideDialog(DialogHolder dialogHolder) {
        DialogHolder dialog = dialogReference.getAndSet(dialogHolder);
        if (dialog != null) {
            dialog.hide();
        }
    }

}
