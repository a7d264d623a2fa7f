/*
 * Builds one labelled column of three wheel pickers, a date wheel followed by an hour wheel and a
 * minute wheel, and converts between their positions and a timestamp in milliseconds. The
 * constructor creates the wheels, records each with its role in measureWheelList, sizes the column
 * and then calls setValue to show the given date. getValue walks the list in order to rebuild a
 * time from the selected items, and setValue looks up the index for each part of a timestamp. Both
 * directions rely on DATE_FORMAT producing the same text the date wheel was filled with.
 */
package ru.sollenix.gymapplib.result;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.NumericRightOrderWheelAdapter;
import ru.sollenix.gymapplib.customview.StringRightOrderWheelAdapter;
import ru.sollenix.gymapplib.customview.wheel.EditableWheelView;
import ru.sollenix.gymapplib.utils.Log;

public class DayAndTimeWheels {

    private LayoutInflater inflater;
    private LinearLayout mainLayout;

    /**
     * Wheels in display order; getValue depends on the date wheel coming first, because its case
     * replaces the whole calendar time before hour and minute are set.
     */
    private List<MeasureWheel> measureWheelList;
    private Context context;
    /**
     * Locale medium date format from the platform settings, used both to fill the date wheel and
     * to parse its selected item back.
     */
    private final DateFormat DATE_FORMAT;

    public DayAndTimeWheels(Context context, Date date){
        this.context = context;
        measureWheelList = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.wheel_column, null);
        DATE_FORMAT = android.text.format.DateFormat.getMediumDateFormat(context);

        LinearLayout wheelLayout = (LinearLayout) mainLayout.findViewById(R.id.wheel_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);
        wheelLayout.setLayoutParams(params);

        TextView label = (TextView) mainLayout.findViewById(R.id.label);
        label.setText(R.string.date_and_time);
        MeasureWheel measureWheel = createDayWheel(date);
        measureWheelList.add(measureWheel);
        wheelLayout.addView(measureWheel.wheelView);

        // Hour wheel runs from 0 to 23 in steps of 1; max 23 has two digits, so items read 00 to
        // 23.
        MeasureWheel measureTimeWheel = createNumWheel(23, 1d, true);
        measureWheelList.add(measureTimeWheel);
        wheelLayout.addView(measureTimeWheel.wheelView);
        measureTimeWheel.type = WheelType.HOUR;

        measureTimeWheel = createNumWheel(59, 1d, true);
        measureTimeWheel.type = WheelType.MINUTE;
        measureWheelList.add(measureTimeWheel);
        wheelLayout.addView(measureTimeWheel.wheelView);

        // With three wheels the column gets weight 1/3.
        float weight = (float) 1 / (float) measureWheelList.size();
        LinearLayout.LayoutParams main_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        mainLayout.setLayoutParams(main_params);

