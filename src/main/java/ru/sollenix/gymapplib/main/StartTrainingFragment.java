/*
 * Lists past trainings below a leading body-parameter item, loading them from the database off the
 * main thread each time the fragment resumes. The adapter starts with a single BodyParam entry; a
 * background task clears the adapter's trainings, reads rows from a cursor, and passes them to the
 * UI thread in batches. Only one load task is kept: starting a refresh cancels a running task, and
 * onPause cancels it with interruption and dismisses open dialogs.
 */
package ru.sollenix.gymapplib.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.StartTrainingActivityAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.utils.Log;

public class StartTrainingFragment extends Fragment {

    private StartTrainingActivityAdapter adapter;
    private RecyclerView recyclerView;
    private LoadTrainingListTask loadTrainingListTask = null;

    public static StartTrainingFragment newInstance() {
        return new StartTrainingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_start_training, null);

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Object> items = new ArrayList<>();
        // A BodyParam with all fields null is the fixed first item; trainings are added to the
        // adapter later by the load task.
        items.add(new BodyParam(null, null, null, null, null));

        adapter = new StartTrainingActivityAdapter(getContext(),
                getFragmentManager(),
                items
        );

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        Log.d("PARCELABLE_PROBLEM", "onPause");
        // Open dialogs are dismissed before the fragment is paused.
        AndroidApplication.dismissAllDialogs(getFragmentManager());

        // Cancels with interruption; the loop also checks isCancelled on each row, so it stops at
        // the next row either way.
        if (loadTrainingListTask != null && loadTrainingListTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTrainingListTask.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        Log.d("LOG_TAG", "BodyParamsPageFragment.onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so trainings saved on other screens show up when the user
        // returns.
        refreshTrainingHistoryData();
    }

    private void refreshTrainingHistoryData() {
        if (loadTrainingListTask != null && loadTrainingListTask.getStatus() != AsyncTask.Status.FINISHED) {
            // The old task is only flagged, not interrupted; a new task is started at once and
            // clears the list when it begins.
            loadTrainingListTask.cancel(false);
        }
        loadTrainingListTask = new LoadTrainingListTask();
        loadTrainingListTask.execute();
    }


    private class LoadTrainingListTask extends AsyncTask<Void, Training, Void> {

        public static final int BUFFER_SIZE = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("test-gym", "load-pre");
            // Runs on the UI thread before the query, so trainings from an earlier load do not
            // stay in the list.
            adapter.clearTrainings();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("test-gym", "load-back");
            Cursor cursor = null;
            DBHelper dbHelper = null;
            SQLiteDatabase db = null;

            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.YEAR, -10);

                dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
                db = dbHelper.getReadableDatabase();
                cursor = dbHelper.READ.getCursorTrainingsWithTrainingSet(db);

                // An empty or null cursor publishes nothing, leaving only the leading item.
                if (cursor != null &&
                        cursor.getCount() > 0 &&
                        cursor.moveToFirst()) {
                    // Trainings are handed to the UI in batches of BUFFER_SIZE
                    Queue<Training> trainingBuffer = new ArrayBlockingQueue<>(BUFFER_SIZE);
                    do {
                        if (isCancelled()) {
                            return null;
                        }
                        Training training = Training.fromCursor(cursor);
                        trainingBuffer.offer(training);
                        // A batch is sent when it holds BUFFER_SIZE rows or the row is the last
                        // one. For example, 12 rows give batches of 5, 5 and 2.
                        if(trainingBuffer.size() == BUFFER_SIZE || cursor.isLast()){
                            Training[] temp = new Training[trainingBuffer.size()];
                            Training[] temp1 = trainingBuffer.toArray(temp);
                            publishProgress(temp1);
                            trainingBuffer.clear();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e){
                // An exception ends the load; batches already published stay in the list.
                Log.e("LOG_TAG", e.toString());
            } finally {
                // The cursor and database are closed whether the loop finishes, returns on cancel,
                // or throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (db != null && db.isOpen()) {
                    dbHelper.closeDatabase();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Training... values) {
            // Called on the UI thread for each batch; the batch is appended and the whole list is
            // refreshed.
            adapter.addTrainings(Arrays.asList(values));
            adapter.notifyDataSetChanged();
        }
    }


}
