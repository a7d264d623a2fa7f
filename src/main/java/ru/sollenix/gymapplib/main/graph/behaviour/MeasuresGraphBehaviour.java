/*
 * Draws a column chart of the stored values of one body measurement, with one spinner to pick the
 * measurement and another to switch graph type. onCreate must run before onCreateView, because it
 * builds the id and name lists that the measure spinner and the loader index into. Picking a
 * measure, or resuming with nothing cached, starts a background task. That task reads the values,
 * makes one column per value and hands the result to renderData on the UI thread. The rendered
 * result is kept in activeData, so resuming redraws without a query, and viewport changes use its
 * dates to show the years at the visible edges.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;

public class MeasuresGraphBehaviour extends AbstractGraphBehaviour implements ViewportChangeListener {
    private ViewGroup rootView = null;
    private View contentContainerView = null;
    private View loaderContainerView = null;
    private TextView labelYearLeftView = null;
    private TextView labelYearRightView = null;
    private ColumnChartView chartView = null;
    private Spinner inputTypeView = null;
    private Spinner inputMeasureView = null;

    /**
     * measureIds and measureNames are parallel lists. Index i in each, and spinner position i,
     * refer to the same body parameter.
     */
    private ArrayList<Long> measureIds = null;
    private ArrayList<String> measureNames = null;
    private ArrayAdapter<String> measureAdapter = null;
    /**
     * Current or preselected measurement. It may stay null until the spinner or a setter supplies
     * one.
     */
    private Long measureId = null;

    private MeasuresGraphBehaviour.DataLoader loader = null;
    /**
     * Last rendered result, null until the first render completes. The year labels and onResume
     * depend on it.
     */
    private MeasuresGraphBehaviour.DataLoaderResult activeData = null;

    /**
     * Four-digit year shown in the labels at the left and right edges of the chart.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    public MeasuresGraphBehaviour(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initData();
    }

    private void initData()
    {
        // The database helper is obtained with the application context rather than this
        // behaviour's context.
        List<BodyParam> bodyParams = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamsUserChosen(true);
        Iterator<BodyParam> bodyParamIterator = bodyParams.iterator();

        measureIds = new ArrayList<>();
        measureNames = new ArrayList<>();

        while (bodyParamIterator.hasNext()) {
            BodyParam p = bodyParamIterator.next();
            measureIds.add(p.getId());
            // Ids and names are appended in the same order, so list positions stay aligned. Only
            // the display name is capitalized.
            measureNames.add(StringUtils.capitalize(p.getLocalisedName()));
        }

        measureAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, measureNames);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_graph_measures, null);
        contentContainerView = rootView.findViewById(R.id.contentContainer);
        loaderContainerView = rootView.findViewById(R.id.loaderContainer);
        chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
        inputMeasureView = (Spinner) rootView.findViewById(R.id.inputMeasure);
        inputTypeView = (Spinner) rootView.findViewById(R.id.inputType);
        labelYearLeftView = (TextView) rootView.findViewById(R.id.labelYearLeft);
        labelYearRightView = (TextView) rootView.findViewById(R.id.labelYearRight);

        // The type spinner starts at its first entry. Later selections go to onTypeChanged.
        inputTypeView.setAdapter(typeAdapter);
        inputTypeView.setSelection(0);
        inputTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTypeChanged((ArrayAdapter<String>) parent.getAdapter(), position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputMeasureView.setAdapter(measureAdapter);
        inputMeasureView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is stored before loading, so getEntityId reports the spinner's current
                // choice.
                measureId = measureIds.get(position);
                onMeasureChanged((ArrayAdapter<String>) parent.getAdapter(), position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Applies an id passed in earlier through setMeasureId to the spinner. The spinner's
        // selection listener then loads that measurement.
        if (measureId != null) {
            inputMeasureView.setSelection(measureIds.indexOf(measureId));
        }

        // The chart scrolls horizontally inside its container with zoom turned off. Viewport
        // changes are routed to onViewportChanged so the year labels follow scrolling.
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.getTouchHandler().setZoomEnabled(false);
        chartView.setInteractive(true);
        chartView.getChartComputator().setViewportChangeListener(this);

        // The loader stays visible until renderData, or loadData's empty-list branch, swaps the
        // two containers.
        contentContainerView.setVisibility(View.GONE);
        loaderContainerView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onResume()
    {
        // Cached data is redrawn without touching the database. Otherwise loadData(null) falls
        // back to the current or first measurement.
        if (activeData != null)
        {
            renderData(activeData);
        }
        else
        {
            loadData(null);
        }
    }

    @Override
    public void onViewportChanged(Viewport viewport) {
        // With no data or no dates, both year labels are hidden.
        if (activeData == null || activeData.xAxisDates == null || activeData.xAxisDates.size() == 0) {
            labelYearLeftView.setVisibility(View.INVISIBLE);
            labelYearRightView.setVisibility(View.INVISIBLE);
            return;
        }

        // Rounds the fractional viewport edges and clamps them to valid indices. For example, with
        // 5 dates and a viewport from -0.4 to 7.2, left rounds to 0 and right rounds to 7, then
        // clamps to 4. The labels then show the years of dates 0 and 4.
        int leftIndex = Math.min(activeData.xAxisDates.size() - 1, Math.max(0, Math.round(viewport.left)));
        int rightIndex = Math.max(0, Math.min(activeData.xAxisDates.size() - 1, Math.round(viewport.right)));


        if (activeData.xAxisDates.size() > leftIndex) {
            labelYearLeftView.setText(yearFormat.format(activeData.xAxisDates.get(leftIndex)));
            labelYearLeftView.setVisibility(View.VISIBLE);
        } else {
            labelYearLeftView.setVisibility(View.INVISIBLE);
        }

        if (activeData.xAxisDates.size() > rightIndex) {
            labelYearRightView.setText(yearFormat.format(activeData.xAxisDates.get(rightIndex)));
            labelYearRightView.setVisibility(View.VISIBLE);
        } else {
            labelYearRightView.setVisibility(View.INVISIBLE);
        }
    }

    public Long getMeasureId() {
        return measureId;
    }

    /**
     * For this behaviour the generic entity id is the measurement id.
     */
    public Long getEntityId() {
        return getMeasureId();
    }

    /**
     * Only stores the id, with no view or loading work. The builder calls it before any views
     * exist.
     */
    public MeasuresGraphBehaviour setMeasureId(Long measureId) {
        this.measureId = measureId;

        return this;
    }

    /**
     * Needs onCreate and onCreateView to have run, since it uses measureIds and the spinner. An id
     * not in the list leaves the spinner as it is. A known id selects it, and the spinner listener
     * performs the load.
     */
    public MeasuresGraphBehaviour setMeasureIdAndLoad(Long measureId)
    {
        setMeasureId(measureId);
        int index = measureIds.indexOf(measureId);
        if (index > -1) {
            inputMeasureView.setSelection(index);
        }

        return this;
    }

    private void onTypeChanged(ArrayAdapter<String> adapter, int position, long id)
    {
        // The spinner position maps to a graph type through typeIds. Type 2 is the measures type
        // this class already shows, so choosing it again does nothing. Any other type goes to the
        // optional listener.
        int newType = typeIds[position];

        if (newType == 2) {
//            choose already opened type
            return;
        }

        if (changeGraphTypeListener != null) {
            changeGraphTypeListener.onGraphTypeChanged(newType);
        }
    }

    private void onMeasureChanged(ArrayAdapter<String> adapter, int position, long id)
    {
        loadData(measureIds.get(position));
    }

    private void loadData(Long measureId)
    {
        // With no measurements there is nothing to load. The loader is hidden and the empty
        // content shown.
        if (measureIds == null || measureIds.isEmpty()) {
            loaderContainerView.setVisibility(View.INVISIBLE);
            contentContainerView.setVisibility(View.VISIBLE);
            return;
        }

        // A null argument means use this.measureId if it is in the list, otherwise the first
        // measurement. For example, with ids [7, 9] and this.measureId 12, indexOf gives -1, so 7
        // is loaded.
        if (measureId == null)
        {
            int position = measureIds.indexOf(this.measureId);
            if (position < measureIds.size() && position > -1)
            {
                measureId = measureIds.get(position);
            }
            else
            {
                measureId = measureIds.get(0);
            }
        }

        contentContainerView.setVisibility(View.GONE);
        loaderContainerView.setVisibility(View.VISIBLE);
        // A new task is created per load because an AsyncTask instance can execute only once.
        loader = new MeasuresGraphBehaviour.DataLoader();
        loader.execute(measureId);
    }

    private void renderData(DataLoaderResult data)
    {
        // The x axis is rebuilt on each render from the date labels carried in the result.
        Axis axisX = new Axis();
        axisX.setTextColor(getContext().getResources().getColor(R.color.graph_axis_text_color));
        axisX.setValues(data.xAxisValues);
        axisX.setTextSize(10);
        data.columnChartData.setAxisXBottom(axisX);

        chartView.setColumnChartData(data.columnChartData);

        // Shows a window of WIDTH_SUBSTRACT units ending at the chart's right edge, with the left
        // edge clamped at 0. For example, a maximum right of 20 and a width of 7 give left 13,
        // while a right of 4 keeps left at 0.
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.left = Math.max(0.0F, v.right - WIDTH_SUBSTRACT.floatValue());
        chartView.setCurrentViewport(v);

        // activeData is assigned before the explicit onViewportChanged call below, so the year
        // labels read the new dates.
        activeData = data;

        loaderContainerView.setVisibility(View.GONE);
        contentContainerView.setVisibility(View.VISIBLE);

        // The year labels are set once directly, rather than waiting for the user to scroll.
        onViewportChanged(chartView.getCurrentViewport());
    }

    /**
     * Chart data plus two parallel lists. Entry i of xAxisValues and xAxisDates belongs to column
     * i.
     */
    private class DataLoaderResult {
        public ColumnChartData columnChartData;
        public ArrayList<AxisValue> xAxisValues;
        public ArrayList<Date> xAxisDates;
    }

    private class DataLoader extends AsyncTask<Long, Void, MeasuresGraphBehaviour.DataLoaderResult> {
        @Override
        protected void onPostExecute(MeasuresGraphBehaviour.DataLoaderResult result) {
            // Runs on the UI thread, so it may update the views.
            renderData(result);
        }

        @Override
        protected MeasuresGraphBehaviour.DataLoaderResult doInBackground(Long... parameter) {
            // Runs off the UI thread and reads every stored value for the given measurement. The
            // list order becomes the left-to-right column order.
            List<BodyParamValue> values = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyValuesById(parameter[0]);
            Iterator<BodyParamValue> valueIterator = values.iterator();
            ArrayList<Column> columns = new ArrayList<>();
            ArrayList<AxisValue> axisXValues = new ArrayList<>();
            ArrayList<Date> xAxisDates = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
            // c is the x position. Value n becomes column n, with a "dd MMM" label and its date
            // kept for the year labels, so three values sit at x 0, 1 and 2.
            int c = 0;

            while (valueIterator.hasNext()) {
                BodyParamValue value = valueIterator.next();
                List<SubcolumnValue> columnValues = new ArrayList<>();
                    // Each column holds a single subcolumn with the value in the graph column
                    // color.
                    columnValues.add(new SubcolumnValue(value.getValue().floatValue(), getContext().getResources().getColor(R.color.graph_column_color)));
                AxisValue axisXValue = new AxisValue(c);
                axisXValue.setLabel(simpleDateFormat.format(value.getCreate_date()));
                axisXValues.add(axisXValue);
                xAxisDates.add(value.getCreate_date());
                Column column = new Column(columnValues);
                column.setHasLabels(true);
                columns.add(column);
                c++;
            }

            ColumnChartData data = new ColumnChartData(columns);
            MeasuresGraphBehaviour.DataLoaderResult result = new MeasuresGraphBehaviour.DataLoaderResult();
            result.columnChartData = data;
            result.xAxisValues = axisXValues;
            result.xAxisDates = xAxisDates;
            // The fill ratio is shared through the superclass constant.
            result.columnChartData.setFillRatio(FILL_RATIO);

            return result;
        }
    }
}