        // Must run after the list is built, since setValue only moves wheels already in
        // measureWheelList.
        this.setValue(date.getTime());
    }

    private MeasureWheel createDayWheel(Date date) {

        MeasureWheel measureWheel = new MeasureWheel();
        measureWheel.type = WheelType.DAY;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 1825 entries starting three years before date, so the list ends roughly two years after
        // it.
        int DAYS_TO_SHOW = 1825; //5 years
        calendar.add(Calendar.YEAR, -3);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < DAYS_TO_SHOW; i++) {
            dates.add(DATE_FORMAT.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        ArrayWheelAdapter<String> wheelAdapter = new StringRightOrderWheelAdapter<>(this.context,
                dates.toArray(new String[dates.size()]), R.layout.wheel_item);
        EditableWheelView wheelView = (EditableWheelView) inflater.inflate(R.layout.wheel, null);
        wheelView.setViewAdapter(wheelAdapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(120), (float) 1);
        wheelView.setLayoutParams(params);
        wheelView.lockInput();
        measureWheel.wheelAdapter = wheelAdapter;
        measureWheel.wheelView = wheelView;

        return measureWheel;
    }

    /**
     * Multiplies by the system display density and truncates, so 120 dp at density 2.0 gives 240
     * px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private MeasureWheel createNumWheel(Integer max, Double step, boolean needLeadingZeros) {

        MeasureWheel measureWheel = new MeasureWheel();
        // The digit count of max sets the item width: max 59 gives length 2 and, with leading
        // zeros, the format "%02d", so 5 shows as 05.
        int length = String.valueOf(max).length();
        String zero = needLeadingZeros ? "0" : "";

        NumericRightOrderWheelAdapter wheelAdapter = new NumericRightOrderWheelAdapter(this.context, 0, max,
                step == null || step.equals(0) ? 1 : step.intValue(), "%" + zero + length + "d");
        EditableWheelView wheelView = (EditableWheelView) inflater.inflate(R.layout.wheel, null);
        wheelView.setViewAdapter(wheelAdapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(120), (float) 1.8);

        wheelView.setLayoutParams(params);

        // Cyclic, so scrolling past max wraps back to 0.
        wheelView.setCyclic(true);
        wheelView.lockInput();
        measureWheel.wheelAdapter = wheelAdapter;
        measureWheel.wheelView = wheelView;

        return measureWheel;
    }

    public View getView(){
        return mainLayout;
    }


    private List<MeasureWheel> getMeasureWheelList() {
        return measureWheelList;
    }


    /**
     * Starts from the epoch and applies each wheel in list order. Throws ParseException when the
     * selected date text cannot be parsed with DATE_FORMAT.
     */
    public Long getValue() throws ParseException {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(0));

        for (int i = 0, measureWheelListSize = measureWheelList.size(); i < measureWheelListSize; i++) {
            MeasureWheel measureWheel = measureWheelList.get(i);
            switch (measureWheel.type) {
                case DAY:
                    String s = (String) ((StringRightOrderWheelAdapter) measureWheel.wheelAdapter).getItemText(measureWheel.wheelView.getCurrentItem());
                    Log.d("LOG_TAG", "postDate.item: " + s);
                    // The parsed date has no time of day, so seconds and milliseconds stay zero
                    // and only hour and minute are added by the later wheels.
                    Date postDate = DATE_FORMAT.parse(s);
                    instance.setTime(postDate);
                    break;
                case HOUR:
                    int hour = ((NumericRightOrderWheelAdapter) measureWheel.wheelAdapter).getItem(measureWheel.wheelView.getCurrentItem());
                    instance.set(Calendar.HOUR, hour);
                    break;

                case MINUTE:
                    int minute = ((NumericRightOrderWheelAdapter) measureWheel.wheelAdapter).getItem(measureWheel.wheelView.getCurrentItem());
                    instance.set(Calendar.MINUTE, minute);
                    break;

            }
        }


        return instance.getTime().getTime();
    }

    /**
     * Splits the timestamp with a calendar in the default time zone and scrolls each wheel to the
     * item matching its part.
     */
    public void setValue(Long date) {

        Calendar tempCal = Calendar.getInstance();

        tempCal.setTime(new Date(date));
        for (MeasureWheel measureWheel : measureWheelList) {
            switch (measureWheel.type) {
                case DAY:
                    // The date is matched by its formatted text, so a date outside the listed
                    // range has no matching entry in the list.
                    int index = ((StringRightOrderWheelAdapter) measureWheel.wheelAdapter).getIndexByValue(DATE_FORMAT.format(tempCal.getTime()));
                    measureWheel.wheelView.setCurrentItem(index);
                    break;
                case HOUR:
                    // The 24-hour field is read here because the hour wheel lists 0 to 23.
                    int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                    index = ((NumericRightOrderWheelAdapter) measureWheel.wheelAdapter).getIndexByValue(hour);
                    measureWheel.wheelView.setCurrentItem(index);
                    break;
                case MINUTE:
                    int minute = tempCal.get(Calendar.MINUTE);
                    index = ((NumericRightOrderWheelAdapter) measureWheel.wheelAdapter).getIndexByValue(minute);
                    measureWheel.wheelView.setCurrentItem(index);
                    break;
            }
        }
    }

}
