/*
 * Builds one labelled column of wheels for a single measure and converts between the wheel
 * positions and a value. The constructor inflates the column and creates the wheels into
 * measureWheelList. For a temporal measure it also records each wheel's unit in units; for a
 * numeric measure it keeps fractionAdapter when a fraction wheel is made. It then adds the wheels
 * in list order and applies the starting value. getView hands the column to the caller,
 * getStringValue and getValue read the current positions, and setValue moves the wheels, adding
 * values they lack. Index 0 of the list holds the whole-number wheel of a numeric measure and the
 * largest unit of a temporal one.
 */
package ru.sollenix.gymapplib.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.FractionalStringPartRightOrderWheelAdapter;
import ru.sollenix.gymapplib.customview.NumericRightOrderWheelAdapter;
import ru.sollenix.gymapplib.customview.wheel.EditableWheelView;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;

/**
 * Wheels for one value of a measure, under a label (the title, or the measure's name).
 * A numeric measure gets a wheel of whole values from 0 to max by step and, for a double value
 * whose step has a fractional part, a wheel of the fractions (".5"). A temporal measure gets one
 * wheel per time unit from max down to step (3 hours, 2 minutes, 1 seconds, 0 milliseconds).
 * getStringValue gives the text MeasureFormatter.getDoubleValue reads ("52.5", "1:35").
 */
public class MeasureWheels {

    /**
     * These three arrays are indexed by the unit numbers in the class comment. A temporal
     * measure's max and step must be such indexes, from 0 to 3.
     */
    private static final int[] UNIT_MAX = {999, 59, 59, 23};
    private static final long[] UNIT_MILLIS = {1, TimeUnit.SECONDS.toMillis(1), TimeUnit.MINUTES.toMillis(1),
            TimeUnit.HOURS.toMillis(1)};
    private static final int[] UNIT_FIELD = {Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE,
            Calendar.HOUR_OF_DAY};

    private final Context context;
    private final Measure measure;
    private final LayoutInflater inflater;
    private final LinearLayout mainLayout;

    /** Numeric: the whole-value wheel, then the fraction wheel if any. Temporal: one per unit. */
    private final List<MeasureWheel> measureWheelList = new ArrayList<>();
    /** Temporal: the time unit of each wheel. */
    private final List<Integer> units = new ArrayList<>();
    /**
     * Non-null only when the numeric fraction wheel exists at index 1. getStringValue and setValue
     * test it to decide whether to read or write a fractional part.
     */
    private FractionalStringPartRightOrderWheelAdapter<String> fractionAdapter;

    public MeasureWheels(Context context, Measure measure, Double value, boolean isDoubleType) {
        this(context, measure, null, value, isDoubleType);
    }

    public MeasureWheels(Context context, Measure measure, String title, Double value, boolean isDoubleType) {
        this.context = context;
        this.measure = measure;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.wheel_column, null);

        LinearLayout wheelLayout = (LinearLayout) mainLayout.findViewById(R.id.wheel_layout);
        wheelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView label = (TextView) mainLayout.findViewById(R.id.label);
        label.setText(title != null ? title : measure.getLocalisedName());

