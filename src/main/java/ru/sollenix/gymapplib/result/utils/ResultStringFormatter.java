/*
 * Converts between stored set values and the text rows shown for them. Numbers are formatted and
 * parsed with java.text.NumberFormat in the default locale unless a locale is given, and a row
 * joins two values with an x. filterTrainingExSet builds a row, the parse methods read numbers
 * back, and coloringX grays the separator for display.
 */
package ru.sollenix.gymapplib.result.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.utils.Log;

public class ResultStringFormatter {
    /**
     * value1 must be non-null, because formatDouble calls equals on it. Example: 80.0 and 10.0
     * with Numeric give "80 x 10", and 80.0 with a null value2 gives "80". A Temporal value2 is
     * rendered by the set itself using the measure, which is therefore required.
     */
    public static String filterTrainingExSet(Pair<TrainingExSet, Measure> trainingExSetPair, MeasureType secondValueMeasureType) {
        Double value1 = trainingExSetPair.first.getValue1();
        Double value2 = trainingExSetPair.first.getValue2();
        String value2Str = null;

        String str = formatDouble(value1);
        if (value2 != null) {
            switch (secondValueMeasureType) {
                case Numeric:
                    value2Str = formatDouble(value2);
                    break;
                case Temporal:
                    if (trainingExSetPair.second == null) {
                        throw new NullPointerException("Expected not null second argument");
                    }
                    value2Str = trainingExSetPair.first.getStringValue(value2, trainingExSetPair.second);
                    break;
            }
            str += " x " + value2Str;
        }
        return str;
    }

    public static ArrayList<Double> filterString(String strValue) {
        return filterStringContainingDouble(strValue, null);
    }

    /**
     * Splits on a bare "x" and trims each part; only the first two parts are read. Example: "80 x
     * 10" gives [80.0, 10.0]. On a parse error, the error is logged and the list holds what was
     * parsed so far: empty if the first part fails, one value if the second fails. A lone "x"
     * splits into no parts and yields an empty list.
     */
    public static ArrayList<Double> filterStringContainingDouble(String strValue, Locale locale) {
        NumberFormat nf = (locale != null) ? NumberFormat.getNumberInstance(locale) : NumberFormat.getNumberInstance();
        List<String> listItems = Arrays.asList(strValue.split("x"));
        ArrayList<Double> res = new ArrayList<>();
        if (!listItems.isEmpty()) {
            try {
                double db1 = nf.parse(listItems.get(0).trim()).doubleValue();
                res.add(db1);
                if (listItems.size() > 1) {
                    double db2 = nf.parse(listItems.get(1).trim()).doubleValue();
                    res.add(db2);
                }
            } catch (ParseException e) {
                Log.e(".ResultStringFormatter", e.getMessage());
            }
        }
        return res;
    }

    /**
     * Only the first x gets a gray one-character span; text without an x is wrapped unchanged.
     */
    public static SpannableString coloringX(String setExercise, Context context) {
        SpannableString res;
        if (!setExercise.contains("x")) {
            res = new SpannableString(setExercise);
        } else {
            res = new SpannableString(setExercise);
            int indexOfX = setExercise.indexOf("x");
            res.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.darker_gray)), indexOfX, indexOfX + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * Whole finite values use the integer format, so 80.0 shows as "80". Other values use the
     * number format, which by default keeps at most three fraction digits, so 82.5 stays "82.5".
     * Infinity is excluded because floor leaves it unchanged.
     */
    public static String formatDouble(Double value) {
        return value.equals(Math.floor(value)) && !Double.isInfinite(value) ? NumberFormat.getIntegerInstance().format(value) : NumberFormat.getNumberInstance().format(value);
    }

    /**
     * Returns null when the text does not start with a number, so callers must check.
     */
    @Nullable
    public static Number parseString(String object) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        Number result = null;
        try {
            result = nf.parse(object);
        } catch (ParseException e) {
            Log.e("ResultStringFormatter", e.getMessage());
        }
        return result;
    }
}
