/*
 * Lets the user pick a program and then exercises from its days, and records them as trainings on
 * the date passed in the Intent. onCreate shows a grouped list of programs: the user's own
 * programs and the catalog categories, both built by prepareListData. pickExercisesFromDay swaps
 * the same ExpandableListView to a list of days and their exercises and sets isSecondAdapter. The
 * enter action writes one training per day that has a checked exercise, then finishes with
 * RESULT_OK. Back, or the home arrow, swaps the program list back instead of closing while the
 * exercise list is shown.
 */
package ru.sollenix.gymapplib.history;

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
     * Intent extra key. Its value is a long of epoch milliseconds, turned into trainingDate.
     */
    public static final String TRAINING_DATE = "training_date";
    public ExpandableListView expListView;
    public Menu menu;
    private AdsController adsController = null;
    private Date trainingDate;
    /**
     * True while the exercise list is shown. onBackPressed sets it to false only when the
     * slide-out animation ends.
     */
    private boolean isSecondAdapter = false;
    /**
     * The exercise adapter that the enter action reads. pickExercisesFromDay replaces it each
     * time, and going back does not clear it.
     */
    private PickExercisesExpandableListAdapter secondAdapter;
    private Tracker mTracker;
    private LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_training);
        Toolbar tb = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras().containsKey(TRAINING_DATE))
            trainingDate = new Date(getIntent().getExtras().getLong(TRAINING_DATE));
        else
            finish();

        // Headers come from the key set of a HashMap, so group order follows the map's iteration
        // order, not the order of ProgramCategory.
        Map<MockProgramTag, List<?>> listDataChild = prepareListData();
        List<MockProgramTag> listDataHeader = Lists.newArrayList();
        listDataHeader.addAll(listDataChild.keySet());

        expListView = (ExpandableListView) findViewById(R.id.expandableListView);
        PickProgramExpandableListAdapter listAdapter = new PickProgramExpandableListAdapter(this,
                listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_training_menu, menu);
        // Kept so onBackPressed can hide the enter action again. It is null until the menu is
        // created.
        this.menu = menu;
        // The enter action starts hidden while the program list is shown.
        menu.findItem(R.id.action_enter).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The home arrow acts like Back, so on the exercise list it returns to the program list.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_enter) {
            // If no exercise list was ever opened, nothing is written, but the result is still
            // RESULT_OK.
            if (secondAdapter != null) {
                // checks runs parallel to data: checks.get(p).get(i) is the check state of
                // exercise i of day p. For example, checks [[false,true],[false,false]] writes
                // only day 0, with its second exercise.
                ArrayList<ArrayList<Boolean>> checks = secondAdapter.checks;
                ArrayList<Pair<Object, ArrayList<Object>>> data = secondAdapter.data;

                // Each day gets at most one training row, created only if at least one of its
                // exercises is checked. Days with nothing checked are skipped.
                for (int position = 0; position < checks.size(); position++) {
                    boolean isExerciseSelected = false;
                    for (int i = 0; i < checks.get(position).size(); i++)
                        if (checks.get(position).get(i)) {
                            isExerciseSelected = true;
                        }
                    if (!isExerciseSelected) {
                        continue;
                    } else {
                        long trId;
                        // A catalog day passes its getName and the flags 1L and 0L in the second
                        // and last positions. A day of the user's own program passes its
                        // getLocalisedName and 0L and 1L.
                        if (data.get(position).first instanceof MockProgramDay)
                            trId = DBHelper.getInstance().WRITE
                                    .insertTraining(((MockProgramDay) data.get(position).first).getId(), 1L, trainingDate.getTime(), ((MockProgramDay) data.get(position).first).getName(), 0L);
                        else
                            trId = DBHelper.getInstance().WRITE
                                    .insertTraining(((ProgramDay) data.get(position).first).getId(), 0L, trainingDate.getTime(), ((ProgramDay) data.get(position).first).getLocalisedName(), 1L);

                        // A second pass over the same checks links each checked exercise to the
                        // training id trId just created.
                        for (int i = 0; i < checks.get(position).size(); i++) {
                            if (checks.get(position).get(i)) {
                                Exercise ex;
                                // Exercises from the user's programs are already Exercise rows.
                                // Catalog exercises are looked up through
                                // getExerciseFromCatalogByMasterId using their exercise id.
                                if (data.get(position).second.get(i) instanceof Exercise)
                                    ex = (Exercise) data.get(position).second.get(i);
                                else {
                                    MockProgramExercise mockProgramExercise = (MockProgramExercise) data.get(position).second.get(i);
                                    ex = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(mockProgramExercise.getExerciseId());
                                }
                                // Every link is created with the same fixed values apart from the
                                // exercise id and trId: 0L, true and two nulls.
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingToExercise(new TrainingToExercise(null, ex.getId(), trId, 0L, true, null, null));
                            }
                        }
                    }
                }
            }
            setResult(RESULT_OK);
            finish();
        }

        // Returns true for every item, including ids that neither branch handles.
        return true;
    }

    /**
     * Builds the map from header tag to child list. MY_PROGRAM gets a tag made here, with id 0 and
     * name "my_program", holding the user's programs from the database. Every other category
     * becomes the catalog tag whose typeId is 1 and whose id equals the category's first tag id.
     * Its children are the catalog programs linked to any of the category's tag ids. For example,
     * tag ids [5,7] with links (5→10), (7→10), (7→12) give programs 10 and 12.
     */
    private Map<MockProgramTag, List<?>> prepareListData() {
        Log.d("ROTATE_PROBLEM", "prepareListData");
        Map<MockProgramTag, List<?>> listDataChild = Maps.newHashMap();

        for (ProgramCategory programCategory : ProgramCategory.values()) {
            if (programCategory == ProgramCategory.MY_PROGRAM) {
                MockProgramTag mockProgramTag = new MockProgramTag();
                mockProgramTag.setId(0L);
                mockProgramTag.setName("my_program");
                listDataChild.put(mockProgramTag, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList());
            } else {
                for (MockProgramTag mockProgramTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
                    // A category with no matching typeId 1 tag adds no group to the list.
                    if (mockProgramTag.getTypeId() == 1 && mockProgramTag.getId() == programCategory.getProgramTagIds().get(0)) {
                        //input category
                        List<Long> childsIds = Lists.newArrayList();
                        // childsIds can hold the same program id more than once when a program has
                        // several of the category's tags.
                        for (Long id : programCategory.getProgramTagIds()) {
                            for (MockProgramToTag mockProgramToTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramToTagList()) {
                                if (mockProgramToTag.getTagId() == id) {
                                    childsIds.add(mockProgramToTag.getProgramId());
                                }
                            }
                        }
                        List<MockProgram> childsNames = Lists.newArrayList();
                        // The loop runs over the program list and only checks membership, so each
                        // program is added at most once, in catalog order.
                        for (MockProgram mockProgram : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
                            if (childsIds.contains(mockProgram.getId())) {
                                childsNames.add(mockProgram);
                            }
                        }
                        listDataChild.put(mockProgramTag, childsNames);
                    }
                }
            }
        }

        return listDataChild;
    }

    /**
     * Accepts either a catalog MockProgram or a user Program and builds (day, exercises) pairs for
     * the exercise adapter. For a catalog program, days come from the catalog by program id and
     * exercises by day id. For a user program, it is read again from the database by id so its
     * days and exercises are loaded. The title becomes the program name only when at least one day
     * is kept.
     */
    public void pickExercisesFromDay(Object object) {
        ArrayList<Pair<Object, ArrayList<Object>>> data = new ArrayList<>();

        if (object instanceof MockProgram) {

            MockProgram programMock = (MockProgram) object;
            for (MockProgramDay programDayMock : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
                // Comparing longValue() compares the numbers, not the Long objects.
                if (programDayMock.getProgramId().longValue() == programMock.getId().longValue()) {
                    ArrayList<Object> exercises = new ArrayList<>();
                    for (MockProgramExercise programExerciseMock : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramExercisesList()) {
                        if (programExerciseMock.getDayId().longValue() == programDayMock.getId().longValue())
                            exercises.add(programExerciseMock);
                    }
                    // Days without exercises are left out, so they never show and can never
                    // produce a training.
                    if (!exercises.isEmpty()) {
                        Pair<Object, ArrayList<Object>> pair = new Pair<>(programDayMock, exercises);
                        data.add(pair);
                        setTitle(programMock.getName());
                    }
                }
            }
        } else {
            Program programInput = (Program) object;
            Program program = DBHelper.getInstance().READ.getProgramById(programInput.getId());

            for (ProgramDay day : program.getDays()) {
                ArrayList<Object> exercises = new ArrayList<>();
                exercises.addAll(day.getExercises());
                if (!exercises.isEmpty()) {
                    Pair<Object, ArrayList<Object>> pair = new Pair<>(day, exercises);
                    data.add(pair);
                    setTitle(program.getLocalisedName());
                }
            }
        }
        Log.d("log", String.valueOf(data.size()));
        // Replaces any earlier exercise adapter, and the enter action reads this one.
        secondAdapter = new PickExercisesExpandableListAdapter(this, data);
        Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.left_in);
        expListView.setAdapter(secondAdapter);
        // The flag is set right away, while going back clears it only after its animation.
        isSecondAdapter = true;
        expListView.startAnimation(slideLeft);
    }

    @Override
    public void onBackPressed() {
        if (isSecondAdapter) {
            Map<MockProgramTag, List<?>> listDataChild = prepareListData();
            List<MockProgramTag> listDataHeader = Lists.newArrayList();
            listDataHeader.addAll(listDataChild.keySet());
            final PickProgramExpandableListAdapter mAdapter = new PickProgramExpandableListAdapter(this,
                    listDataHeader, listDataChild);

            Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.right_out);
            slideLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    expListView.setAdapter(mAdapter);
                    isSecondAdapter = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            expListView.startAnimation(slideLeft);

            // The enter action is hidden again now that the program list is returning.
            menu.findItem(R.id.action_enter).setVisible(false);
            setTitle(R.string.select_exercises);
        } else
            super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because the banner controller may be absent, and the ads are only paused when it
        // exists.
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
        if (mTracker != null) {
            // Each resume sends one screen-view hit, named "Image~" followed by the simple class
            // name.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
