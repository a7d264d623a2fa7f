package ru.sollenix.gymapplib.utils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;

public class MeasureFormatter {

    /** Separator of the values in an old training statistic, e.g. "52.5x10". */
    private static final String STAT_SEPARATOR = "x";

    /**
     * Value to store for the text of a measure wheel. Numeric text is a number ("52.5" or
     * "52,5"); temporal text is colon-separated fields whose last one is the measure's step unit
     * (0 ms, 1 s, 2 min, 3 h), e.g. "1:35" with step 1 is 95000 ms.
     */
    public static Double getDoubleValue(String value, Measure measure) {
        if (value == null) {
            return null;
        }
        if (measure != null && measure.getType() == MeasureType.Temporal) {
            String[] fields = value.trim().split(":");
            int unit = measure.getStep().intValue();
            long millis = 0;
            for (int i = fields.length - 1; i >= 0; i--, unit++) {
                long field = Long.parseLong(fields[i].trim());
                switch (unit) {
                    case 0:
                        millis += field;
                        break;
                    case 1:
                        millis += TimeUnit.SECONDS.toMillis(field);
                        break;
                    case 2:
                        millis += TimeUnit.MINUTES.toMillis(field);
                        break;
                    default:
                        millis += TimeUnit.HOURS.toMillis(field);
                        break;
                }
            }
            return (double) millis;
        }
        try {
            return Double.valueOf(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            try {
                return NumberFormat.getNumberInstance().parse(value.trim()).doubleValue();
            } catch (ParseException pe) {
                Log.e("MeasureFormatter", "not a number: " + value, pe);
                return null;
            }
        }
    }

    /**
     * A set as "value1 x value2", each value in the form of its exercise's measure (time values as
     * time).
     */
    public static String valueFormat(TrainingExSet set) {
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        List<Measure> measures = new ArrayList<>();
        TrainingToExercise tte = dbHelper.READ.getTrainingToExercisesById(set.getTrainingToExercisesId());
        if (tte != null) {
            measures = dbHelper.READ.getMeasuresInExercise(tte.getExerciseId());
        }
        String result = formatValue(set, set.getValue1(), measures.size() > 0 ? measures.get(0) : null);
        if (set.getValue2() != null) {
            result += " x " + formatValue(set, set.getValue2(), measures.size() > 1 ? measures.get(1) : null);
        }
        return result;
    }

    private static String formatValue(TrainingExSet set, Double value, Measure measure) {
        if (value == null) {
            return "";
        }
        if (measure != null && measure.getType() == MeasureType.Temporal) {
            return set.getStringValue(value, measure);
        }
        return ResultStringFormatter.formatDouble(value);
    }

    /** The values of an old training statistic ("52.5x10" gives "52.5" and "10"). */
    public static List<String> toMeasureValues(String value) {
        List<String> values = new ArrayList<>();
        if (value != null) {
            for (String v : value.split(STAT_SEPARATOR)) {
                if (!v.trim().isEmpty()) {
                    values.add(v.trim().replace(',', '.'));
                }
            }
        }
        return values;
    }

    /** Old training statistic value of a weight and a count, read back by toMeasureValues. */
    public static String toStatValue(String power, String count) {
        return power + STAT_SEPARATOR + count;
    }
}
