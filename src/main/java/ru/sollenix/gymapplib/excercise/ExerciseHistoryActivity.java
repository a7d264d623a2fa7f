/*
 * Shows the logged history of one exercise as a list of training stamps and lets the user add,
 * edit and remove sets or whole stamps. The exercise comes from the "ex_id" long in the launching
 * intent's extras, and its stamps are read through the database helper's READ side. Row actions
 * arrive through the click* callbacks, which open edit or remove dialogs wired to two listeners
 * built once in onCreate. Each confirmed change is written through the WRITE side, a delayed sync
 * is requested, and refreshHistoryList reloads the list from the database. The ad banner and
 * screen-view analytics follow onPause/onResume.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.customview.itemadapter.ExerciseHistoryAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.HistoryAdapterClickListener;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.EditDialogType;
import ru.sollenix.gymapplib.dialog.EditTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

/**
 * The activity is the adapter's click listener, so every row action lands in one of the click*
 * methods below.
 */
public class ExerciseHistoryActivity extends AbstractAnimateTransitionActivity implements HistoryAdapterClickListener {

    /**
     * Set once in onCreate and reused by refreshHistoryList, so every reload queries the same
     * exercise.
     */
    private long ex_id;
    private ListView listView;
    private LinearLayout adsLayout;
    private Tracker mTracker;
    /**
     * May stay null, which onPause and onResume check before forwarding lifecycle calls.
     */
    private AdsController adsController = null;
    /**
     * Shared by the add and edit dialogs: the dialog's result map carries a "type" key that
     * decides between insert and update.
     */
    private MapPositiveNegativeClickListener editTrainingListener;
    /**
     * Shared by the single-set and whole-stamp remove dialogs, told apart by the "type" key in the
     * result map.
     */
    private MapPositiveNegativeClickListener removeTrainingSetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_history_detail_exercise);
        listView = (ListView) findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() must be non-null; if the key is missing, Bundle.getLong returns 0 and the
        // queries run for id 0.
        ex_id = getIntent().getExtras().getLong("ex_id");
        Log.d("LOG_TAG", "ExerciseHistoryActivity.onCreate ex_id: " + ex_id);
        Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
        // A missing exercise only blanks the title; the history list is still loaded for the id.
        setTitle(exercise == null ? "" : exercise.getLocalisedName());

        // The first load happens here; every later reload goes through refreshHistoryList.
        List<TrainingToExercise> trainingStamps = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseHistoryDesc(ex_id);
        Log.d("LOG_TAG", "trainingStamps.size: " + trainingStamps.size());

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        ExerciseHistoryAdapter trainingHistoryAdapter = new ExerciseHistoryAdapter(this, trainingStamps);
        // The listener is attached before the adapter is handed to the list, so rows can report
        // clicks from their first draw.
        trainingHistoryAdapter.setClickListener(this);
        listView.setAdapter(trainingHistoryAdapter);

        editTrainingListener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                EditDialogType type = (EditDialogType) map.get("type");
                TrainingExSet set = (TrainingExSet) map.get("trainingSet");

                // The dialog returns an already-filled set, so this branch only persists it: NEW
                // inserts and EDIT updates.
                switch (type) {
                    case NEW:
                        Log.d("LOG_TAG", "NEW.set: " + set);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingExSet(set);
                        break;

                    case EDIT:
                        Log.d("LOG_TAG", "EDIT.set: " + set);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTrainingExSet(set);
                        break;
                }

                // The sync request and the list reload run after either branch, so the screen
                // reflects the write at once.
                AndroidApplication.getInstance().delayedSync();
                refreshHistoryList();
            }

            @Override
            public void negativeClick() {
                // ничего не делать
            }
        };

        removeTrainingSetListener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // REMOVE_TR_SET deletes one set, while REMOVE_TR_SET_LIST removes a whole stamp by
                // its id.
                RemoveTrainingSetFragmentDialog.DialogType type = (RemoveTrainingSetFragmentDialog.DialogType) map.get("type");


                switch (type) {

                    case REMOVE_TR_SET: {
                        TrainingExSet set = (TrainingExSet) map.get("trainingSet");
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteTrainingExSet(set);
                        AndroidApplication.getInstance().delayedSync();
                        break;
                    }
                    case REMOVE_TR_SET_LIST: {
                        // This case reads the map key "TrainingToExercise", not "trainingSet", so
                        // it must match what the remove-list dialog puts.
                        TrainingToExercise trainingToExercise = (TrainingToExercise) map.get("TrainingToExercise");
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeTrainingToExercise(trainingToExercise.getId());
                        AndroidApplication.getInstance().delayedSync();
                        break;
                    }
                }

                // The reload runs after every confirmation, whichever case matched.
                refreshHistoryList();
            }

            @Override
            public void negativeClick() {
                // ничего не делать
            }
        };


        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Requeries the history and swaps the rows inside the existing adapter, so the click listener
     * set in onCreate stays attached. Notifications are switched off so that clear and addAll do
     * not each redraw the list; the one notifyDataSetChanged at the end redraws once and, for an
     * ArrayAdapter, switches auto-notify back on.
     */
    public void refreshHistoryList() {
        List<TrainingToExercise> trainingStamps = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseHistoryDesc(ex_id);
        // Assumes the list still holds the ExerciseHistoryAdapter set in onCreate.
        ExerciseHistoryAdapter adapter = (ExerciseHistoryAdapter) listView.getAdapter();
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(trainingStamps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int i = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (i == android.R.id.home) {
            this.onBackPressed();
        } else if (i == R.id.action_edit) {
            // Hides the edit item and then reloads the list.
            item.setVisible(false);
            refreshHistoryList();
        } else if (i == R.id.action_settings) {
            final Intent intentStat = new Intent(this, SettingsActivity.class);
            startActivity(intentStat);
        } else if (i == R.id.action_disable_ads) {
            // On confirmation, opens the guide's market page or the app's market page, depending
            // on isGymGuide.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        new GuideProMarketPage().open(ExerciseHistoryActivity.this);
                    } else {
                        new AppProMarketPage().open(ExerciseHistoryActivity.this);
                    }
                }
            }).show(getSupportFragmentManager(), "");
        }
        // Returns true for every item, so ids not matched above are also treated as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.buy_plus_edit_menu, menu);
        // Pro users never see the disable-ads item.
        if (AndroidApplication.getInstance().isProVersion()) {
            MenuItem item = menu.findItem(R.id.action_disable_ads);
            item.setVisible(false);
        }
        MenuItem item = menu.findItem(R.id.action_edit);
        // The edit item starts hidden every time the menu is built.
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void clickAddTrainingSet(final Long training_to_exercise) {
        // Only the stamp id is passed; the dialog builds the new set and returns it to
        // editTrainingListener with type NEW.
        EditTrainingSetFragmentDialog.newInstance(editTrainingListener).showAddTrSet(getSupportFragmentManager(), this, training_to_exercise);
    }

    @Override
    public void clickRemoveTrainingSet(final Long training_set) {
        // The set is loaded by id before the dialog opens, so the dialog receives the entity
        // rather than the id.
        RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener).showRemoveTrSet(getSupportFragmentManager(), this,
                DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingExSetById(training_set));
        Log.d("LOG_TAG", "clickRemoveTrainingSet.training_set: " + training_set);
    }

    @Override
    public void clickEditTrainingSet(final Long training_set) {
        Log.d("LOG_TAG", "clickEditTrainingSet.training_set: " + training_set);
        // The edit dialog gets the stored set, and its confirmation comes back to
        // editTrainingListener as EDIT.
        EditTrainingSetFragmentDialog.newInstance(editTrainingListener).showEditTrSet(getSupportFragmentManager(), this,
                DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingExSetById(training_set));
    }

    @Override
    public void clickEditTteComment(final Long training_to_ex_id, final String text) {
        Log.d("LOG_TAG", "clickEditTteComment.training_to_ex_id: " + training_to_ex_id + " text: " + text);
        // Comment edits skip any dialog: the text is written at once, then the list is reloaded
        // and a sync is requested.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTrainingToExerciseComment(training_to_ex_id, text);
        refreshHistoryList();
        AndroidApplication.getInstance().delayedSync();
    }

    @Override
    public void clickRemoveTrainingSetListFromStamp(final Long tte_id) {
        // Only the stamp id is passed; the dialog hands the TrainingToExercise object back under
        // its own map key.
        RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener).showRemoveTrSetList(getSupportFragmentManager(), this, tte_id);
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
        // analytics
        if (mTracker != null) {
            // A screen view is sent on every resume, not only on first creation.
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
