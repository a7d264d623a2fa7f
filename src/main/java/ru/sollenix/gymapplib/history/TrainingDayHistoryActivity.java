/*
 * One day's history, opened from the calendar or a recent-training card with the extras
 * "history_type" and "date". A pager holds one HistoryPage per day, DAYS_AROUND days either side of
 * the given date, so swiping moves between dates. The floating menu adds to the shown day: a
 * workout from a program (PickTrainingActivity), a workout without a program (a new training plus
 * AddExerciseActivity), a body measurement or a sport-food entry. The history items reach this
 * screen through the static activity field, and hideDialog keeps one of their dialogs open at a
 * time.
 */
package ru.sollenix.gymapplib.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.dialog.ChooseEditBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.excercise.AddExerciseActivity;
import ru.sollenix.gymapplib.history.adapters.HistoryPagerAdapter;
import ru.sollenix.gymapplib.history.common.ChooseEditBodyParamFragmentDialogMapPositiveNegativeClickListenerImpl;
import ru.sollenix.gymapplib.history.common.EditSportFoodFragmentDialogMapPositiveClickListenerImpl;
import ru.sollenix.gymapplib.history.interfaces.controllers.IFabController;
import ru.sollenix.gymapplib.training.PickTrainingActivity;

public class TrainingDayHistoryActivity extends AppCompatActivity implements IFabController {

    /**
     * The last created instance; the history items use it as their context and dialog host.
     */
    public static TrainingDayHistoryActivity activity;

    private static final int DAYS_AROUND = 365;
    private static final int PICK_TRAINING_REQUEST = 91;
    /**
     * The request code InnerTrainingItem also uses when it opens AddExerciseActivity.
     */
    private static final int ADD_EXERCISE_REQUEST = 92;

    private ViewPager viewPager;
    private HistoryPagerAdapter pagerAdapter;
    private FloatingActionMenu floatingActionMenu;
    /**
     * The training made by the floating menu for AddExerciseActivity; removed again when no
     * exercise is added to it.
     */
    private Long newInnerTrainingId;
    private final AtomicReference<DialogHolder> dialogReference = new AtomicReference<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_day_history);
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.history);

        viewPager = (ViewPager) findViewById(R.id.history_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page left still subscribed would also list what is added on the shown day.
                for (Fragment page : pagerAdapter.getItems()) {
                    if (page instanceof HistoryPage && page != pagerAdapter.getItems().get(position)) {
                        ((HistoryPage) page).unsubscribeAll();
                    }
                }
            }
        });
        initFab();

        Date date = (Date) getIntent().getSerializableExtra("date");
        if (date == null) {
            date = new Date();
        }
        showPages(DateUtils.truncate(date, Calendar.DATE));
    }

    /**
     * Builds the pages anew, which reloads every day from the database, and shows the given day.
     */
    private void showPages(Date day) {
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = -DAYS_AROUND; i <= DAYS_AROUND; i++) {
            dates.add(DateUtils.addDays(day, i));
        }
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), dates);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerAdapter.getToday(day), false);
    }

    private void initFab() {
        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.history_fab_menu);
        findViewById(R.id.fab_training).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                onClickTrainingButton();
            }
        });
        findViewById(R.id.fab_inner_training).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                onClickInnerTrainingButton();
            }
        });
        findViewById(R.id.fab_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                onClickMeasureButton();
            }
        });
        findViewById(R.id.fab_nutrition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                onClickNutritionButton();
            }
        });
    }

    public FloatingActionMenu getFloatingActionMenu() {
        return floatingActionMenu;
    }

    /**
     * The shown day at the current time of day.
     */
    private Date getShownDate() {
        Date day = pagerAdapter.getDateItems().get(viewPager.getCurrentItem());
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTime(day);
        date.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        return date.getTime();
    }

    /**
     * The page on screen; the pager has always built it.
     */
    private HistoryPage getShownPage() {
        return pagerAdapter.get(pagerAdapter.getDateItems().get(viewPager.getCurrentItem()));
    }

    @Override
    public void onClickTrainingButton() {
        Intent intent = new Intent(this, PickTrainingActivity.class);
        intent.putExtra(PickTrainingActivity.TRAINING_DATE, getShownDate().getTime());
        startActivityForResult(intent, PICK_TRAINING_REQUEST);
    }

    @Override
    public void onClickInnerTrainingButton() {
        newInnerTrainingId = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE
                .insertTraining(0L, 0L, getShownDate().getTime(), getString(R.string.without_routine), 1L);
        Intent intent = new Intent(this, AddExerciseActivity.class);
        intent.putExtra("tr_id", 0L);
        intent.putExtra("training_idd", newInnerTrainingId);
        startActivityForResult(intent, ADD_EXERCISE_REQUEST);
    }

    @Override
    public void onClickMeasureButton() {
        getShownPage().subscribeAll();
        ChooseEditBodyParamFragmentDialog dialog = ChooseEditBodyParamFragmentDialog.newInstance(
                new ChooseEditBodyParamFragmentDialogMapPositiveNegativeClickListenerImpl(this), getShownDate());
        hideDialog(dialog);
        dialog.show(getSupportFragmentManager(), "addMeasure");
    }

    @Override
    public void onClickNutritionButton() {
        getShownPage().subscribeAll();
        SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L);
        EditSportFoodFragmentDialog dialog = EditSportFoodFragmentDialog.newCreateInstance(
                new EditSportFoodFragmentDialogMapPositiveClickListenerImpl(this), sportFood, null, true);
        dialog.getValue().setCreateDate(getShownDate());
        hideDialog(dialog);
        dialog.show(getSupportFragmentManager(), "addNutrition");
    }

    @Override
    public void hide() {
        floatingActionMenu.close(true);
    }

    /**
     * A floating-menu dialog was cancelled: the shown page stops waiting for its entry.
     */
    @Override
    public void onDismiss() {
        getShownPage().unsubscribeAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_EXERCISE_REQUEST && resultCode != RESULT_OK && newInnerTrainingId != null) {
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeTraining(newInnerTrainingId);
        }
        newInnerTrainingId = null;
        if (requestCode == PICK_TRAINING_REQUEST || requestCode == ADD_EXERCISE_REQUEST) {
            showPages(pagerAdapter.getDateItems().get(viewPager.getCurrentItem()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The dialogs hold listeners that cannot be saved, so they are closed first.
        hideDialog(null);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces the held dialog with the given one (null clears it) and hides the one held before.
     */
    public void hideDialog(DialogHolder dialogHolder) {
        final DialogHolder dialog = dialogReference.getAndSet(dialogHolder);
        if (dialog != null) {
            dialog.hide();
        }
    }
}
