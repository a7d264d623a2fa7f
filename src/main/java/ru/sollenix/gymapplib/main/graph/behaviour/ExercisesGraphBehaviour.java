/*
 * Shows one exercise's results, as computed by a chosen algorithm, as a horizontally scrolling
 * column chart, with spinners to pick the exercise, the algorithm and the graph type. onCreate
 * chooses the starting exercise and algorithm from database-backed adapters. onCreateView inflates
 * and wires the views, so it must run before anything that touches them. onResume either redraws
 * the cached activeData or calls loadData, which runs a DataLoader AsyncTask to turn the
 * algorithm's output into columns, axis labels and dates; renderData then installs them on the UI
 * thread. Scrolling updates the year labels at both edges, and tapping a column fills a details
 * table from activeData.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.MeasureNameMapping;
import ru.sollenix.gymapplib.main.graph.adapter.ExAlgorithmSpinnerAdapter;
import ru.sollenix.gymapplib.main.graph.adapter.ExerciseSpinnerAdapter;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithm;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmHelper;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.utils.Log;

public class ExercisesGraphBehaviour extends AbstractGraphBehaviour implements ViewportChangeListener {

    /**
     * All view fields stay null until onCreateView inflates the layout, so onViewportChanged,
     * loadData, renderData and the spinner handlers depend on it having run.
     */
    private ViewGroup rootView = null;
    private ColumnChartView chartView = null;
    private View detailsContainerView = null;
    private TextView detailsFieldDescriptionView = null;
    private ViewGroup detailsColumnsContainerView = null;
    private View contentContainerView = null;
    private View loaderContainerView = null;
    private TextView labelYearLeftView = null;
    private TextView labelYearRightView = null;
    private ScrollView contentScroller = null;
    private Spinner inputTypeView = null;
    private Spinner inputExAlgorithmView = null;
    private Spinner inputExerciseView = null;
    private ExerciseSpinnerAdapter exerciseAdapter = null;
    private ExAlgorithmSpinnerAdapter exAlgorithmAdapter = null;
    /**
     * The most recently started DataLoader, kept so loadData can skip starting a new task when the
     * exercise id and algorithm id match what this loader was given.
     */
    private DataLoader loader = null;
    /**
     * The last data passed to renderData; onResume redraws it without recalculating, and the
     * value-select and viewport handlers index into its lists.
     */
    private DataLoaderResult activeData = null;
    /**
     * Formats only the four-digit year shown in the left and right edge labels.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    // Default params
    private Exercise defaultExercise = null;
    /**
     * Together with defaultExercise, this holds the current selection, not just the initial one:
     * spinner handlers overwrite both, and onAlgorithmChanged reverts to this one when a pro-only
     * algorithm is refused.
     */
    private ExAlgorithm defaultAlgorithm = null;
    // Helpers
    private ExAlgorithmHelper algorithmHelper = null;
    // Listeners and callbacks
    private OnShowProDialogListener onShowProDialogListener = null;

    /**
     * Comes from setExerciseId or the exercise spinner; onCreate uses it to choose the starting
     * exercise, and getEntityId reports it.
     */
    private Long exerciseId;
    /**
     * Index into the algorithm spinner, exposed as the ext arg; onCreate restores it only while it
     * is still within the adapter's count.
     */
    private Integer algPosition;

    public ExercisesGraphBehaviour(Context context) {
        super(context);
    }

    @Override
    public Integer getExtArg() {
        // Null until a position has been set externally or chosen in the algorithm spinner.
        return algPosition;
    }

    @Override
    public void setExtArg(Integer extArg) {
        algPosition = extArg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate builds only adapters and the default selections; no views exist yet.
        algorithmHelper = new ExAlgorithmHelper(getContext());

        // The exercise list holds only exercises whose types the algorithm helper reports as
        // supported.
        exerciseAdapter = new ExerciseSpinnerAdapter(getContext(),
                R.layout.simple_spinner_item,
                DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAffectedExercises(algorithmHelper.getSupportedExerciseTypes()));

        // With no exercises, defaultExercise, defaultAlgorithm and exAlgorithmAdapter all stay
        // null.
        if(exerciseAdapter.getCount() > 0) {
            if (exerciseId == null) {
                defaultExercise = exerciseAdapter.getItem(0);
            } else {
                // getPositionById returns -1 for an id that is not listed, and the code then loads
                // the exercise straight from the database, so defaultExercise can be an exercise
                // the spinner does not show, or null.
                int position = exerciseAdapter.getPositionById(exerciseId);
                defaultExercise = position > -1
                        ? exerciseAdapter.getItem(position)
                        : DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(exerciseId);
            }

            if (defaultExercise != null) {
                exAlgorithmAdapter = new ExAlgorithmSpinnerAdapter(getContext(),
                        R.layout.graph_algorithm_spinner_item,
                        algorithmHelper.getSupportedAlgorithms(defaultExercise));

                // A stored position is used only if it is below the count; for example, a stored 3
                // with two supported algorithms falls back to item 0.
                if(algPosition != null && algPosition<exAlgorithmAdapter.getCount()) {
                    defaultAlgorithm = exAlgorithmAdapter.getItem(algPosition);
                } else if (exAlgorithmAdapter.getCount() > 0) {
                    defaultAlgorithm = exAlgorithmAdapter.getItem(0);
                }
                Log.d("ExercisesGraphBehaviour.onCreate",String.format("algPosition: %s count: %s",algPosition, exAlgorithmAdapter.getCount()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the returned root is attached by the caller.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_graph_exercises, null);

        chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
        contentContainerView = rootView.findViewById(R.id.contentContainer);
        detailsContainerView = rootView.findViewById(R.id.detailsContainer);
        detailsColumnsContainerView = (ViewGroup) detailsContainerView.findViewById(R.id.columnsContainer);
        detailsFieldDescriptionView = (TextView) detailsContainerView.findViewById(R.id.labelDescription);
        loaderContainerView = rootView.findViewById(R.id.loaderContainer);
        inputExerciseView = (Spinner) rootView.findViewById(R.id.inputExercise);
        inputExAlgorithmView = (Spinner) rootView.findViewById(R.id.inputCalcType);
        inputTypeView = (Spinner) rootView.findViewById(R.id.inputType);
        labelYearLeftView = (TextView) rootView.findViewById(R.id.labelYearLeft);
        labelYearRightView = (TextView) rootView.findViewById(R.id.labelYearRight);

        contentScroller = (ScrollView) rootView.findViewById(R.id.contentScroller);

        // Preselects entry index 1. onTypeChanged forwards only type ids other than 1, so choosing
        // the entry mapped to 1 keeps this graph.
        inputTypeView.setAdapter(typeAdapter);
        inputTypeView.setSelection(1);
        inputTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTypeChanged((ArrayAdapter<String>) parent.getAdapter(), position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Horizontal container scrolling with zoom disabled keeps the column width fixed; value
        // selection must be on for taps to reach onValueSelected.
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.getTouchHandler().setZoomEnabled(false);
        chartView.setInteractive(true);
        chartView.setValueSelectionEnabled(true);

        // Registers this object so that every viewport change, from scrolling or from renderData,
        // refreshes the year labels.
        chartView.getChartComputator().setViewportChangeListener(this);

        chartView.setOnValueTouchListener(new ColumnChartOnValueSelectListener(){
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                // Guards against taps before the first render and against a column index beyond
                // the details list, which is filled separately from the columns.
                if(activeData != null && activeData.details.size() > columnIndex)
                    onShowDetailsClick(activeData.details.get(columnIndex));
            }

            @Override
            public void onValueDeselected() {

            }
        });

        inputExerciseView.setAdapter(exerciseAdapter);
        inputExerciseView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is stored before onExerciseChanged runs, so getEntityId already reflects
                // the new choice while the data loads.
                exerciseId = exerciseAdapter.getItem(position).getId();
                onExerciseChanged((Exercise) exerciseAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selecting the default exercise leads to the listener above, which rebuilds the algorithm
        // adapter and starts loadData.
        inputExerciseView.setSelection(exerciseAdapter.getPosition(defaultExercise));

        // exAlgorithmAdapter is null here when onCreate found no exercise.
        inputExAlgorithmView.setAdapter(exAlgorithmAdapter);
        inputExAlgorithmView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ExercisesGraphBehaviour.AdapterView.OnItemSelectedListener.onItemSelected",String.format("position: %s",position));
                // The position is stored before onAlgorithmChanged checks pro access.
                setExtArg(position);
                onAlgorithmChanged((ExAlgorithm) exAlgorithmAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (defaultAlgorithm != null)
            inputExAlgorithmView.setSelection(exAlgorithmAdapter.getPosition(defaultAlgorithm));

        // The loader stays visible until renderData swaps it for the content.
        contentContainerView.setVisibility(View.GONE);
        loaderContainerView.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        // Reusing activeData avoids recalculating when the page returns. Otherwise loadData starts
        // a task, unless one for the same ids already exists.
        if (activeData != null) {
            renderData(activeData);
        } else {
            Log.d("BLINK_TROUBLE", "loadData.onResume");
            loadData(defaultExercise, defaultAlgorithm);
        }
    }

    @Override
    public void onViewportChanged(Viewport iewport) {
        // Columns sit at integer x positions 0..n-1 in the same order as xAxisDates, so the
        // viewport's float edges are rounded and clamped to valid indexes. For example, with 12
        // dates, left -0.4 becomes 0 and right 11.6 rounds to 12 and is clamped to 11.
        if (activeData != null && activeData.xAxisDates != null && activeData.xAxisDates.size() != 0) {
            int left = Math.min(activeData.xAxisDates.size() - 1, Math.max(0, Math.round(iewport.left)));
            int right = Math.max(0, Math.min(activeData.xAxisDates.size() - 1, Math.round(iewport.right)));

            if (activeData.xAxisDates.size() > left) {
                this.labelYearLeftView.setText(yearFormat.format(activeData.xAxisDates.get(left)));
                this.labelYearLeftView.setVisibility(View.VISIBLE);
            } else {
                this.labelYearLeftView.setVisibility(View.INVISIBLE);
            }

            if (activeData.xAxisDates.size() > right) {
                this.labelYearRightView.setText(yearFormat.format(activeData.xAxisDates.get(right)));
                this.labelYearRightView.setVisibility(View.VISIBLE);
            } else {
                this.labelYearRightView.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no data, both year labels are hidden instead of showing stale years.
            this.labelYearLeftView.setVisibility(View.INVISIBLE);
            this.labelYearRightView.setVisibility(View.INVISIBLE);
        }
    }

    public void setExerciseIdAndLoad(Long exerciseId) {
        // Nothing happens when the id matches the current exercise or is not in the adapter.
        // Otherwise only the spinner selection changes, and the load follows through the spinner's
        // listener.
        if(defaultExercise == null
                || !exerciseId.equals(defaultExercise.getId()))
        {
            int position = exerciseAdapter.getPositionById(exerciseId);
            if(position > -1) {
                inputExerciseView.setSelection(position);
            }
        }
    }

    public OnShowProDialogListener getOnShowProDialogListener() {
        return onShowProDialogListener;
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public ExercisesGraphBehaviour setOnShowProDialogListener(OnShowProDialogListener onShowProDialogListener) {
        this.onShowProDialogListener = onShowProDialogListener;
        return this;
    }

    private void onShowDetailsClick(ExAlgorithmResultValue.Details details) {
        // Builds a small table: a header column first, then one column per details point, each
        // stacked vertically.
        detailsContainerView.setVisibility(View.VISIBLE);

        // Clears rows from any column that was tapped earlier.
        detailsColumnsContainerView.removeAllViews();
        detailsFieldDescriptionView.setText(Html.fromHtml(details.getDescription()));
        Iterator<ExAlgorithmResultValue.DetailsPoint> pointIterator = details.getPoints().iterator();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts dp to pixels; for example, at density 2.0 the margin is round(5 × 2) = 10 px
        // and the minimum width is 60 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int marginStart = Math.round(5 * density);
        int paddingTop = Math.round(3 * density);
        int minWidth = Math.round(30 * density);
        // The header is added only when there are points, so an empty details object shows just
        // its description.
        if (details.getPoints().size() > 0) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(marginStart, 0, 0, 0);

            TextView labelView = new TextView(getContext());
            labelView.setText(getContext().getResources().getString(R.string.set));
            labelView.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Medium);
            labelView.setTextColor(getContext().getResources().getColor(R.color.graph_details_text_color));
            labelView.setPadding(0, paddingTop, 0, 0);
            labelView.setMinimumWidth(minWidth);

            layout.addView(labelView);

            // A weight header row is added only when the first point has more than one Y value, so
            // the header lines up with points that carry weight and reps; points with other Y
            // counts get a different number of rows than the header.
            if (details.getPoints().get(0).getY().size() > 1) {
                labelView = new TextView(getContext());
                labelView.setText(Html.fromHtml("<b>" + MeasureNameMapping.WEIGHT.getMeasurementTypeString() + "</b>"));
                labelView.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Medium);
                labelView.setTextColor(getContext().getResources().getColor(R.color.graph_details_text_color));
                labelView.setPadding(0, paddingTop, 0, 0);
                labelView.setMinimumWidth(minWidth);

                layout.addView(labelView);

            }

            labelView = new TextView(getContext());
            labelView.setText(
                    Html.fromHtml(
                            "<b>" +
                                    getContext().getResources().getString(R.string.reps)
                                    + "</b>"
                    )
            );
            labelView.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Medium);
            labelView.setTextColor(getContext().getResources().getColor(R.color.graph_details_text_color));
            labelView.setPadding(0, paddingTop, 0, 0);
            labelView.setMinimumWidth(minWidth);

            layout.addView(labelView);

            detailsColumnsContainerView.addView(layout);
        }

        while (pointIterator.hasNext()) {
            ExAlgorithmResultValue.DetailsPoint point = pointIterator.next();

            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(marginStart, 0, 0, 0);

            TextView labelView = new TextView(getContext());
            // X holds the set number in slot 0, printed with no decimals, so 2.0 shows as "2".
            labelView.setText(String.format("%.0f", point.getX().get(0)));
            labelView.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Medium);
            labelView.setTextColor(getContext().getResources().getColor(R.color.graph_details_text_color));
            labelView.setPadding(0, paddingTop, 0, 0);
            labelView.setMinimumWidth(minWidth);

            layout.addView(labelView);

            // Each Y value becomes one bold row, also rounded with %.0f, so a point with Y [60.0,
            // 8.0] shows "60" then "8" under the weight and reps headers.
            for (int i = 0; i < point.getY().size(); i++) {
                labelView = new TextView(getContext());
                labelView.setText(Html.fromHtml(String.format("<b>%.0f</b>", point.getY().get(i))));
                labelView.setTextAppearance(getContext(), android.R.style.TextAppearance_Holo_Medium);
                labelView.setTextColor(getContext().getResources().getColor(R.color.graph_details_text_color));
                labelView.setMinimumWidth(minWidth);
                labelView.setPadding(0, paddingTop, 0, 0);
                layout.addView(labelView);
            }

            detailsColumnsContainerView.addView(layout);

        }

        // Posted so the scroll happens after the new rows are laid out; scrolling right away would
        // use the old content height and might not reach the details.
        contentScroller.post(new Runnable() {
            @Override
            public void run() {
                contentScroller.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void onTypeChanged(ArrayAdapter<String> adapter, int position, long id) {
        // typeIds maps the spinner position to a graph type id; id 1 means this graph, so
        // selecting it does not notify the listener.
        int routineType = typeIds[position];
        if (routineType != 1 && this.changeGraphTypeListener != null) {
            this.changeGraphTypeListener.onGraphTypeChanged(routineType);
        }
    }

    private void onExerciseChanged(Exercise exercise) {
        // Set active exercise
        defaultExercise = exercise;

        // Load and select algorithm
        ArrayList<ExAlgorithm> supportedAlgorithms = algorithmHelper.getSupportedAlgorithms(defaultExercise);
        // This must run before exAlgorithmAdapter is replaced, because it reads the old adapter at
        // the spinner's current position to find the algorithm that was selected.
        int prevAlgorithsClickedPosition = getAlgorithmsPrevClickedPosition(supportedAlgorithms);
        if (prevAlgorithsClickedPosition == -1) {
            prevAlgorithsClickedPosition = 0;
        }
        exAlgorithmAdapter = new ExAlgorithmSpinnerAdapter(getContext(), R.layout.graph_algorithm_spinner_item, supportedAlgorithms);

        // Falls back to index 0 when the previous algorithm's name is not among the new exercise's
        // algorithms.
        defaultAlgorithm = exAlgorithmAdapter.getItem(prevAlgorithsClickedPosition);
        inputExAlgorithmView.setAdapter(exAlgorithmAdapter);
        inputExAlgorithmView.setSelection(prevAlgorithsClickedPosition);

        // Load data
        Log.d("BLINK_TROUBLE", "loadData.onExerciseChanged");
        loadData(exercise, defaultAlgorithm);
    }

    /**
     * Matches by name instead of by position. For example, with old list [A, B, C] and B selected,
     * a new list [C, B] returns 1. With C selected (position 2) and a new list [A, B] of size 2,
     * the old item 0 (A) is matched instead and the spinner is reset to 0, so the result is 0.
     */
    private int getAlgorithmsPrevClickedPosition(ArrayList<ExAlgorithm> supportedAlgorithms) {

        // Stays -1 when the new list is empty, when nothing is selected, or when no name matches.
        int result = -1;
        if (supportedAlgorithms.size() > 0 && inputExAlgorithmView.getSelectedItemPosition() != -1) {
            int position = (inputExAlgorithmView.getSelectedItemPosition());
            ExAlgorithm prevAlgorithm = null;
            if (supportedAlgorithms.size() > position) {
                prevAlgorithm = exAlgorithmAdapter.getItem(position);
            } else {
                prevAlgorithm = exAlgorithmAdapter.getItem(0);
                inputExAlgorithmView.setSelection(0);
            }
            for (ExAlgorithm algorithm : supportedAlgorithms) {
                if (algorithm.getName().equals(prevAlgorithm.getName())) {
                    result = supportedAlgorithms.indexOf(algorithm);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A pro-only algorithm without the pro version puts the spinner back on defaultAlgorithm,
     * which stays unchanged, so no load starts.
     */
    private void onAlgorithmChanged(ExAlgorithm algorithm) {
        if (algorithm.isPro() && !AndroidApplication.getInstance().isProVersion()) {
            // Revert selecting this algorithm
            inputExAlgorithmView.setSelection(exAlgorithmAdapter.getPosition(defaultAlgorithm));

            // Show dialog request
            if (this.onShowProDialogListener != null)
                this.onShowProDialogListener.onShowProDialog();
        } else {
            // Change algorithm
            defaultAlgorithm = algorithm;

            // Load data
            Log.d("BLINK_TROUBLE", "loadData.onAlgorithmChanged");
            loadData(defaultExercise, algorithm);
        }
    }

    /**
     * Requests are deduplicated through checkParamsIsSame against the last loader only; that
     * loader's params are set once its background work starts, so two calls before then both start
     * tasks.
     */
    private void loadData(Exercise exercise, ExAlgorithm algorithm) {
        DataLoaderParams params = new DataLoaderParams();
        params.exercise = exercise;
        params.algorithm = algorithm;

        if (loader == null || !loader.checkParamsIsSame(params)) {
            contentContainerView.setVisibility(View.GONE);
            loaderContainerView.setVisibility(View.VISIBLE);
            loader = new DataLoader();
            loader.execute(params);
        }
    }

    /**
     * Runs on the UI thread, from onPostExecute or onResume.
     */
    private void renderData(DataLoaderResult data) {
        Axis axisX = new Axis();
        axisX.setTextColor(getContext().getResources().getColor(R.color.graph_axis_text_color));
        axisX.setValues(data.xAxisValues);
        axisX.setTextSize(10);
        data.columnChartData.setAxisXBottom(axisX);

        chartView.setColumnChartData(data.columnChartData);
        // Shows the rightmost WIDTH_SUBSTRACT units of the chart. For example, a maximum viewport
        // right of 20 with a value of 6 gives a left edge of 14; with fewer columns the left edge
        // is clamped to 0.
        Viewport currentViewport = new Viewport(chartView.getMaximumViewport());
        currentViewport.left = Math.max(0, currentViewport.right - WIDTH_SUBSTRACT.floatValue());
        chartView.setCurrentViewport(currentViewport);

        // activeData must be set before onViewportChanged is called below, because that method
        // reads it.
        activeData = data;

        loaderContainerView.setVisibility(View.GONE);
        // Hides the details, because an open panel would describe a column of the previous data.
        detailsContainerView.setVisibility(View.GONE);
        contentContainerView.setVisibility(View.VISIBLE);

        // Called directly so the year labels match the new viewport even if the chart does not
        // report this change itself.
        onViewportChanged(chartView.getCurrentViewport());

    }

    public void setExerciseId(Long id)
    {
        this.exerciseId = id;
    }

    public Long getExerciseId()
    {
        return exerciseId;
    }

    @Override
    public Long getEntityId()
    {
        return getExerciseId();
    }

    /**
     * equals and hashCode compare the exercise and algorithm objects, but loadData relies on
     * DataLoader.checkParamsIsSame, which compares ids instead.
     */
    private class DataLoaderParams {
        public Exercise exercise;
        public ExAlgorithm algorithm;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataLoaderParams that = (DataLoaderParams) o;

            if (exercise != null ? !exercise.equals(that.exercise) : that.exercise != null)
                return false;
            return !(algorithm != null ? !algorithm.equals(that.algorithm) : that.algorithm != null);

        }

        @Override
        public int hashCode() {
            int result = exercise != null ? exercise.hashCode() : 0;
            result = 31 * result + (algorithm != null ? algorithm.hashCode() : 0);
            return result;
        }
    }

    /**
     * xAxisValues and xAxisDates get one entry per column, in column order, so index i in either
     * list matches column i. details gets whatever each result value returns, so its count need
     * not equal the column count.
     */
    private class DataLoaderResult {
        public ColumnChartData columnChartData = new ColumnChartData();
        public ArrayList<AxisValue> xAxisValues = new ArrayList<AxisValue>();
        public ArrayList<Date> xAxisDates = new ArrayList<Date>();
        public ArrayList<ExAlgorithmResultValue.Details> details = new ArrayList<ExAlgorithmResultValue.Details>();
    }

    private class DataLoader extends AsyncTask<DataLoaderParams, Void, DataLoaderResult> {

        private DataLoaderParams params;

        @Override
        protected void onPostExecute(DataLoaderResult result) {
            renderData(result);
        }

        @Override
        protected DataLoaderResult doInBackground(DataLoaderParams... Params) {
            // Saved on the task so later loadData calls can compare against it; it stays null
            // until this method runs.
            params = Params[0];
            DataLoaderResult result = new DataLoaderResult();
            // A missing exercise or algorithm yields an empty result, which renderData draws as an
            // empty chart.
            if (params != null
                    && params.exercise != null
                    && params.algorithm != null) {
                List<ExAlgorithmResultValue> calculateResult = params.algorithm.calculate(params.exercise);
                if (calculateResult != null && !calculateResult.isEmpty()) {
                    Date date;
                    // Created inside each task run, so no SimpleDateFormat instance is shared
                    // across threads.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
                    int counter = 0;
                    // Each result value expands into one column per Y value, all dated by X slot
                    // 0. The counter keeps x positions running across values: a value with two Ys
                    // gives columns 0 and 1, labelled "dd MMM #1" and "dd MMM #2", and a following
                    // one-Y value gives column 2 with no suffix.
                    for (ExAlgorithmResultValue value : calculateResult) {
                        result.details.addAll(value.getDetails());
                        Iterator<Float> iterator = value.getY().iterator();
                        int index = 1;
                        int length = value.getY().size();
                        while (iterator.hasNext()) {
                            AxisValue axValue = new AxisValue(counter);
                            String label = dateFormat.format(value.getX().get(0));
                            if (length > 1) {
                                label += " #" + String.valueOf(index);
                            }
                            axValue.setLabel(label);
                            result.xAxisValues.add(axValue);

                            date = value.getX().get(0);
                            result.xAxisDates.add(date);

                            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                            values.add(new SubcolumnValue(iterator.next(), getContext().getResources().getColor(R.color.graph_column_color)));
                            Column column = new Column(values);
                            column.setHasLabels(true);
                            result.columnChartData.getColumns().add(column);
                            result.columnChartData.setFillRatio(FILL_RATIO);

                            index++;
                            counter++;
                        }
                    }
                    Log.d("BLINK_TROUBLE", "doInBackground.result");
                }
            }

            return result;
        }

        /**
         * Returns false when this loader has not started, or when either side lacks an exercise or
         * algorithm. Otherwise it matches on exercise id and algorithm id, not on object equality.
         */
        public Boolean checkParamsIsSame(DataLoaderParams o) {
            return params != null && o != null
                    && params.exercise != null && o.exercise != null
                    && params.exercise.getId().equals(o.exercise.getId())
                    && params.algorithm != null && o.algorithm != null
                    && params.algorithm.getId() == o.algorithm.getId();
        }
    }
}
