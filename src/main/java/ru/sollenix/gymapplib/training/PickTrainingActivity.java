/*
 * Lets the user add a training on a given date by picking exercises from a program. The screen
 * opens on an expandable list of program groups: the user's own programs from the database, plus
 * catalog programs grouped by tag. pickExercisesFromDay replaces that list with the chosen
 * program's days and their exercises, and back returns to the program list. The enter action
 * writes one training per day that has a checked exercise, links each checked exercise to it, and
 * finishes with RESULT_OK; leaving any other way finishes with RESULT_CANCELED.
 */
package ru.sollenix.gymapplib.training;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.customview.itemadapter.PickExercisesExpandableListAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.PickProgramExpandableListAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class PickTrainingActivity extends AbstractAnimateTransitionActivity {

    /**
     * Intent extra key; the caller passes the training date as epoch milliseconds, which is read
     * with getLong.
     */
    public static final String TRAINING_DATE = "training_date";
    public ExpandableListView expListView;
    public Menu menu;
    /**
     * True while the exercise list is shown; onBackPressed uses it to step back one level instead
     * of leaving.
     */
    private boolean isSecondAdapter = false;
    /**
     * Holds the check state that the enter action reads; stays null until a program has been
     * picked.
     */
    private PickExercisesExpandableListAdapter secondAdapter;
    private Date trainingDate;

    private AdsController adsController = null;
    private LinearLayout adsLayout;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_training);
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //fetch and show expanded list
        if (getIntent().getExtras().containsKey(TRAINING_DATE)) {
            trainingDate = new Date(getIntent().getExtras().getLong(TRAINING_DATE));
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

        // The groups come from a HashMap, so their order on screen follows the map's iteration
        // order, not the order of the categories.
        Map<MockProgramTag, List<?>> listDataChild = prepareListData();
        List<MockProgramTag> listDataHeader = Lists.newArrayList();

        // Adding header data
        listDataHeader.addAll(listDataChild.keySet());

        expListView = (ExpandableListView) findViewById(R.id.expandableListView);
        PickProgramExpandableListAdapter adapter = new PickProgramExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(adapter);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_training_menu, menu);
        this.menu = menu;
        // The enter action starts hidden; going back from the exercise list hides it again.
        menu.findItem(R.id.action_enter).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_enter) {
            // If no exercise list is open, enter writes nothing and simply finishes with
            // RESULT_OK.
            if (secondAdapter != null) {
                ArrayList<ArrayList<Boolean>> checks = secondAdapter.checks;
                ArrayList<Pair<Object, ArrayList<Object>>> data = secondAdapter.data;
                // checks and data are parallel lists: checks.get(j).get(k) is the box for exercise
                // k of day j in data.get(j).second.
                for (int j = 0; j < checks.size(); j++) {
                    boolean isSthChecked = false;
                    for (int k = 0; k < checks.get(j).size(); k++) {
                        if (checks.get(j).get(k)) {
                            isSthChecked = true;
                        }
                    }
                    // A day with no checked exercise gets no training row. For example, checks
                    // [[false,true],[false,false]] creates one training, for day 0 only.
                    if (isSthChecked) {
                        long trId;
                        // Catalog days and saved days call insertTraining differently: catalog
                        // days pass 1L as the second argument and use getName, while saved days
                        // pass 0L and use getLocalisedName; both are saved as finished (1L).
                        if (data.get(j).first instanceof MockProgramDay)
                            trId = DBHelper.getInstance().WRITE.insertTraining(((MockProgramDay) data.get(j).first).getId(), 1L, trainingDate.getTime(), ((MockProgramDay) data.get(j).first).getName(), 1L);
                        else
                            trId = DBHelper.getInstance().WRITE.insertTraining(((ProgramDay) data.get(j).first).getId(), 0L, trainingDate.getTime(), ((ProgramDay) data.get(j).first).getLocalisedName(), 1L);
                        for (int k = 0; k < checks.get(j).size(); k++) {
                            if (checks.get(j).get(k)) {
                                Exercise exercise;
                                // Saved days hold Exercise entities directly; a catalog exercise
                                // is first looked up in the database by its master id before it is
                                // linked.
                                if (data.get(j).second.get(k) instanceof Exercise)
                                    exercise = ((Exercise) data.get(j).second.get(k));
                                else {
                                    MockProgramExercise mockProgramExercise = (MockProgramExercise) data.get(j).second.get(k);
                                    exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(mockProgramExercise.getExerciseId());
                                }
                                // Each checked exercise becomes one link row, tied to the new
                                // training through the trId returned above.
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trId, 0L, true, null,null));
                            }
                        }

                    }

                }
            }
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    /**
     * Builds the first-level data, one group per category. For MY_PROGRAM, a made-up tag with id 0
     * and name "my_program" keys the saved programs. For any other category, the catalog tag of
     * type 1 whose id equals the category's first tag id becomes the group, and its children are
     * the catalog programs linked to any of the category's tag ids.
     */
    private Map<MockProgramTag, List<?>> prepareListData() {
        Log.d("ROTATE_PROBLEM", "prepareListData");
        Map<MockProgramTag, List<?>> listDataChild = Maps.newHashMap();

        for (ProgramCategory cat : ProgramCategory.values()) {
            if (cat == ProgramCategory.MY_PROGRAM) {
                MockProgramTag mockProgramTag = new MockProgramTag();
                mockProgramTag.setId(0L);
                mockProgramTag.setName("my_program");
                List<Program> myProgramList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList();
                listDataChild.put(mockProgramTag, myProgramList);

            } else {
                for (MockProgramTag mockProgramTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
                    // For example, a category with tag ids [5, 7] appears only if a type-1 catalog
                    // tag has id 5, and programs tagged 5 or 7 become its children.
                    if (mockProgramTag.getTypeId() == 1 && mockProgramTag.getId() == cat.getProgramTagIds().get(0)) {
                        List<Long> childsIds = Lists.newArrayList();
                        for (Long id : cat.getProgramTagIds()) {
                            for (MockProgramToTag mockProgramToTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramToTagList()) {
                                if (mockProgramToTag.getTagId() == id) {
                                    // A program that matches two of the tags is added here twice,
                                    // but the contains check below lists it only once.
                                    childsIds.add(mockProgramToTag.getProgramId());
                                }
                            }
                        }
                        List<MockProgram> childsNames = Lists.newArrayList();
                        for (MockProgram mockProgram : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
                            if (childsIds.contains(mockProgram.getId()))
                                childsNames.add(mockProgram);
                        }
                        listDataChild.put(mockProgramTag, childsNames);
                    }
                }
            }
        }
        return listDataChild;
    }

    /**
     * Builds the second level for the chosen program: one group per day that has at least one
     * exercise, with that day's exercises as children. It then slides the new list in and sets
     * isSecondAdapter.
     */
    public void pickExercisesFromDay(Object dataList) {

        ArrayList<Pair<Object, ArrayList<Object>>> data = new ArrayList<>();
        if (dataList instanceof MockProgram) {
            MockProgram mockProgram = (MockProgram) dataList;
            for (MockProgramDay mockProgramDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
                // Boxed ids are compared with longValue so that equal values match even when they
                // are different Long objects.
                if (mockProgramDay.getProgramId().longValue() == mockProgram.getId().longValue()) {
                    ArrayList<Object> exercises = new ArrayList<Object>();
                    for (MockProgramExercise mockProgramExercise : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramExercisesList()) {
                        if (mockProgramExercise.getDayId().longValue() == mockProgramDay.getId().longValue()) {
                            exercises.add(mockProgramExercise);
                        }
                    }
                    if (!exercises.isEmpty()) {
                        Pair<Object, ArrayList<Object>> pair = new Pair<Object, ArrayList<Object>>(mockProgramDay, exercises);
                        data.add(pair);
                        // The title is set only when a day with exercises is found, so a program
                        // whose days are all empty leaves the title unchanged.
                        setTitle(mockProgram.getName());
                    }
                }
            }
        } else {
            Program program = (Program) dataList;
            // The program is reloaded by id, and its days are read from the reloaded object rather
            // than the one passed in.
            program = (Program) DBHelper.getInstance().READ.getProgramById(program.getId());
            for (ProgramDay cart : program.getDays()) {
                ArrayList<Object> exercises = Lists.newArrayList();
                exercises.addAll(cart.getExercises());
                if (!exercises.isEmpty()) {
                    Pair<Object, ArrayList<Object>> pair = new Pair<Object, ArrayList<Object>>(cart, exercises);
                    data.add(pair);
                    setTitle(program.getLocalisedName());
                }
            }
        }

        Log.d("log", String.valueOf(data.size()));
        secondAdapter = new PickExercisesExpandableListAdapter(this, data);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.left_in);
        expListView.setAdapter(secondAdapter);
        // Set only after the new adapter is in place; from then on, back returns to the program
        // list.
        isSecondAdapter = true;
        expListView.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // From the exercise list, back rebuilds the program list from scratch. It swaps that list
        // in only when the slide-out animation ends, so the exercise list stays visible while it
        // animates.
        if (isSecondAdapter) {
            //fetch and show expanded list
            Map<MockProgramTag, List<?>> listDataChild = prepareListData();
            List<MockProgramTag> listDataHeader = Lists.newArrayList();

            // Adding header data
            listDataHeader.addAll(listDataChild.keySet());

            final PickProgramExpandableListAdapter mAdapter = new PickProgramExpandableListAdapter(this, listDataHeader, listDataChild);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    expListView.setAdapter(mAdapter);
                    // Cleared only when the animation ends, so a second back press during the
                    // animation takes this branch again.
                    isSecondAdapter = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            expListView.startAnimation(animation);
            // menu is set in onCreateOptionsMenu, so this branch relies on the options menu
            // already being created.
            MenuItem item = menu.findItem(R.id.action_enter);
            item.setVisible(false);
            setTitle(R.string.select_exercises);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner controller can be null if initShopBanner returned none, so each lifecycle
        // call is guarded.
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
        // Sends one screen-view hit per resume, named after this class.
        if ((mTracker != null)) {
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


}
