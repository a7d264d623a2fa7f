/*
 * Wires a navigation drawer into a host activity. It widens the drawer's left-edge swipe zone,
 * attaches an ActionBarDrawerToggle to the toolbar, and registers itself as the click listener on
 * eight menu rows in the activity's layout. A row click closes the drawer. Unless the host already
 * is the target screen, it also launches the matching activity after a short delay and highlights
 * the row. Hosts keep the instance, use drawerToggle() to sync the drawer indicator, and call
 * setFocusable to mark their own row.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.utils.Log;

public class NavigationDrawerActivityLogic implements View.OnClickListener {
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private Activity activity;
    private Toolbar toolbar;

    /**
     * Order matters: the edge size is adjusted and the toggle registered on the drawer before the
     * row listeners are attached. The host must already have called setContentView, because
     * initMenuClickListeners looks the rows up on the activity.
     */
    public NavigationDrawerActivityLogic(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        this.activity = activity;
        this.toolbar = toolbar;
        // 0.4 widens the swipe-to-open zone to 40% of the screen width, never below the drawer's
        // default.
        setDrawerLeftEdgeSize(activity, drawerLayout, 0.4f);
        drawerToggle = setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);
        initMenuClickListeners();
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
    }

    /**
     * Dispatches on the clicked row's id; ids other than the eight rows fall through the switch
     * and only close the drawer.
     */
    @Override
    public void onClick(View v) {
        Log.d("LOG_TAG", "activity.className: " + activity.getLocalClassName());
        switch (v.getId()) {
            case R.id.llStartTraining:
                Log.d("LOG_TAG", "start training");
                // When the host already is the target screen, the launch and highlight are
                // skipped, so tapping the current row only closes the drawer.
                if (!(activity instanceof StartTrainingActivity)) {
                    startIntentWithDelay(StartTrainingActivity.class);
                    // v is the row itself, and findViewById matches the view it is called on
                    // first, so this yields the clicked row.
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llStartTraining);
                    setFocusable(ll);
                }
                break;
            case R.id.llTraining:
                Log.d("LOG_TAG", "start training");
                if (!(activity instanceof ProgramActivity)) {
                    // Only this entry sets ProgramActivity's static start direction before
                    // launching it.
                    ProgramActivity.switchStartDirection(AbstractAnimateTransitionActivity.AnimateDirection.LEFT_DIRECTION);
                    startIntentWithDelay(ProgramActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llTraining);
                    setFocusable(ll);
                }
                break;
            case R.id.llExercises:
                Log.d("LOG_TAG", "start exercises");
                if (!(activity instanceof ExerciseMainActivity)) {
                    startIntentWithDelay(ExerciseMainActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llExercises);
                    setFocusable(ll);
                }
                break;
            case R.id.llCalender:
                Log.d("LOG_TAG", "start calender");
                if (!(activity instanceof CalendarMainActivity)) {
                    startIntentWithDelay(CalendarMainActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llCalender);
                    setFocusable(ll);
                }
                break;
            case R.id.llGraphs:
                Log.d("LOG_TAG", "start graphs");
                if (!(activity instanceof GraphMainActivity)) {
                    startIntentWithDelay(GraphMainActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llGraphs);
                    setFocusable(ll);
                }
                break;
            case R.id.llBodyMeasurements:
                Log.d("LOG_TAG", "start BodyParamsActivity");
                if (!(activity instanceof BodyParamsActivity)) {
                    startIntentWithDelay(BodyParamsActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llBodyMeasurements);
                    setFocusable(ll);
                }
                break;
            case R.id.llFood:
                Log.d("LOG_TAG", "start SportFoodActivity");
                if (!(activity instanceof SportFoodActivity)) {
                    startIntentWithDelay(SportFoodActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llFood);
                    setFocusable(ll);
                }
                break;
            case R.id.llSettings:
                Log.d("LOG_TAG", "start settings");
                // Settings is launched without highlighting its row.
                if (!(activity instanceof SettingsActivity)) {
                    startIntentWithDelay(SettingsActivity.class);
                }
                break;
        }
        // Runs right away, while the launch from startIntentWithDelay is still waiting on the
        // handler.
        drawerLayout.closeDrawers();
    }

    /**
     * Paints the row gray and tints its icon and label orange. It relies on child 0 being an
     * ImageView and child 1 a TextView; any other layout makes the casts throw ClassCastException.
     */
    public void setFocusable(LinearLayout ll) {
        ImageView iv;
        iv = (ImageView) ll.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);
        ll.setBackgroundColor(ContextCompat.getColor(drawerLayout.getContext(), R.color.selected_menu_gray));
        iv.setColorFilter(ContextCompat.getColor(drawerLayout.getContext(), R.color.primary_orange));
        tv.setTextColor(ContextCompat.getColor(drawerLayout.getContext(), R.color.primary_orange));
    }

    /**
     * Posts the launch 150 ms later to the looper of the thread that creates the Handler, so it
     * must be called on the UI thread, as onClick does.
     */
    private void startIntentWithDelay(Class activityClass) {
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the system window transition for the new activity.
        final Intent intent = new Intent(activity, activityClass).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        }, 150);
    }

    /**
     * Each lookup must find its row or setOnClickListener throws NullPointerException; all eight
     * rows share this one listener.
     */
    private void initMenuClickListeners() {
        activity.findViewById(R.id.llCalender).setOnClickListener(this);
        activity.findViewById(R.id.llGraphs).setOnClickListener(this);
        activity.findViewById(R.id.llExercises).setOnClickListener(this);
        activity.findViewById(R.id.llTraining).setOnClickListener(this);
        activity.findViewById(R.id.llSettings).setOnClickListener(this);
        activity.findViewById(R.id.llBodyMeasurements).setOnClickListener(this);
        activity.findViewById(R.id.llFood).setOnClickListener(this);
        activity.findViewById(R.id.llStartTraining).setOnClickListener(this);
    }

    /**
     * Hosts call syncState() on this in onPostCreate and forward onConfigurationChanged to it, as
     * SportFoodActivity does.
     */
    public ActionBarDrawerToggle drawerToggle() {
        return drawerToggle;
    }

    public DrawerLayout drawerLayout() {
        return drawerLayout;
    }

    /**
     * Uses reflection to reach DrawerLayout's private mLeftDragger and that ViewDragHelper's
     * mEdgeSize, the distance from the left edge within which a drag starts, and raises it. The
     * fields are looked up by name string, so a support library without them ends up in the catch.
     */
    public static void setDrawerLeftEdgeSize(Activity activity, DrawerLayout drawerLayout, float displayWidthPercentage) {
        try {
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);

            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Keeps the larger of the current size and the width fraction. On a 1080-pixel-wide
            // display with 0.4 that is (int) 432.0 = 432 pixels, unless the default already
            // exceeds it.
            edgeSizeField.setInt(leftDragger, Math.max(edgeSize, (int) (displayMetrics.widthPixels * displayWidthPercentage)));
        } catch (NoSuchFieldException |IllegalArgumentException |IllegalAccessException e) {
            // On failure the drawer keeps its default edge size and only the message is logged.
            Log.e("LOG_TAG", e.getMessage());
        }
    }
}
