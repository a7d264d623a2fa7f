/*
 * Builds the home page: a list of the statistics the user has chosen to show, the name of the
 * current training program, and buttons to start, continue or finish a workout. Statistic choices
 * live as booleans in the CHOSEN_STATISTIC preferences, which are seeded when the view is first
 * created and edited through a dialog; StatisticTask turns the enabled ones into rows off the UI
 * thread. LoadButtonsTask closes expired workouts, looks up the open one and toggles between the
 * start button and the continue panel. Each task is restarted from a lifecycle callback, and each
 * new run cancels the previous one.
 */
package ru.sollenix.gymapplib.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.stat.StatItem;
import ru.sollenix.gymapplib.customview.stat.StatItemArrayAdapter;
import ru.sollenix.gymapplib.customview.stat.StatisticEnum;
import ru.sollenix.gymapplib.customview.stat.StatisticValueFactory;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.service.TimerService;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.NotificationBroadcastReceiver;
import ru.sollenix.gymapplib.utils.NotificationHelper;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.TrainingDurationManger;

public class MainPageFragment extends Fragment implements View.OnClickListener {


    /**
     * Both dialogs are built once per onCreateView and are only shown from onClick.
     */
    private AlertDialog editStatListDialog;
    private MaterialDialog stopWorkoutDialog;
    /**
     * The latest task of each kind is kept so that a newer request can cancel it.
     */
    private StatisticTask statisticTask;

    private LoadButtonsTask loadButtonsTask;
    ImageView imageView;


    public static MainPageFragment newInstance() {
        MainPageFragment fragment = new MainPageFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_page_main, container, false);


        ImageButton editStat = (ImageButton) v.findViewById(R.id.edit_user_activity);
        // The program name is filled synchronously from the config and database here, and again
        // after any activity result.
        setCurrentProgramTextView((TextView) v.findViewById(R.id.current_programm_name));

        editStat.setOnClickListener(this);

        // Preferences must be seeded before onStart loads the statistic list, or every statistic
        // would read as false and the list would be empty.
        initStatPref();
        createEditStatListDialog();
        createDeletionDialog();


