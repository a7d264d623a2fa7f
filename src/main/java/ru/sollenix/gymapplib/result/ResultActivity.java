/*
 * Runs the screen where results are logged for one exercise of a workout day while rest and
 * workout timers run. onCreate reads the exercise and day ids from the intent and loads that day's
 * exercises from the database or the catalog program. It then builds a ViewPager of ResultFragment
 * pages and restores the two persisted chronometers. The inner ToolbarController drives both
 * timers and the play/pause icons from the header buttons, the collapsed-toolbar menu and the FAB.
 * finishWorkout stops the timers and notifications, removes the per-exercise comments and rebuilds
 * the pages. Dialogs are tracked so they can be hidden before state is saved.
 */
package ru.sollenix.gymapplib.result;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.common.base.Preconditions;
import com.melnykov.fab.FloatingActionButton;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import library.minimize.com.chronometerpersist.ChronometerPersist;

import org.apache.commons.lang3.ArrayUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.excercise.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.result.interfaces.controllers.IToolbarController;
import ru.sollenix.gymapplib.result.utils.AppBarStateChangeListener;
import ru.sollenix.gymapplib.result.utils.FullTimerTickListener;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.result.utils.WheelFragmentDialog;
import ru.sollenix.gymapplib.service.TimerService;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.settings.SettingsLogic;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.NotificationBroadcastReceiver;
import ru.sollenix.gymapplib.utils.NotificationHelper;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingDurationManger;
import ru.sollenix.gymapplib.utils.timer.IChronometerPersist;
import ru.sollenix.gymapplib.utils.timer.Timer;
import ru.sollenix.gymapplib.utils.timer.TimerPersist;
import ru.sollenix.gymapplib.utils.timer.TimerUtil;
import ru.sollenix.gymapplib.utils.timer.settings.SettingType;
import ru.sollenix.gymapplib.utils.timer.settings.SettingsObserver;

public class ResultActivity extends AbstractAnimateTransitionActivity implements TimerActivityController {
    public static final String TAG = ".ResultActivity";
    /**
     * Prefix of default-preference keys that hold per-exercise comments, as COMMENT + exercise id;
     * finishWorkout removes them for every exercise of the day.
     */
    private static final String COMMENT = "comment_";
    @State
    protected Boolean notificationLaunch = false;
    @State
    protected Boolean forFinish;
    /**
     * Static reference to the last created instance; timer callbacks and Glide calls use it as
     * their context.
     */
    public static ResultActivity activity;
    private ImageView toolbarImage;
    private ResultFragment curResultFragment;
    @State
    protected long ex_id;
    @State
    protected long pr_day_id;
    @State
    protected boolean isCurrentProgramDeleted = false;
    @State
    protected Boolean isCatalogProgram;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private RelativeLayout toolbarInfoRl;
    private IToolbarController toolbarController;
    private ImageView pause;
    private ImageView menuPause;
    private TextView menuTimerText;
    private int statusbarHeight;
    private AppBarLayout appBar;
    private AppBarLayout.OnOffsetChangedListener toolbarOffsetListener;
    private ResultFragmentAdapter mAdapter;
    /**
     * Rest timer: counts down from the stored time, or counts up when the stopwatch setting is on.
     * It is also registered as a settings observer for TIMER_TIME.
     */
    private IChronometerPersist timer;
    /**
     * Whole-workout timer: always counts up and shows hours.
     */
    private IChronometerPersist fullTimer;
    private MaterialDialog stopWorkoutDialog;
    private AdsController adsController = null;
    /**
     * Set by emergencyFinish so that onCreateOptionsMenu inflates no menu while the activity is
     * closing.
     */
    private boolean emergencyFinishing = false;
    /**
     * Holds the one wheel dialog currently shown; hideDialog swaps it atomically and hides the
     * previous one.
     */
    private final AtomicReference<DialogHolder> dialogReference = new AtomicReference<>();

