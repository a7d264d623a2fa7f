/*
 * Lists the stored values of one body parameter, whose id arrives as the intent extra
 * "body_param_id", and lets the user add, edit and delete values through dialogs. Reads go through
 * DBHelper READ and writes through WRITE. After each write, refreshList reloads the values from
 * the database and a delayed sync is requested. The adapter reports row actions through one
 * callback, and a "type" entry in its map selects edit or delete. It also handles training-set
 * callbacks from the history adapter interface by opening the matching dialogs.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.customview.itemadapter.BodyParamHistoryAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.HistoryAdapterClickListener;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.EditBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.EditTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveFragmentDialog;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class BodyParamHistoryActivity extends AbstractAnimateTransitionActivity implements HistoryAdapterClickListener{

    /**
     * Set once in onCreate, then reused by refreshList and by the add action.
     */
    private long body_param_id;
    private ListView listView;
    /**
     * Starts false and is passed to the adapter when it is built; the edit menu action turns it
     * on.
     */
    private boolean editModeEnabled = false;
    private BodyParamHistoryAdapter bodyParamHistoryAdapter;

    private MapPositiveNegativeClickListener removeTrainingSetListener;
    private MapPositiveNegativeClickListener editTrainingListener;

    private LinearLayout adsLayout;
    /**
     * Stays null if onCreate finishes early, which is why onPause and onResume check it.
     */
    private AdsController adsController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the base class sets the entry animation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail_exercise);

        listView = (ListView) findViewById(R.id.listView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //получаем переданный из предыдущей активити id параметра тела
        body_param_id = getIntent().getExtras().getLong("body_param_id");
        // The lookup can return null; the code below handles that case.
        final BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamById(body_param_id);
        // The title is the capitalised localised name followed by the measure in brackets, for
        // example "weight" with "kg" gives "Weight (kg)". It is empty when no parameter was found.
        String title = bodyParam==null ? "" : StringUtils.capitalize(bodyParam.getLocalisedName()) + " ("+ bodyParam.getMeasure().getLocalisedName()+")";
        setTitle(title);
        // With no parameter the activity closes before the adapter and ad banner are set up.
        if (bodyParam == null) {
            finish();
            return;
        }

        List<BodyParamValue> paramValues = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyValuesById(body_param_id);

        // Replaces the parameter's value list with the fresh database rows before the adapter
        // receives it.
        bodyParam.getValues().clear();
        bodyParam.getValues().addAll(paramValues);

        Log.d("LOG_TAG", "paramValues.count(): " + paramValues.size());
        // The adapter is built with edit mode false. Its callback map carries "type" and
        // "body_param_value".
        bodyParamHistoryAdapter = new BodyParamHistoryAdapter( this, bodyParam, editModeEnabled, new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                Integer type = (Integer) map.get("type");
                final BodyParamValue bodyParamValue = (BodyParamValue) map.get("body_param_value");
                // type is unboxed here, so a map without "type" throws. Values other than 1 and 2
                // do nothing.
                switch (type) {
                    // редактирование значения
                    case 1: {
                        Log.d("LOG_TAG", "Const.EDIT: "+bodyParamValue);
                        boolean isCallHistoryPage = true;
                        // The edit dialog receives the parameter and the chosen value and returns
                        // the edited value under "value".
                        EditBodyParamFragmentDialog edDialog = EditBodyParamFragmentDialog.newEditInstance(new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                final BodyParamValue bodyParamValue = (BodyParamValue) map.get("value");
                                Log.d("LOG_TAG", "Const.EDIT.positiveClick: "+bodyParamValue);


                                // Updates the row by its id with the edited date in milliseconds
                                // and the new value.
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateBodyParamValue(
                                        bodyParamValue.getId(),
                                        null,
                                        bodyParamValue.getCreate_date().getTime(),
                                        bodyParamValue.getValue(),
                                        Long.valueOf(0L),
                                        null);

                                // The list is reloaded from the database, not patched in memory,
                                // so it matches the stored rows.
                                refreshList();
                                AndroidApplication.getInstance().delayedSync();
                            }

                            @Override
                            public void negativeClick() { }
                        }, bodyParam, bodyParamValue, isCallHistoryPage);
                        edDialog.show(getSupportFragmentManager(), "");
                        break;
                    }
                    // удаление значения
                    case 2: {
                        Log.d("LOG_TAG", "Const.REMOVE: "+bodyParamValue);
                        // The value's text is put into the localised confirmation message.
                        String question = String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_record), String.valueOf(bodyParamValue.getValue()));
                        RemoveFragmentDialog dialog = RemoveFragmentDialog.newInstance(new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                // Deletes by the value's id only after the user confirms.
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeBodyParamValue(bodyParamValue.getId());
                                refreshList();
                                AndroidApplication.getInstance().delayedSync();
                            }

                            @Override
                            public void negativeClick() { }
                        }, getResources().getString(R.string.delete_value), question);
                        dialog.show(getSupportFragmentManager(), "");
                        break;
                    }
                }
            }
        });
        listView.setAdapter(bodyParamHistoryAdapter);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    /**
     * Set in onCreateOptionsMenu; the edit branch reads it to show the add item.
     */
    private Menu _menu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch is a separate if, and the method returns true for any item, so all menu
        // clicks are consumed.
        int id = item.getItemId();
        //Если нажата стрелочка назад
        if (id == android.R.id.home) {
            // Goes through the base class's back handling, including its direction switching.
            onBackPressed();
        }
        //нажатие на кнопку редактирования
        if (id == R.id.action_edit) {
            // Edit hides itself, shows add, puts the adapter into edit mode and reloads the rows.
            item.setVisible(false);
            _menu.findItem(R.id.action_add).setVisible(true);
            this.editModeEnabled = true;
            bodyParamHistoryAdapter.setEditModeEnabled(this.editModeEnabled);
            refreshList();

        }
        if (id == R.id.action_settings) {
            Intent intentStat = new Intent(this, SettingsActivity.class);
            startActivity(intentStat);
        } if ( id == R.id.action_add ) {
            // Reads the parameter and its latest stored value fresh from the database so the
            // create dialog gets current data.
            BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamById(body_param_id);
            BodyParamValue lastBodyParamValue = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastBodyParamValue(body_param_id);
            boolean isCallHistoryPage = true;
            EditBodyParamFragmentDialog edDialog = EditBodyParamFragmentDialog.newCreateInstance(new MapPositiveNegativeClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    final BodyParamValue bodyParamValue = (BodyParamValue) map.get("value");
                    // Stores the new value under body_param_id with the chosen date in
                    // milliseconds; the id argument is null.
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceBodyParamValue(null, body_param_id, bodyParamValue.getCreate_date().getTime(), bodyParamValue.getValue(), null, Long.valueOf(0L), null);
                    refreshList();
                    AndroidApplication.getInstance().delayedSync();
                }

                @Override
                public void negativeClick() { }
            }, bodyParam, lastBodyParamValue, isCallHistoryPage);
            edDialog.show(getSupportFragmentManager(), "");

        } if (id == R.id.action_disable_ads) {
            AboutProDialog dialog = AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    // The store page opened depends on which app variant is running.
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        new GuideProMarketPage().open(BodyParamHistoryActivity.this);
                    } else {
                        new AppProMarketPage().open(BodyParamHistoryActivity.this);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
        return true;
    }

    public void refreshList() {
        // Reloads every value for body_param_id and swaps the adapter contents in place, then
        // redraws the list.
        List<BodyParamValue> paramValues = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyValuesById(body_param_id);
        bodyParamHistoryAdapter.clear();
        bodyParamHistoryAdapter.addAll(paramValues);
        bodyParamHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.buy_plus_edit_menu, menu);

        // The disable-ads item shows only in the non-pro version. Edit starts hidden and add
        // visible.
        menu.findItem(R.id.action_disable_ads).setVisible(!AndroidApplication.getInstance().isProVersion());
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(true);
        _menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        Log.d("PARCELABLE_PROBLEM", "onPause");
        // All open dialogs are dismissed before pausing. The base onPause runs last so the exit
        // animation is still applied.
        AndroidApplication.dismissAllDialogs(getSupportFragmentManager());
        if (adsController != null) adsController.onPause();
        super.onPause();
    }

    @Override
    public void clickAddTrainingSet(Long training_stamp_id) {
        // Opens the add-set dialog for the given stamp id.
        EditTrainingSetFragmentDialog editDialog = EditTrainingSetFragmentDialog.newInstance(editTrainingListener);
        editDialog.showAddTrSet(getSupportFragmentManager(), this, training_stamp_id);
    }

    @Override
    public void clickRemoveTrainingSetListFromStamp(Long training_to_ex_id) {
    }

    @Override
    public void clickRemoveTrainingSet(Long training_set) {
        RemoveTrainingSetFragmentDialog removeTrainingSetFragmentDialog = RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener);
        // Loads the set from the database by id before the remove dialog shows it.
        removeTrainingSetFragmentDialog.showRemoveTrSet(getSupportFragmentManager(), this, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingExSetById(training_set));
        Log.d("LOG_TAG", "clickRemoveTrainingSet.training_set: " + training_set);
    }

    @Override
    public void clickEditTrainingSet(Long training_set) {
        Log.d("LOG_TAG", "clickEditTrainingSet.training_set: "+training_set);
        EditTrainingSetFragmentDialog editDialog = EditTrainingSetFragmentDialog.newInstance(editTrainingListener);
        // Loads the set by id so the edit dialog starts from stored data.
        editDialog.showEditTrSet(getSupportFragmentManager(), this, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingExSetById(training_set));
    }

    @Override
    public void clickEditTteComment(Long training_to_ex_id, String comment) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null) adsController.onResume();
    }

    /**
     * This overload is not an interface override. It opens the remove-list dialog for the stamp,
     * and exercise_id is only logged.
     */
    public void clickRemoveTrainingSetListFromStamp(Long training_stamp_id, Long exercise_id) {
        RemoveTrainingSetFragmentDialog removeTrainingSetFragmentDialog = RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener);
        removeTrainingSetFragmentDialog.showRemoveTrSetList(getSupportFragmentManager(), this, training_stamp_id);
        Log.d("LOG_TAG", "clickRemoveTrainingSetListFromStamp.training_stamp_id: " + training_stamp_id + " exercise_id: "+exercise_id);
    }
}