        return v;
    }


    @Override
    public void onStart() {
        Log.d("LOG_TAG", "BodyParamsPageFragment.onStart");
        // Any exception from the database helper is only logged, so the statistic list below still
        // loads.
        try {
            DBHelper.getInstance(AndroidApplication.getAppContext()).getVersion();
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        // onStart runs after onCreateView, so getView() is available to showCommonStatisticList.
        showCommonStatisticList();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Workout buttons are refreshed on every resume, so returning from a training screen shows
        // whether a workout is still open.
        manageWorkoutButtons();

        super.onResume();
    }

    private void initStatPref() {
        SharedPreferences sp = getActivity().getSharedPreferences("CHOSEN_STATISTIC", Context.MODE_PRIVATE);


        // Seeds only when some statistic may lack a stored flag, judged by the entry count against
        // the enum size. Missing keys get true for the first five enum positions and false after
        // that, and existing choices are never overwritten. Example: with eight statistics and
        // empty preferences, positions 0 to 4 become true and 5 to 7 false; if only the statistic
        // at position 6 is later missing, it alone is added, as false.
        if (sp.getAll().size() < StatisticEnum.values().length) {
            SharedPreferences.Editor editor = sp.edit();

            int i = 0;
            for (StatisticEnum stat : StatisticEnum.values()) {
                // first 5 views must be true
                if (!sp.contains(stat.name())) {
                    editor.putBoolean(stat.name(), (i < 5));
                }
                i++;
            }

            editor.commit();
        }
        Log.d("LOG_TAG", "SharedPreferences.CHOSEN_STATISTIC.count: " + sp.getAll().size());
    }

    private void createEditStatListDialog() {
        // Confirming the dialog reloads the list so that changed choices show at once.
        editStatListDialog = DialogProvider.createStatListDialog(getActivity(), new DialogProvider.OkClickListener() {
            @Override
            public void onPositiveClick() {
                showCommonStatisticList();
            }

        });
    }

    /**
     * Builds rows eagerly into a LinearLayout rather than a ListView, calling getView with no
     * recycled view for each item. Old rows are removed at once, but the new ones are added in a
     * Runnable posted to the layout's message queue, so they appear on a later pass of the UI
     * thread.
     */
    public void fillLinearLayout(final LinearLayout linearLayout, final Adapter adapter) {
        linearLayout.removeAllViews();
        linearLayout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View v = adapter.getView(i, null, null);
                    linearLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    v.invalidate();
                }
            }
        });
        linearLayout.requestLayout();
    }

    private void showCommonStatisticList() {
        LinearLayout listView = (LinearLayout) getView().findViewById(R.id.statListView);

        // cancel(false) lets a task that is already running finish its background work, but
        // AsyncTask then skips its onPostExecute, so only the newest task fills the list.
        if (statisticTask != null && !statisticTask.isCancelled()) {
            statisticTask.cancel(false);
        }

        statisticTask = new StatisticTask(listView, getActivity());
        // The serial executor runs queued tasks one at a time, in the order they were submitted.
        statisticTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();

        Log.d("LOG_TAG", "onClick: " + i);


        // Without a current program, the start button opens the program chooser instead of a
        // workout.
        if (i == R.id.start_training_button) {
            Long programId = ConfigManager.getInstance().get(SettingName.CURRENT_PROGRAM, null);
            if (programId != null) {
                openTrainingActivity();
            } else {
                openProgramActivity();
            }
        } else if (i == R.id.continue_workout_button) {
            openTrainingActivity();
        } else if (i == R.id.stop_workout_button) {
            stopWorkoutDialog.show();
        } else if (i == R.id.edit_user_activity) {
            editStatListDialog.show();
        } else if (i == R.id.current_programm_ll || i == R.id.current_programm_name_edit) {
            openProgramActivity();
        }
    }

    private void openTrainingActivity() {
        TrainingActivity.start(getActivity());
    }

    /**
     * Any returning activity refreshes the program name, whatever the request code or result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LOG_TAG", "onActivityResult: " + requestCode + " " + resultCode + " ");
        setCurrentProgramTextView((TextView) getActivity().findViewById(R.id.current_programm_name));
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setCurrentProgramTextView(TextView view) {
        Long programId = ConfigManager.getInstance().get(SettingName.CURRENT_PROGRAM, null);
        // A stored id with no matching program leaves the text as it was.
        if (programId == null) {
            view.setText(R.string.choose_a_routine);
        } else {
            Program programById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(programId);
            Log.d("LOG_TAG", "programById: " + programById);
            if (programById != null) {
                view.setText(programById.getLocalisedName());
            }
        }
    }

    private void openProgramActivity() {
        Intent intentStat = new Intent(getActivity(), ProgramActivity.class);
        intentStat.putExtra("requestCode", 10);
        startActivityForResult(intentStat, 10);
    }

    private void manageWorkoutButtons() {

        // Same cancel-and-replace pattern as the statistic list, so only the newest lookup sets
        // the buttons.
        if (loadButtonsTask != null && !loadButtonsTask.isCancelled()) {
            loadButtonsTask.cancel(false);
        }

        loadButtonsTask = new LoadButtonsTask();
        loadButtonsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Reads the enabled flags in enum order and turns each into a StatItem through
     * StatisticValueFactory, so rows follow StatisticEnum order rather than the order in which
     * they were chosen. It returns null when cancelled before starting or when building fails, and
     * the exception is only logged.
     */
    public class StatisticTask extends PriorityAsyncTask<Void, Void, List<StatItem>> {

        private LinearLayout listView;
        private Context context;

        public StatisticTask(LinearLayout listView, Context context) {
            this.listView = listView;
            this.context = context;
        }

        @Override
        protected List<StatItem> doInBackground(Void... params) {
            try {
                if (!isCancelled()) {
                    SharedPreferences sp = context.getSharedPreferences("CHOSEN_STATISTIC", Context.MODE_PRIVATE);
                    List<StatItem> list = new ArrayList<StatItem>();

                    for (StatisticEnum stat : StatisticEnum.values()) {
                        if (sp.getBoolean(stat.name(), false)) {
                            list.add(StatisticValueFactory.create(stat));
                            Log.d("LOG_TAG", "stat.name() is true:  " + stat.name());
                        }
                    }

                    return list;
                }
            } catch (Exception ex) {
                Log.e("LOG_TAG", ex.getMessage(), ex);
            }

            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(List<StatItem> result) {
            // The result is passed on unchanged, so it is null when the background step hit an
            // exception.
            StatItemArrayAdapter statListadapter = new StatItemArrayAdapter(getActivity(),
                    R.layout.stat_plain_row, R.layout.stat_plain_row, result);
            fillLinearLayout(listView, statListadapter);
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }

    /**
     * Runs expiry housekeeping and the open-workout lookup off the UI thread, then sets which
     * workout controls are visible.
     */
    public class LoadButtonsTask extends AsyncTask<Void, Void, Training> {
        @Override
        protected Training doInBackground(Void... params) {
            try {
                if (!isCancelled()) {
                    try {
                        // The timeout preference is stored as a string and parsed with
                        // Integer.valueOf; its default is 3 * 60 * 60 * 1000 = 10800000. A
                        // non-numeric value, or a failure while closing expired stamps, is caught
                        // and logged, and the open training is still looked up.
                        String workoutExpiringTimeout = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("workout_expiring", String.valueOf(3 * 60 * 60 * 1000));
                        Log.d("LOG_TAG", "workoutExpiringTimeout: " + workoutExpiringTimeout);
                        TrainingDurationManger.closeExpiredTrainingStamps(Integer.valueOf(workoutExpiringTimeout));
                    } catch (Throwable e) {
                        Log.e("ERROR", e.getMessage(), e);
                    }

                    // Returns the open training, or null when none is open.
                    return DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getOpenTraining();

                }
            } catch (Exception ex) {
                Log.e("LOG_TAG", ex.getMessage(), ex);
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Training training) {
            // getActivity() is null once the fragment is detached, so a task that finishes after
            // that changes nothing.
            if (!this.isCancelled() && getActivity() != null) {
                Button start_training_button = (Button) getActivity().findViewById(R.id.start_training_button);
                View continue_workout_panel = getActivity().findViewById(R.id.continue_workout_panel);


                Button continue_workout_button = (Button) getActivity().findViewById(R.id.continue_workout_button);
                ImageButton stop_workout_button = (ImageButton) getActivity().findViewById(R.id.stop_workout_button);

                LinearLayout current_programm_ll = (LinearLayout) getActivity().findViewById(R.id.current_programm_ll);
                ImageButton current_programm_name_edit = (ImageButton) getActivity().findViewById(R.id.current_programm_name_edit);

                // Program row listeners are set on every run, before the early return below, so
                // they work even when the workout views are missing.
                if (current_programm_ll != null) {
                    current_programm_ll.setOnClickListener(MainPageFragment.this);
                }
                if (current_programm_name_edit != null) {
                    current_programm_name_edit.setOnClickListener(MainPageFragment.this);
                }


                // Views are looked up in the activity rather than in this fragment's view, so if
                // any one of them is missing the update ends quietly.
                if (start_training_button == null || continue_workout_panel == null
                        || continue_workout_button == null || stop_workout_button == null) {
                    return;
                }

                // An open training shows the continue panel with its continue and stop buttons;
                // otherwise only the start button is shown and wired.
                if (training != null) {
                    start_training_button.setVisibility(View.GONE);
                    continue_workout_panel.setVisibility(View.VISIBLE);
                    continue_workout_button.setOnClickListener(MainPageFragment.this);
                    stop_workout_button.setOnClickListener(MainPageFragment.this);
                } else {
                    start_training_button.setVisibility(View.VISIBLE);
                    continue_workout_panel.setVisibility(View.GONE);
                    start_training_button.setOnClickListener(MainPageFragment.this);
                }
            }
            super.onPostExecute(training);
        }
    }

    private void createDeletionDialog() {
        String dialogMessage = getResources().getString(R.string.do_you_really_want_to_finish_current);
        String btnCancel = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.finish_1);

        stopWorkoutDialog = DialogProvider.createSimpleDialog(
                getActivity(),
                dialogMessage,
                null,
                btnDel,
                btnCancel,
                new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Finishing closes the open stamps first, then refreshes the buttons so
                        // the queued lookup runs after the closing call has returned, and finally
                        // stops the notification receiver, the notification and the timer service.
                        TrainingDurationManger.closeOpenTrainingStamps();
                        Toast.makeText(getActivity(), R.string.workout_finished, Toast.LENGTH_SHORT).show();
                        manageWorkoutButtons();
                        NotificationBroadcastReceiver.getInstance().stopNotificationReceiver();
                        NotificationHelper.getInstance(getContext()).stopShowNotification();
                        TimerService.stop(getContext());
                    }

                    @Override
                    public void onNegativeClick() {
                        stopWorkoutDialog.cancel();
                    }
                }
        );
    }

}
