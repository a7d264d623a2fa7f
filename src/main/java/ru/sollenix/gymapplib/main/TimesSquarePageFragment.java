/*
 * Shows a month calendar that marks each day with recorded exercises, sport food or body
 * measurements, and opens that day's history when a day is tapped. Each time the view is created
 * or the fragment resumes, refreshData cancels any running load and starts a LoadCalendarDataTask
 * on the serial executor. In the background the task calls getScpfInInterval, which merges three
 * database date lists into one SCPF per day, and unwrapSCPF turns each SCPF into a drawable id. On
 * the UI thread the task sets those backgrounds, sets the visible range around today or the
 * optional SHOW_DATE argument, and swaps the loader for the calendar.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.timessquare.CalendarPickerView;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.SCPF;

public class TimesSquarePageFragment extends Fragment {

    /**
     * Argument key for the date, in epoch milliseconds, that the calendar selects and builds its
     * range around.
     */
    public static final String SHOW_DATE = "show_date";
    /**
     * Stays null when no SHOW_DATE argument was given, and the task then uses the current time
     * instead.
     */
    private Date showDate = null;
    private View contentView = null;
    private CalendarPickerView calendarView = null;
    private ProgressBar calendarLoader = null;
    /**
     * Holds the latest load so that refreshData can cancel it before starting another.
     */
    private LoadCalendarDataTask loadCalendarDataTask;

    public static TimesSquarePageFragment newInstance() {
        TimesSquarePageFragment fragment = new TimesSquarePageFragment();
        return fragment;
    }

    /**
     * Stores the date as milliseconds since the epoch, the form Date.getTime returns, under
     * SHOW_DATE.
     */
    public static TimesSquarePageFragment newInstance(long date) {
        TimesSquarePageFragment fragment = new TimesSquarePageFragment();
        Bundle data = new Bundle();
        data.putLong(SHOW_DATE, date);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LOG_TAG", "onCreateView");
        contentView = inflater.inflate(R.layout.fragment_page_timessquare, null);
        calendarView = contentView.findViewById(R.id.timessquare_picker_view);
        calendarLoader = contentView.findViewById(R.id.calendarLoader);
        calendarView
                .setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(Date date) {
                                showTrainingDayHistory(date);
                            }

                            @Override
                            public void onDateUnselected(Date date) {
                            }
                        }
                );

        // This must be read before refreshData runs, because the task reads showDate for both the
        // query range and the visible range.
        if (getArguments() != null && getArguments().containsKey(SHOW_DATE)) {
            showDate = new Date(getArguments().getLong(SHOW_DATE));
        }

        // onResume also calls refreshData, so the first display starts two loads in turn, and the
        // later call cancels the earlier task.
        refreshData();

        return contentView;
    }

    private void refreshData() {

        // The isCancelled check in onPostExecute keeps a cancelled load from drawing over a newer
        // one.
        if (loadCalendarDataTask != null && !loadCalendarDataTask.isCancelled()) {
            loadCalendarDataTask.cancel(true);
        }
        loadCalendarDataTask = new LoadCalendarDataTask();
        // SERIAL_EXECUTOR runs tasks one after another, so a new load's background work starts
        // only after the previous one ends.
        loadCalendarDataTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onResume() {
        refreshData();
        super.onResume();
    }

    /**
     * Keeps each day key and replaces its SCPF with the drawable id from getDrawable, which is the
     * form setSpecificDateBackgrounds takes.
     */
    private Map<Date, Integer> unwrapSCPF(Map<Date, SCPF> scpfInInterval) {
        Map<Date, Integer> map = new HashMap<>();
        Set<Date> dates = scpfInInterval.keySet();
        for (Date d : dates) {
            SCPF scpf = scpfInInterval.get(d);
            map.put(d, scpf.getDrawable());
        }
        return map;
    }

    /**
     * The history screen receives history_type 0 and the tapped Date, passed as a Serializable
     * extra under the key date.
     */
    private void showTrainingDayHistory(Date date) {
        Intent intentOpenHistoryDetails = new Intent(getActivity(), TrainingDayHistoryActivity.class);
        intentOpenHistoryDetails.putExtra("history_type", 0);
        intentOpenHistoryDetails.putExtra("date", date);
        startActivity(intentOpenHistoryDetails);
    }

    /**
     * Each date is truncated to midnight before use as a key, so entries from the same day from
     * all three sources merge into one SCPF.
     */
    private Map<Date, SCPF> getScpfInInterval(Long timeStart, Long timeEnd) {
        Map<Date, SCPF> map = new HashMap<>();

        List<Pair<Date, String>> dateExTypeMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeInInterval(timeStart, timeEnd);
        List<Date> sportFoodDateList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodDateInInterval(timeStart, timeEnd);
        List<Date> bodyParamDateList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamDateInInterval(timeStart, timeEnd);
        Log.d("LOG_TAG", "bodyParamDateList.size: " + bodyParamDateList.size());

        for (Pair<Date, String> pair : dateExTypeMap) {
            Date date = DateUtils.truncate(pair.first, Calendar.DATE);
            // valueOf throws for a stored name that matches no constant; the task's catch then
            // logs the error, and the loader stays in place of the calendar.
            boolean cardio = ExTypeNameMapping.valueOf(pair.second).isCardio();
            SCPF scpf = map.get(date);

            // The first exercise of a day builds an SCPF from !cardio and cardio, with the last
            // two flags false. Later exercises only switch flags on through setCardio or
            // setStrength, never off, so a day with one of each ends with both set.
            if (scpf == null) {
                scpf = new SCPF(!cardio, cardio, false, false);
                map.put(date, scpf);
            } else {
                if (cardio) {
                    scpf.setCardio(cardio);
                } else {
                    scpf.setStrength(true);
                }
                map.put(date, scpf);
            }
        }

        for (Date date : sportFoodDateList) {
            date = DateUtils.truncate(date, Calendar.DATE);
            SCPF scpf = map.get(date);
            // A day with no exercise gets a fresh all-false SCPF, so sport food is its only flag.
            if (scpf == null) {
                scpf = new SCPF(false, false, false, false);
            }

            scpf.setSportFood(true);
            map.put(date, scpf);
        }

        // Merges the same way as sport food, setting only the body parameter flag, so one day can
        // carry every flag.
        for (Date date : bodyParamDateList) {
            date = DateUtils.truncate(date, Calendar.DATE);
            Log.d("LOG_TAG", "bodyParamDateList.date: " + date);
            SCPF scpf = map.get(date);
            if (scpf == null) {
                scpf = new SCPF(false, false, false, false);
            }

            scpf.setBodyParam(true);
            map.put(date, scpf);
        }
        return map;
    }

    /**
     * Returns null when it is cancelled or when any exception is thrown, and in that case the
     * calendar is never shown.
     */
    public class LoadCalendarDataTask extends PriorityAsyncTask<Void, Void, Map<Date, Integer>> {

        @Override
        protected Map<Date, Integer> doInBackground(Void... params) {

            try {

                if (!isCancelled()) {

                    // The query ends three months after the first day of the month that holds
                    // showDate, or today. A mid-month day is truncated to the 1st, then three
                    // months are added, which gives the 1st of the third month ahead. The start is
                    // 0, so all earlier history is loaded.
                    Date max = new Date();
                    if (showDate != null) {
                        max = showDate;
                    }
                    max = DateUtils.addMonths(DateUtils.truncate(max, Calendar.MONTH), 3);
                    Map<Date, SCPF> scpfInInterval = getScpfInInterval(0L, max.getTime());
                    return unwrapSCPF(scpfInInterval);
                } else {
                    return null;
                }

            } catch (Exception ex) {
                Log.e("LOG_TAG", ex.getMessage(), ex);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The calendar stays hidden until the data arrives, and only the display branch of
            // onPostExecute shows it again.
            calendarLoader.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<Date, Integer> dateResList) {

            // A null getActivity means the fragment is detached, so no views are touched.
            if (dateResList != null && !isCancelled() && getActivity() != null) {
                Set<Date> dates = dateResList.keySet();
                Date min = new Date();
                if (showDate != null) {
                    min = showDate;
                }
                // The range starts at whichever is earlier, today (or showDate) or the earliest
                // marked day, then moves back three months from the 1st of that month. With no
                // marked days it starts three months before the current month.
                if (dates.size() > 0 && Collections.min(dates).before(min)) {
                    min = Collections.min(dates);
                }

                min = DateUtils.addMonths(DateUtils.truncate(min, Calendar.MONTH), -3);

                Date max = new Date();
                // The end moves to showDate only when showDate lies in the future, so the range
                // always reaches at least three months past the current month.
                if (showDate != null && showDate.after(max)) {
                    max = showDate;
                }
                max = DateUtils.addMonths(DateUtils.truncate(max, Calendar.MONTH), 3);

                calendarView.setSpecificDateBackgrounds(dateResList);

                // The selected date, showDate or else today, lies between min and max because of
                // how both bounds are derived above.
                calendarView.init(min, max)
                        .withSelectedDate(showDate != null ? showDate : new Date());

                calendarLoader.setVisibility(View.GONE);
                calendarView.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(dateResList);
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    @Override
    public void onStart() {
        Log.d("LOG_TAG", "onStart");
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("LOG_TAG", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intentStat = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intentStat);
        }
        // Returns true for every item, so a selection counts as handled even when it is not the
        // settings action.
        return true;
    }
}
