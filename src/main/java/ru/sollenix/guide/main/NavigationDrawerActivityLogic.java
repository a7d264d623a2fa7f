/*
 * Drives a navigation drawer for a given activity. It widens the left-edge swipe area, attaches an
 * ActionBarDrawerToggle as a drawer listener, and registers itself as the click listener of seven
 * menu rows. A row click starts the matching activity after a short delay, unless the current
 * activity already is of that type, highlights the clicked row, and always closes the drawer. The
 * activity's layout must contain all seven row ids, because each lookup result is used directly.
 * Hosts reach the toggle and the layout through the two accessor methods.
 */
package ru.sollenix.guide.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.sollenix.guide.training.ProgramActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.main.BodyParamsActivity;
import ru.sollenix.gymapplib.main.CalendarMainActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.gymapplib.main.SportFoodActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Log;

public class NavigationDrawerActivityLogic implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Activity activity;
    private Toolbar toolbar;

    /**
     * Fields are assigned first because setupDrawerToggle and initMenuClickListeners read
     * activity, drawerLayout and toolbar.
     */
    public NavigationDrawerActivityLogic(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {

        this.drawerLayout = drawerLayout;
        this.activity = activity;
        this.toolbar = toolbar;
        // A fraction of 0.4 makes the swipe edge 40% of the screen width, for example 432 px on a
        // 1080 px wide screen.
        setDrawerLeftEdgeSize(activity, drawerLayout, 0.4f);
        drawerToggle = setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);
        initMenuClickListeners();
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // With a toolbar passed in, the toggle handles the toolbar's navigation icon. The two
        // strings describe the open and close actions for accessibility.
        return new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
    }

    @Override
    public void onClick(View v) {
        Log.d("LOG_TAG", "activity.className: " + activity.getLocalClassName());
        // Each case checks the host's type, so tapping the row of the screen already shown starts
        // nothing and only closes the drawer.
        switch (v.getId()) {
            case R.id.llTraining:
                Log.d("LOG_TAG", "start training");
                if (!(activity instanceof ProgramActivity)) {
                    startIntentWithDelay(ProgramActivity.class);
                    // View.findViewById returns the view itself when its id matches, so ll is the
                    // clicked row.
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llTraining);
                    setFocusable(ll);
                }
                break;
            case R.id.llExercises:
                Log.d("LOG_TAG", "start exercises");
                if (!(activity instanceof MainActivity)) {
                    startIntentWithDelay(MainActivity.class);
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
                // The settings row is not highlighted, unlike the other rows.
                if (!(activity instanceof SettingsActivity)) {
                    startIntentWithDelay(SettingsActivity.class);
                }
                break;
        }
        // Runs for every click, including ids that match no case.
        drawerLayout.closeDrawers();
    }

    /**
     * Marks a row as selected: gray background, orange icon and orange text. The row's child 0
     * must be an ImageView and child 1 a TextView, or the casts throw. Other rows are not reset
     * here.
     */
    public void setFocusable(LinearLayout ll) {
        ImageView iv = (ImageView) ll.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);
        ll.setBackgroundColor(ContextCompat.getColor(drawerLayout.getContext(), R.color.selected_menu_gray));
        iv.setColorFilter(ContextCompat.getColor(drawerLayout.getContext(), R.color.primary_orange));
        tv.setTextColor(ContextCompat.getColor(drawerLayout.getContext(), R.color.primary_orange));
    }

    /**
     * Defers the start by 150 ms on a Handler bound to the calling thread's looper, so
     * closeDrawers in onClick runs first. FLAG_ACTIVITY_NO_ANIMATION suppresses the window
     * transition.
     */
    private void startIntentWithDelay(final Class activityClass) {
        final Intent intent = new Intent(activity, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        }, 150);
    }

    private void initMenuClickListeners() {
        // Each id must exist in the activity's layout; a missing one makes findViewById return
        // null and this call throw.
        activity.findViewById(R.id.llCalender).setOnClickListener(this);
        activity.findViewById(R.id.llGraphs).setOnClickListener(this);
        activity.findViewById(R.id.llExercises).setOnClickListener(this);
        activity.findViewById(R.id.llTraining).setOnClickListener(this);
        activity.findViewById(R.id.llSettings).setOnClickListener(this);
        activity.findViewById(R.id.llBodyMeasurements).setOnClickListener(this);
        activity.findViewById(R.id.llFood).setOnClickListener(this);
    }

    public ActionBarDrawerToggle drawerToggle() {
        return drawerToggle;
    }

    public DrawerLayout drawerLayout() {
        return drawerLayout;
    }

    /**
     * Uses reflection to read DrawerLayout's private mLeftDragger and that helper's mEdgeSize,
     * then sets the edge to whichever is larger: the current edge or the given share of the screen
     * width. Example: current edge 60, width 1080, share 0.4 gives max(60, 432) = 432. It never
     * shrinks the edge. If a field is missing or inaccessible, the exception is logged and the
     * edge stays unchanged.
     */
    public static void setDrawerLeftEdgeSize(Activity activity, DrawerLayout drawerLayout, float displayWidthPercentage) {
        try {
            // find ViewDragHelper and set it accessible
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
            // find edgesize and set is accessible
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);
            // set new edgesize
            int displaySize = activity.getResources().getDisplayMetrics().widthPixels;
            // The int cast truncates, so 1000 * 0.45 = 450.0 gives 450, and 1001 * 0.4 = 400.4
            // gives 400.
            edgeSizeField.setInt(leftDragger, Math.max(edgeSize, (int) (displaySize * displayWidthPercentage)));
        } catch (NoSuchFieldException e) {
            Log.e("LOG_TAG", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("LOG_TAG", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("LOG_TAG", e.getMessage());
        }
    }


}