    public Boolean getNotificationLaunch() {
        return notificationLaunch;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep_screen_on preference keeps the display awake for the whole time this screen is
        // open.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_result);

        // Published before any view setup because listeners and helpers created below read
        // ResultActivity.activity.
        activity = this;

        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarImage = (ImageView) findViewById(R.id.result_header);

        // Restore saved instance state, e.g. after rotation
        Icepick.restoreInstanceState(this, savedInstanceState);

        // getting extras from intent
        getStateFromIntent();
        // The list is loaded once here and shared by the validity check and the pager.
        // checkExercises may already call emergencyFinish before the timers exist.
        List<Exercise> exerciseListInTraining = exerciseListInTraining();
        checkExercises(exerciseListInTraining);

        // Any RuntimeException during setup is logged, and the screen is then closed through
        // emergencyFinish instead of being left half built.
        try {

            initFab();
            initViewPagerAndTabs(exerciseListInTraining);

            // Shows the stop-workout dialog when the activity was launched with the STOP action.
            forFinish();

            final LinearLayout linId = (LinearLayout) findViewById(R.id.linearIdEx);
            final LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout_result_activity);

            adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
            // Pro users get no shop banner padding around the content.
            if (AndroidApplication.getInstance().isProVersion()) {
                linId.setPadding(0, 0, 0, 0);
            }


            // Must run after the pager is built; onResume and the toolbar controller expect timer
            // and fullTimer to be set.
            initTimerController();

            AndroidApplication application = (AndroidApplication) getApplication();
            application.getDefaultTracker();

        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
            emergencyFinish();
        }

    }

    /**
     * Reads launch parameters from the intent extras. If the extras are missing, the resulting
     * exception is logged and the fields keep their restored or default values.
     */
    private void getStateFromIntent() {
        try {
            ex_id = getIntent().getExtras().getLong("ex_id");
            pr_day_id = getIntent().getExtras().getLong("tr_id");
            isCatalogProgram = getIntent().getExtras().getBoolean("is_mock");
            // The for_finish extra is read, but it is replaced on the next lines by whether the
            // intent action is exactly "STOP".
            forFinish = getIntent().getExtras().getBoolean("for_finish");

            final String action = getIntent().getAction();
            forFinish = (action != null && action.equals("STOP"));

            // notificationLaunch and isCurrentProgramDeleted change only when the key is present,
            // so their defaults or Icepick-restored values otherwise stay.
            if (getIntent().getExtras().containsKey("notificationLaunch")) {
                notificationLaunch = getIntent().getExtras().getBoolean("notificationLaunch");
            }

            if (getIntent().getExtras().containsKey("isCurrentProgramDeleted")) {
                isCurrentProgramDeleted = getIntent().getExtras().getBoolean("isCurrentProgramDeleted");
            }

        } catch (Throwable e) {
            Log.e(TAG, "error while getting extras from intent");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) {
            adsController.onPause();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar and app bar are looked up again and the offset listener is attached on each
        // resume; onCreateOptionsMenu also uses the appBar field set here.
        initToolbar();
        if (adsController != null) {
            adsController.onResume();
        }

        // Both chronometers reload their persisted running state, so time keeps counting while the
        // activity is in the background.
        timer.resumeState();
        fullTimer.resumeState();

        fullTimer.clearListenerList();
        fullTimer.addOnClickListener(new FullTimerTickListener(curResultFragment, fullTimer));

        // Reapplied on every resume because the stopwatch setting may have changed in
        // SettingsActivity.
        timer.setCountDown(!TimerUtil.isUseStopwatch());

        // Shows the pause icon when the rest timer is already running; otherwise the layout's
        // default icon stays.
        if (timer.isRunning()) {
            RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();
            Glide.with(activity).load(R.drawable.pause).apply(requestOptions).into(pause);
        }

        // add listener for time changing
        if (!SettingsLogic.contains(SettingType.TIMER_TIME, (SettingsObserver) timer))
            SettingsLogic.addListener(SettingType.TIMER_TIME, (SettingsObserver) timer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu while the activity is closing after an emergency finish.
        if (emergencyFinishing) {
            return false;
        }

        getMenuInflater().inflate(R.menu.result_menu, menu);

        // The timer text, pause and restart views live in the inflated menu layout and give the
        // same controls as the header while the app bar is collapsed.
        final View menuTimerLayout = menu.findItem(R.id.action_timer).getActionView();
        menuTimerText = (TextView) menuTimerLayout.findViewById(R.id.menu_timer);
        menuPause = (ImageView) menuTimerLayout.findViewById(R.id.menu_pause);
        ImageView menuRestart = (ImageView) menuTimerLayout.findViewById(R.id.menu_restart);

        menuPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarController.onClickPause();
            }
        });

        menuRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarController.onClickRestart();
            }
        });

        // Syncs the menu pause icon with a rest timer that was already running when the menu was
        // built.
        if (timer != null && timer.isRunning()) {
            RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();
            Glide.with(activity).load(R.drawable.pause)
                    .apply(requestOptions).into(menuPause);
        }

        final ArrayList<View> menuViews = new ArrayList<>();
        menuViews.add(menuTimerText);
        menuViews.add(menuPause);
        menuViews.add(menuRestart);

        // The menu copies of the controls are visible only when the app bar is fully collapsed. In
        // every other state they are hidden, and at full expansion the FAB is shown again.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    for (View view : menuViews) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    for (View view : menuViews) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    if (state == State.EXPANDED) {
                        fab.show();
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Always returns true, including for item ids that are not handled here.
        switch (id) {
            case android.R.id.home:
                try {
                    // Back navigation can throw IllegalStateException after state is saved; it is
                    // logged and ignored so the activity does not crash.
                    onBackPressed();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "onBackPressed after onSaveInstanceState, ignored", e);
                }
                break;
            case R.id.action_day_menu:
                // The popup is anchored to the menu item's own view.
                final View menuItemView = findViewById(id);
                showPopUpMenu(menuItemView);
                break;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Open dialogs are dismissed before the state is saved, and the held wheel dialog is
        // cleared, so no dialog is shown after the state is saved.
        hideDialog(null);
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clear listener of time changing
        if (SettingsLogic.contains(SettingType.TIMER_TIME, (SettingsObserver) timer))
            SettingsLogic.removeListener(SettingType.TIMER_TIME, (SettingsObserver) timer);

        if (activity == this) {
            activity = null;
        }
    }


    /**
     * Builds the two persisted timers and wires the header buttons to the toolbar controller.
     * onCountDownTimeChanged calls it again, so it must be able to run more than once.
     */
    private void initTimerController() {
        final SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);

        final Timer timerChronometer = (Timer) findViewById(R.id.timer);
        final Timer fullTimerChronometer = (Timer) findViewById(R.id.full_time);

        final Long storedTime = TimerUtil.getStoredTime(preferences);
        final boolean countDown = !TimerUtil.isUseStopwatch();

        // A stopwatch starts from now. A countdown timer's base is placed storedTime in the past,
        // e.g. storedTime 60000 gives a base 60 seconds before the current elapsed time.
        if (!countDown) {
            timerChronometer.setBase(SystemClock.elapsedRealtime());
        } else {
            timerChronometer.setBase(SystemClock.elapsedRealtime() - storedTime);
        }

        fullTimerChronometer.setBase(SystemClock.elapsedRealtime());

        toolbarController = new ToolbarController();

        timer = new TimerPersist.Builder(preferences)
        .chronometerPersist(ChronometerPersist.getInstance(timerChronometer, preferences))
        .timer(timerChronometer)
        .countDown(countDown)
        .hourFormat(false)
        .onTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (!TimerUtil.isUseStopwatch()) {
                    // Read on each tick so a changed countdown length takes effect without
                    // rebuilding the timer.
                    Long storedTime = TimerUtil.getStoredTime(preferences);
                    if (SystemClock.elapsedRealtime() - timer.getBase() >= storedTime) {
                        RequestOptions requestOptions = new RequestOptions()
                                .dontTransform();
                        Glide.with(ResultActivity.activity).load(R.drawable.play)
                                .apply(requestOptions).into(pause);

                        // The menu views are null until onCreateOptionsMenu has run, so every
                        // access to them is guarded.
                        if (menuPause != null) {
                            Glide.with(ResultActivity.activity)
                                    .load(R.drawable.play)
                                    .apply(requestOptions).into(menuPause);
                        }
                    }
                }

                if (menuTimerText != null) {
                    menuTimerText.setText(chronometer.getText());
                }
            }
        }).build();

        fullTimer = new TimerPersist.Builder(preferences)
        .chronometerPersist(ChronometerPersist.getInstance(fullTimerChronometer, preferences))
        .timer(fullTimerChronometer)
        .countDown(false)
        .hourFormat(true)
        .build();

        findViewById(R.id.timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarController.onClickTimerText();
            }
        });

        pause = (ImageView) findViewById(R.id.pause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarController.onClickPause();
            }
        });

        findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarController.onClickRestart();
            }
        });

        // TimerUtil is set up only after both timers are built.
        TimerUtil.initializeTimer();
    }

    /**
     * Fades the header image and info layout as the app bar collapses, using the toolbar height
     * plus the status bar height as the collapsed height.
     */
    private void initToolbar() {

        statusbarHeight = getStatusBarHeight();

        toolbarInfoRl = (RelativeLayout) findViewById(R.id.layout_toolbar_info);

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        appBar.removeOnOffsetChangedListener(toolbarOffsetListener);
        toolbarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // Alpha from 0 to 255 according to how far the app bar is expanded.
                Float y = ((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight) * 255;

                if (toolbarImage != null) {
                    toolbarImage.setImageAlpha(Math.round(y));

                }

                // Apply the alpha to the Layout
                toolbarInfoRl.setAlpha(y / 255);
            }
        };
        appBar.addOnOffsetChangedListener(toolbarOffsetListener);
    }

    /**
     * Sets up the FAB that opens the wheel dialog for entering a new set on the current page's
     * exercise.
     */
    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setColorNormal(getResources().getColor(R.color.primary_orange));
        fab.setColorPressed(getResources().getColor(R.color.dark_primary_orange));
        fab.setColorRipple(getResources().getColor(R.color.light_primary_orange));

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    WheelFragmentDialog dialog = curResultFragment.attachWheelFragment(getResources().getString(R.string.new_set),
                            activity, null);

                    final ArrayList<String> latestData = ((ResultAdapter) curResultFragment.getAdapter()).getLatestData();
                    final ArrayList<String> data = ((ResultAdapter) curResultFragment.getAdapter()).getData();

                    // If the page's data still contains an "EMPTY" placeholder row, the dialog is
                    // prefilled from latestData at the same index. Otherwise it is prefilled with
                    // the two values of the last set stored in the database, or left empty when
                    // there is none.
                    if (data.contains("EMPTY")) {
                        dialog.setTrainingExerciseSet(curResultFragment.getResultDbController(activity).getSetValues(latestData.get(data.indexOf("EMPTY"))));
                    } else {
                        TrainingExSet set = curResultFragment.getResultDbController(activity).getLastTrainingExSetFromDb();
                        if (set != null) {
                            ArrayList<Double> trainingExSet = new ArrayList<>();
                            trainingExSet.add(set.getValue1());
                            trainingExSet.add(set.getValue2());
                            dialog.setTrainingExerciseSet(trainingExSet);
                        }
                    }

                    // Registers this dialog as the held one and hides any previously held dialog
                    // and the stop dialog before showing.
                    hideDialog(dialog);
                    dialog.show(getFragmentManager(), "dialog");
                } catch (NullPointerException e) {
                    Log.e(TAG, null, e);
                    recreate();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Try to show dialog after onSaveInstanceState", e);
                }
            }
        });
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    /**
     * Builds the exercise pager and tabs, opens the page of ex_id and keeps curResultFragment and
     * ex_id in step with the selected page. A new adapter is made only when mAdapter is null, so
     * finishWorkout clears it to force a rebuild.
     */
    private void initViewPagerAndTabs(final List<Exercise> exerciseListInTraining) {
        if (mAdapter == null) {

            mAdapter = new ResultFragmentAdapter(getFragmentManager(), pr_day_id,
                    isCatalogProgram, exerciseListInTraining);
        }

        final ViewPager mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(mAdapter);

        final TabLayout tabs = (TabLayout) findViewById(R.id.tabBar);
        tabs.setupWithViewPager(mPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clears the header image when leaving a tab so the previous exercise's picture is
                // not shown while the new one loads.
                toolbarImage.setImageBitmap(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // jump to current ex_id
        Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
        // Relies on Exercise equality between the database lookup and the list entries. When ex_id
        // is not in the list, the pager keeps its current page.
        final int exercisePosition = exerciseListInTraining.indexOf(exercise);
        if (exercisePosition!= -1) {
            mPager.setCurrentItem(exercisePosition);
        }

        // set current fragment as field
        curResultFragment = (ResultFragment) mAdapter.getItem(exercisePosition != -1 ? exercisePosition : mPager.getCurrentItem());
        setImage(curResultFragment.getExercise());

        // add changing state listener
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes update ex_id, which the popup menu, the notification and the
                // history screen all use.
                curResultFragment = (ResultFragment) mAdapter.getItem(position);
                ex_id = curResultFragment.getExercise().getId();
                setImage(curResultFragment.getExercise());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Exercises of a catalog program come from the catalog data; all others come from the database
     * program day.
     */
    private List<Exercise> exerciseListInTraining() {
        return isCatalogProgram ?
                extractExerciseFromProgramDay(pr_day_id) :
                DBHelper.getInstance(this).READ.getExerciseListInProgramDay(pr_day_id);
    }

    /**
     * A deleted program always closes the screen. A launch from the notification closes it only
     * when ex_id is no longer one of the day's exercises; otherwise nothing is done.
     */
    private void checkExercises(List<Exercise> exerciseListInTraining) {
        if (isCurrentProgramDeleted) {
            emergencyFinish();
        } else if (notificationLaunch){
            boolean abort = true;
            for (Exercise exrc : exerciseListInTraining) {
                if (exrc.getId().equals(ex_id)) {
                    abort = false;
                    break;
                }
            }
            if (abort)
                emergencyFinish();
            return;
        }
    }

    /**
     * Closes the screen after a failure or invalid launch. A failing finishWorkout (for example,
     * when the timers are not built yet) is only logged, so the timer service is still stopped and
     * the activity still finishes.
     */
    public void emergencyFinish() {
        emergencyFinishing = true;

        try {
            finishWorkout();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }

        AndroidApplication.getAppContext()
                .stopService(new Intent(AndroidApplication.getAppContext(), TimerService.class));
        Toast.makeText(activity, getResources().getString(R.string.workout_finished), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Keeps the catalog program order: every catalog program exercise with a matching day id is
     * mapped to its exercise id and then looked up in the catalog table by master id.
     */
    private List<Exercise> extractExerciseFromProgramDay(final Long tr_id) {
        final List<Exercise> collect = new ArrayList<>();
        Stream.of(CatalogProgramFactory.getInstance().fetchMockProgramObject()
                .getMockProgramExercisesList())
                .filter(mockProgramExercise -> mockProgramExercise.getDayId().equals(tr_id))
                .map(MockProgramExercise::getExerciseId)
                .forEach(exId ->
                        collect.add(DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                                .getExerciseFromCatalogByMasterId(exId))
                );
        return collect;
    }


    /**
     * Returns 0 below Lollipop or when the system has no status_bar_height dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Loads the exercise picture into the collapsing header. A bundled drawable named "i" plus the
     * file name is shown first as a fading thumbnail, then the remote image replaces it. For
     * technique_2 "abc", the file name is "abc" and the drawable looked up is "iabc".
     */
    private void setImage(Exercise exercise) {
        String urlAddress = "http://images.example/img/origs/"
                + exercise.getTechnique_2()
                + ".jpg";

        toolbarImage = (ImageView) findViewById(R.id.result_header);

        // Takes the text between the last '/' and the last '.', which is exactly the technique_2
        // value framed by the fixed path and ".jpg".
        final String fileNameWithoutExtn = urlAddress.substring(urlAddress.lastIndexOf('/') + 1,
                urlAddress.lastIndexOf('.'));
        int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", getPackageName());

        // Starts the view fully transparent and fades it in over 2.5 seconds; used for both the
        // thumbnail and the full image.
        ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeAnim.setDuration(2500);
                fadeAnim.start();
            }
        };
        // ic_default_training is shown if the remote load fails; dontTransform keeps the image
        // unscaled by Glide.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_default_training)
                .dontTransform();

        RequestBuilder<Drawable> builder = Glide.with(this).load(urlAddress).apply(options);
        RequestManager manager = Glide.with(this);
        // bundled drawable as thumbnail, or the default image if there is none
        if (imageRes == 0) {
            imageRes = R.drawable.ic_default_training;
        }

        builder.thumbnail(manager
                .load(imageRes).apply(options).transition(GenericTransitionOptions.with(animationObject)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed (@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady (Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide apply the fade transition itself for the
                        // first resource. For later resources a cross-fade is run directly on the
                        // target, and its result decides whether Glide's own transition is
                        // skipped.
                        return isFirstResource
                                ? false
                                : new DrawableCrossFadeFactory.Builder().build().build(dataSource, false).transition(resource, (Transition.ViewAdapter)target);
                    }
                })
                .transition(GenericTransitionOptions.with(animationObject))
                .into(toolbarImage);
    }

    /**
     * Returns the resource id, 0 when the name is not found, or -1 if the lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds a confirm dialog whose positive button ends the workout and whose negative button
     * cancels it. The new dialog is kept in stopWorkoutDialog so hideDialog can dismiss it later.
     */
    private MaterialDialog getStopDialog() {
        final String title = getResources().getString(R.string.do_you_really_want_to_finish_current);
        final String cancelButton = getResources().getString(R.string.cancel_1);
        final String btnStop = getResources().getString(R.string.finish_1);
        stopWorkoutDialog = DialogProvider.createSimpleDialog(this, title, null, btnStop,
                cancelButton, new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finishWorkout();
                    }

                    @Override
                    public void onNegativeClick() {
                        stopWorkoutDialog.cancel();
                    }
                }
        );

        // Runs after stopWorkoutDialog has been replaced. It hides the held wheel dialog and
        // dismisses the new, not yet shown, stop dialog before the caller shows it.
        ResultActivity.this.hideDialog(null);

        return stopWorkoutDialog;
    }


    public void showPopUpMenu(View v) {
        // The theme wrapper gives the popup the Toolbar_Popup style instead of the activity theme.
        final Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.Toolbar_Popup);
        PopupMenu popup = new PopupMenu(wrapper, v);

        popup.inflate(R.menu.popup_result);
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_history:
                        // Uses ex_id, which follows the currently selected page.
                        openHistoryDetailActivity(ex_id);
                        break;
                    case R.id.action_description:
                        Exercise ex = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
                        // Only exercises with a description open the detail screen; otherwise a
                        // toast is shown.
                        if (ex.getDescription() != null) {
                            startExerciseViewActivity(ex);
                        } else {
                            Toast.makeText(ResultActivity.this,
                                    R.string.no_description, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.action_options:
                        Intent intentStat = new Intent(ResultActivity.this, SettingsActivity.class);
                        intentStat.putExtra("simple backstack", true);
                        // Opens settings with request code 555. On return, onResume reapplies the
                        // stopwatch mode.
                        startActivityForResult(intentStat, 555);
                        break;
                    case R.id.action_stop:
                        try {
                            getStopDialog().show();
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "Try to show dialog after onSaveInstanceState", e);
                        }
                        break;

                }
                // Always returns false, so the click is reported as not consumed.
                return false;
            }
        });
    }

    protected void openHistoryDetailActivity(final long ex_id) {
        Intent intentOpenAct = new Intent(ResultActivity.this, ExerciseHistoryActivity.class);
        intentOpenAct.putExtra("ex_id", ex_id);
        // history_type 1 is passed unchanged to ExerciseHistoryActivity.
        intentOpenAct.putExtra("history_type", 1);
        startActivity(intentOpenAct);
    }

    /**
     * Opens the exercise detail screen together with the ids of every exercise of the day, unboxed
     * into a long array, taken from the catalog or the database like exerciseListInTraining.
     */
    private void startExerciseViewActivity(Exercise exercise) {
        Intent intent = new Intent(this, ExerciseViewActivity.class);
        intent.putExtra("ex_id", exercise.getId());
        final List<Long> longList;
        if (isCatalogProgram) {
            longList = CatalogProgramFactory
                    .getInstance().fetchMockProgramObject()
                    .extractExerciseIdFromProgramDay(pr_day_id);
        } else {
            longList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdsInTraining(pr_day_id);
        }
        intent.putExtra("exercise_array",
                ArrayUtils.toPrimitive(longList.toArray(new Long[longList.size()])));
        startActivity(intent);
    }


    /**
     * Replaces the held dialog with the given one (null clears it) and hides the one that was held
     * before. It also dismisses the stop-workout dialog whenever one was ever created.
     */
    public void hideDialog(DialogHolder dialogHolder) {
        final DialogHolder dialog = dialogReference.getAndSet(dialogHolder);
        if (dialog != null) {
            dialog.hide();
        }

        if (stopWorkoutDialog != null) {
            stopWorkoutDialog.dismiss();
        }
    }

    /**
     * The flag is cleared before the dialog is shown, so later calls in this instance do nothing.
     * A show after state save is only logged.
     */
    private void forFinish() {
        if (forFinish) {
            forFinish = false;
            try {
                getStopDialog().show();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Try to show dialog after onSaveInstanceState", e);
            }
        }
    }


    /**
     * Links the header and menu buttons, the FAB and the settings dialog to the two timers and
     * TimerUtil, and keeps the play/pause icons in step with the rest timer.
     */
    private class ToolbarController implements IToolbarController {

        @Override
        public void onClickTimerText() {
            // The time dialog is offered only in countdown mode; a stopwatch has no length to
            // edit.
            if (timer.isCountDown()) {
                TimerUtil.showChangeTimeDialog(activity, this);
            }
        }

        /**
         * If either timer runs, the rest timer is first reset if it needs a restart, and then
         * paused or resumed. If neither runs, both are started and the icons become pause icons.
         */
        @Override
        public void onClickPause() {
            check();
            if (timer.isRunning() || fullTimer.isRunning()) {
                if (timer.isNeedRestart()) {
                    timer.setBase(SystemClock.elapsedRealtime());
                    onClickRestart();
                }
                switchState();
            } else {
                start();
                RequestOptions requestOptions = new RequestOptions()
                        .dontTransform();

                Glide.with(activity).load(R.drawable.pause).apply(requestOptions).into(pause);
                Glide.with(activity).load(R.drawable.pause).apply(requestOptions).into(menuPause);
            }
        }

        /**
         * A running timer is stopped and started again. A stopped timer is started and stopped at
         * once, so it stays stopped but is reset. TimerUtil is reset in both cases.
         */
        @Override
        public void onClickRestart() {
            check();
            if (timer.isRunning()) {
                timer.stopChronometer();
                timer.startChronometer();
            } else {
                timer.startChronometer();
                timer.stopChronometer();
            }
            TimerUtil.reset();
        }

        @Override
        public void start() {
            check();
            timer.startChronometer();
            fullTimer.startChronometer();
            TimerUtil.start();
        }


        @Override
        public void stop() {
            check();
            timer.stopChronometer();
            fullTimer.stopChronometer();
            TimerUtil.stop();
        }

        /**
         * Throws NullPointerException with a message if either timer has not been built yet; every
         * controller action except switchState checks this first.
         */
        @Override
        public void check() throws NullPointerException {
            Preconditions.checkNotNull(timer, "expected timer not null");
            Preconditions.checkNotNull(fullTimer, "expected fullTimer not null");
        }

        /**
         * Toggles only the rest timer and its icons; the full workout timer is left as is.
         * menuPause is guarded because the menu may not exist yet.
         */
        @Override
        public void switchState() {
            final RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();

            if (!timer.isRunning()) {
                timer.startChronometer();
                Glide.with(ResultActivity.activity).load(R.drawable.pause)
                        .apply(requestOptions).into(pause);

                if (menuPause != null) {
                    Glide.with(ResultActivity.activity).load(R.drawable.pause)
                            .apply(requestOptions).into(menuPause);
                }
                TimerUtil.start();
            } else if (timer.isRunning()) {
                timer.pauseChronometer();

                Glide.with(ResultActivity.activity).load(R.drawable.play)
                        .apply(requestOptions).into(pause);

                if (menuPause != null) {
                    Glide.with(ResultActivity.activity).load(R.drawable.play)
                            .apply(requestOptions).into(menuPause);
                }
                TimerUtil.stop();
            }
        }

        /**
         * Shows play icons and stops both timers and TimerUtil.
         */
        @Override
        public void finish() {
            check();
            final RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();
            Glide.with(ResultActivity.activity).load(R.drawable.play).apply(requestOptions).into(pause);
            if (menuPause != null) {
                Glide.with(ResultActivity.activity).load(R.drawable.play)
                        .apply(requestOptions).into(menuPause);

            }
            stop();
        }

        /**
         * When a timer is already running, the rest timer is resumed if paused or started again if
         * running, always with pause icons. Otherwise both timers start. menuPause is used without
         * a null check in both paths.
         */
        @Override
        public void onClickFab() {
            check();
            if (timer.isRunning() || fullTimer.isRunning()) {

                if (!timer.isRunning()) {
                    switchState();
                } else {
                    timer.startChronometer();
                    final RequestOptions requestOptions = new RequestOptions()
                            .dontTransform();
                    Glide.with(ResultActivity.activity).load(R.drawable.pause).apply(requestOptions).into(pause);
                    Glide.with(ResultActivity.activity).load(R.drawable.pause).apply(requestOptions).into(menuPause);
                    TimerUtil.start();
                }
            } else {
                start();
                RequestOptions requestOptions = new RequestOptions()
                        .dontTransform();

                Glide.with(activity).load(R.drawable.pause).apply(requestOptions).into(pause);
                Glide.with(activity).load(R.drawable.pause).apply(requestOptions).into(menuPause);
            }
        }

        /**
         * Rebuilds both timers with the new stored time and then resets the rest timer.
         */
        @Override
        public void onCountDownTimeChanged() {
            if (SettingsLogic.contains(SettingType.TIMER_TIME, (SettingsObserver) timer))
                SettingsLogic.removeListener(SettingType.TIMER_TIME, (SettingsObserver) timer);
            initTimerController();
            if (!SettingsLogic.contains(SettingType.TIMER_TIME, (SettingsObserver) timer))
                SettingsLogic.addListener(SettingType.TIMER_TIME, (SettingsObserver) timer);
            onClickRestart();
        }
    }

    /**
     * Ends the workout: stops timers and notifications, closes open duration stamps, deletes the
     * day's session comments and rebuilds the pager so every page reloads.
     */
    @Override
    public void finishWorkout() {
        // Listener removal comes first, so fullTimer no longer calls the FullTimerTickListener
        // added in onResume.
        fullTimer.clearListenerList();

        toolbarController.finish();
        TrainingDurationManger.closeOpenTrainingStamps();
        NotificationBroadcastReceiver.getInstance().stopNotificationReceiver();
        NotificationHelper.getInstance(AndroidApplication.getAppContext()).stopShowNotification();

        // clear session comments
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext());
        final SharedPreferences.Editor editor = prefs.edit();
        // Only keys of the current day's exercises are removed; other exercises keep their
        // comments.
        for (Exercise exercise : exerciseListInTraining()) {
            if (prefs.contains(COMMENT + exercise.getId())) {
                editor.remove(COMMENT + exercise.getId());
            }
        }
        editor.apply();

        // Clearing the adapter forces initViewPagerAndTabs to build fresh fragments instead of
        // reusing the old ones.
        mAdapter = null;
        initViewPagerAndTabs(exerciseListInTraining());

        Toast.makeText(activity, getResources().getString(R.string.workout_finished), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts or resumes the timers like a FAB press, then shows the ongoing notification and
     * starts the receiver that handles its actions.
     */
    @Override
    public void startTimer() {
        toolbarController.onClickFab();
        NotificationHelper.getInstance(ResultActivity.this)
                .showNotification(ex_id, pr_day_id, isCatalogProgram);
        NotificationBroadcastReceiver.getInstance().startNotificationReceiver();
    }

    public IChronometerPersist getTimer() {
        return timer;
    }

    public IChronometerPersist getFullTimer() {
        return fullTimer;
    }

    public ResultFragment getCurResultFragment() {
        return curResultFragment;
    }
}