        if (measure.getType() == MeasureType.Temporal) {
            // Counts down from max to step, so wheels and units run from the largest unit to the
            // smallest. With max 2 and step 0 this gives minute, second and millisecond wheels,
            // each cyclic from 0 to its UNIT_MAX. If max is below step, no wheel is made.
            for (int unit = measure.getMax(); unit >= measure.getStep().intValue(); unit--) {
                measureWheelList.add(createNumWheel(UNIT_MAX[unit], 1, true));
                units.add(unit);
            }
        } else {
            // A missing step counts as 1.
            double step = measure.getStep() != null ? measure.getStep() : 1d;
            // The step's fractional part: 2.5 gives 0.5 and 0.25 gives 0.25, while 1.0 or 3.0 give
            // zero and so no fraction wheel.
            BigDecimal fraction = BigDecimal.valueOf(step).remainder(BigDecimal.ONE).stripTrailingZeros();
            boolean hasFraction = isDoubleType && fraction.signum() > 0;
            // With a fraction wheel or a step below 1, the whole-number wheel gets step 1.
            // Otherwise it gets the step truncated to an int, so an integer measure with step 2.5
            // gets 2.
            measureWheelList.add(createNumWheel(measure.getMax(), hasFraction || step < 1 ? 1 : (int) step, false));
            if (hasFraction) {
                measureWheelList.add(createFractionWheel(fraction));
            }
        }
        for (MeasureWheel measureWheel : measureWheelList) {
            wheelLayout.addView(measureWheel.wheelView);
        }
        // Fills the width with weight 1, so columns placed side by side in one LinearLayout share
        // its free space equally.
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        if (value != null) {
            setValue(value);
        }
    }

    private MeasureWheel createNumWheel(int max, int step, boolean cyclic) {
        MeasureWheel measureWheel = new MeasureWheel();
        NumericRightOrderWheelAdapter wheelAdapter = new NumericRightOrderWheelAdapter(context, 0, max, step, null);
        measureWheel.wheelAdapter = wheelAdapter;
        measureWheel.wheelView = createWheelView(wheelAdapter);
        measureWheel.wheelView.setCyclic(cyclic);
        return measureWheel;
    }

    /** The fractions 0, f, 2f ... below 1, as digit strings of the fraction's length ("00", "25"). */
    private MeasureWheel createFractionWheel(BigDecimal fraction) {
        // For 0.5: scale 1, unscaled value 5, whole 10, which gives "0" and "5". For 0.3 it gives
        // "0", "3", "6" and "9". The padding width equals the scale, so every string has as many
        // digits as setValue produces.
        int digits = fraction.scale();
        int unit = fraction.unscaledValue().intValue();
        int whole = BigDecimal.ONE.scaleByPowerOfTen(digits).intValue();
        List<String> fractions = new ArrayList<>();
        for (int i = 0; i < whole; i += unit) {
            fractions.add(String.format("%0" + digits + "d", i));
        }
        MeasureWheel measureWheel = new MeasureWheel();
        fractionAdapter = new FractionalStringPartRightOrderWheelAdapter<>(context,
                fractions.toArray(new String[fractions.size()]), R.layout.wheel_item);
        measureWheel.wheelAdapter = fractionAdapter;
        measureWheel.wheelView = createWheelView(fractionAdapter);
        measureWheel.wheelView.setCyclic(true);
        return measureWheel;
    }

    private EditableWheelView createWheelView(WheelViewAdapter adapter) {
        EditableWheelView wheelView = (EditableWheelView) inflater.inflate(R.layout.wheel, null);
        wheelView.setViewAdapter(adapter);
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DayAndTimeWheels.dpToPx(120), 1));
        return wheelView;
    }

    public View getView() {
        return mainLayout;
    }

    public Measure getMeasure() {
        return measure;
    }

    private int numberAt(int wheel) {
        MeasureWheel measureWheel = measureWheelList.get(wheel);
        // Valid only for numeric adapters. The fraction wheel at index 1 holds a string adapter
        // and is read through fractionAdapter instead.
        return ((NumericRightOrderWheelAdapter) measureWheel.wheelAdapter).getItem(measureWheel.wheelView.getCurrentItem());
    }

    public String getStringValue() {
        StringBuilder sb = new StringBuilder();
        if (measure.getType() == MeasureType.Temporal) {
            // Values are joined without zero padding, so 1 hour, 5 minutes and 3 seconds read
            // "1:5:3".
            for (int i = 0; i < measureWheelList.size(); i++) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(numberAt(i));
            }
        } else {
            sb.append(numberAt(0));
            if (fractionAdapter != null) {
                // For example, a whole wheel on 80 and a fraction wheel on "25" give "80.25".
                sb.append('.').append(fractionAdapter.getItem(measureWheelList.get(1).wheelView.getCurrentItem()));
            }
        }
        return sb.toString();
    }

    /**
     * A temporal value as a time of 1 January 1970 in the local time zone (so a Calendar gives
     * back the wheels' hour and minute); a numeric value rounded to a whole number.
     */
    public Long getValue() {
        if (measure.getType() == MeasureType.Temporal) {
            Calendar calendar = Calendar.getInstance();
            // clear() leaves every field unset, so units without a wheel count as 0. For example,
            // wheels on 2 minutes and 30 seconds give that day's local midnight plus 150000 ms.
            calendar.clear();
            calendar.set(1970, Calendar.JANUARY, 1);
            for (int i = 0; i < measureWheelList.size(); i++) {
                calendar.set(UNIT_FIELD[units.get(i)], numberAt(i));
            }
            return calendar.getTimeInMillis();
        }
        // Math.round rounds half up, so "52.5" becomes 53 and "52.4" becomes 52.
        return Math.round(Double.parseDouble(getStringValue()));
    }

    /**
     * Turns the wheels to the value (milliseconds for a temporal measure); a value missing from a
     * wheel is added to it. Null leaves the wheels as they are.
     */
    public void setValue(Double value) {
        if (value == null) {
            return;
        }
        if (measure.getType() == MeasureType.Temporal) {
            // Reads the value as a duration in milliseconds. Each wheel gets the total divided by
            // its unit's length, and every wheel after the first wraps at its UNIT_MAX + 1. The
            // first wheel is not wrapped: with minute and second wheels, 5430000 ms gives 90
            // minutes (added to the wheel by setNumber) and 30 seconds. With an hour wheel first,
            // the same value gives 1, 30 and 30.
            long millis = value.longValue();
            for (int i = 0; i < measureWheelList.size(); i++) {
                int unit = units.get(i);
                long field = millis / UNIT_MILLIS[unit];
                if (i > 0) {
                    field %= UNIT_MAX[unit] + 1;
                }
                setNumber(i, (int) field);
            }
        } else {
            BigDecimal decimal = BigDecimal.valueOf(value);
            if (fractionAdapter != null) {
                // The first fraction string has the fraction's digit count, so rounding to that
                // scale leaves exactly as many digits after the point as the wheel's strings have.
                int digits = fractionAdapter.getItem(0).length();
                // Rounding comes before the whole part is taken, so a carry reaches it: with one
                // fraction digit, 52.96 becomes 53.0, which sets 53 and "0".
                decimal = decimal.setScale(digits, RoundingMode.HALF_UP);
                String fraction = decimal.toPlainString();
                fraction = fraction.substring(fraction.indexOf('.') + 1);
                MeasureWheel fractionWheel = measureWheelList.get(1);
                // A fraction that is not on the wheel, such as "05" on a 0.25 wheel, is added by
                // addItemAfterEdit, and the index it returns is selected.
                fractionWheel.wheelView.setCurrentItem(fractionAdapter.addItemAfterEdit(fraction));
            }
            // intValue drops any remaining fraction, so without a fraction wheel 52.7 sets 52.
            setNumber(0, decimal.intValue());
        }
    }

    private void setNumber(int wheel, int number) {
        MeasureWheel measureWheel = measureWheelList.get(wheel);
        NumericRightOrderWheelAdapter adapter = (NumericRightOrderWheelAdapter) measureWheel.wheelAdapter;
        // A number missing from the wheel, because it is off the step or above max, is added as an
        // item, and the returned index is selected.
        int index = adapter.getIndexByValue(number);
        if (index < 0) {
            index = adapter.addItemAfterEdit(String.valueOf(number));
        }
        measureWheel.wheelView.setCurrentItem(index);
    }
}
