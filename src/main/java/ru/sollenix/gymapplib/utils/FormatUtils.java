/*
 * Joins ValueData entries into one display line.
 */
package ru.sollenix.gymapplib.utils;

import java.util.List;

import ru.sollenix.gymapplib.food.ValueData;

public class FormatUtils {

    /** The values of a record as "250 kcal, 20 g": whole numbers without ".0", each with its measure. */
    public static String getPrettyValues(List<ValueData> values) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list gives an empty string.
        if (values != null) {
            for (ValueData val : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                String value = String.valueOf(val.getValue());
                // 250.0 prints as "250" here, while 20.5 keeps its fraction.
                if (value.endsWith(".0")) {
                    value = value.substring(0, value.indexOf('.'));
                }
                sb.append(value);
                // A value without a measure is shown as the bare number.
                if (val.getMeasure() != null) {
                    sb.append(' ').append(val.getMeasure().getLocalisedName());
                }
            }
        }
        return sb.toString();
    }
}
