/*
 * Builds the list of five fitness calculators, tracks which ones the user has hidden, and
 * computes, stores and reloads their inputs and results. One shared instance is reached through
 * getInstance. setContext must run before any method that touches preferences or context, because
 * it loads the string resources, opens the package-named SharedPreferences file and rebuilds
 * activeCalculators from the comma-separated hidden ids saved there. Calculations write their
 * inputs, under keys made of calculator id plus parameter index, and their results to that same
 * file. SettingsActivity writes the measurement system into that file, and it decides whether
 * weight results come back in pounds.
 */
package ru.sollenix.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapp.R;

public class DataParser {

    public static final String IS_PRO_VERSION = "IS_PRO_VERSION";
    // positions in the calories calculator's gender list (male first)
    private static final int MALE_GENDER = 0;
    private static final int FEMALE_GENDER = 1;

    /**
     * Same key and file that SettingsActivity writes. The value "I" makes the weight calculators
     * return pounds, and anything else (default "M") leaves kilograms.
     */
    private static final String MEASUREMENT_PREF_KEY = "measurementPrefKey";

    private static final String CALORIES_RESULT_PREFS_KEY = "calories_prefs_key";
    private static final String MAX_WEIGHT_RESULT_PREFS_KEY = "max_weight_prefs_key";
    private static final String WORK_WEIGHT_RESULT_PREFS_KEY = "work_weight_prefs_key";
    private static final String MAX_REPS_RESULT_PREFS_KEY = "max_reps_prefs_key";
    private static final String IMT_RESULT_PREFS_KEY = "imt_prefs_key";
    private static final String MAX_FOR_ONE_RESULT_PREFS_KEY = "max_for_one_resut_prefs_key";
    /**
     * Holds the ids of hidden calculators as one comma-separated string, for example "1,3".
     */
    private static final String DELETED_PREFS_KEY = "deleted_prefs_key";
    /**
     * allCalculators keeps all five calculators in fixed id order. activeCalculators below is the
     * visible subset, which the user can reorder.
     */
    public ArrayList<Calculator> allCalculators;
    public ArrayList<Calculator> activeCalculators;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Shared instance handed out by both getInstance overloads.
     */
    private static DataParser instance;
    private String percentStringForMaxCalc;
    private static final String TAG = "GA.DataParser";

    public DataParser(Context context) {
        setContext(context);
    }

    public DataParser() {
    }

    /**
     * Rebuilds everything from scratch, so calling it again drops any in-memory order and re-reads
     * the saved hidden ids. The calories calculator (id 4) gets literal input labels because its
     * six inputs go through getResultForCaloriesCalc instead.
     */
    public void setContext(Context context) {
        Log.d(TAG, "setContext");
        this.context = context;
        ArrayList<Calculator> result = new ArrayList<>();
        result.add(new Calculator(0,
                context.getString(R.string.maximum_weight),
                R.drawable.icon_calc1,
                context.getString(R.string.the_calculator_shows_the_weight_of_the_maximum_weight),
                context.getString(R.string.weight),
                context.getString(R.string.count_of_repetitions),
                context.getString(R.string.max_weignt).toUpperCase() + ": "));
        result.add(new Calculator(1,
                context.getString(R.string.working_weight_2),
                R.drawable.icon_calc2,
                context.getString(R.string.determine_your_working_weight_for_the_required),
                context.getString(R.string.maximum_on_one_repetition),
                context.getString(R.string.count_of_repetitions),
                context.getString(R.string.working_weight).toUpperCase() + ": "));
        result.add(new Calculator(2,
                context.getString(R.string.maximum_count_of_repetitions),
                R.drawable.icon_calc3,
                context.getString(R.string.determination_of_the_number_of_repetitions_with_required),
                context.getString(R.string.maximum_on_one_repetition),
                context.getString(R.string.weight),
                context.getString(R.string.count_of_repetitions) + ": "));
        result.add(new Calculator(3,
                context.getString(R.string.bmi_calculator),
                R.drawable.icon_calc4,
                context.getString(R.string.allows_you_to_indirectly_assess_the_extent),
                context.getString(R.string.height),
                context.getString(R.string.weight),
                context.getString(R.string.bmi_)));
        result.add(new Calculator(4,
                context.getString(R.string.consumption_products), R.drawable.icon_calc5,
                context.getString(R.string.it_shows_the_number_and_the_optimal_distribution),
                "param1",
                "param2",
                context.getString(R.string.kcal).toUpperCase() + ": "));
        allCalculators = result;
        // deletedCalcsIds is static, so this reset is seen by every instance.
        deletedCalcsIds = new ArrayList<Long>();
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String deletedString = preferences.getString(DELETED_PREFS_KEY, "");
        if (deletedString.length() != 0) {
            // StringUtils.split skips empty tokens, so "1,,3" yields two ids. A non-numeric token
            // makes Long.valueOf throw NumberFormatException.
            String[] splitted = StringUtils.split(deletedString, ",");
            for (String string : splitted) {
                if (!deletedCalcsIds.contains(Long.valueOf(string)))
                    deletedCalcsIds.add(Long.valueOf(string));
            }
        }
        // Copies first and removes afterwards so allCalculators stays complete. The (long) cast
        // boxes the int id to Long, which is the type contains compares against.
        activeCalculators = new ArrayList<Calculator>(allCalculators);
        for (Calculator calculator : allCalculators) {
            if (deletedCalcsIds.contains((long) calculator.id)) {
                activeCalculators.remove(calculator);
            }
        }
    }

    /**
     * The context is used only on first creation; later calls return the existing instance
     * unchanged.
     */
    public static DataParser getInstance(Context context) {
        if (instance == null) {
            instance = new DataParser(context);
        }
        return instance;
    }

    /**
     * Creates an instance without a context. Callers must check hasContext and call setContext
     * before use, as SettingsActivity does.
     */
    public static DataParser getInstance() {
        if (instance == null) {
            instance = new DataParser();
        }
        return instance;
    }

    public boolean hasContext() {
        return context!=null;
    }
    private static ArrayList<Long> deletedCalcsIds = new ArrayList<Long>();

    /**
     * Hides a calculator and saves the hidden list asynchronously with apply.
     */
    public void deleteCalculator(Calculator calculator) {
        activeCalculators.remove(calculator);
        deletedCalcsIds.add((long) calculator.id);
        preferences.edit().putString(DELETED_PREFS_KEY, StringUtils.join(deletedCalcsIds, ",")).apply();
    }

    public void addCalculator(Calculator calculator) {
        // The (long) cast makes the argument box to Long, so remove(Object) deletes that id value
        // instead of remove(int) treating it as an index. Only memory changes here;
        // updateSharedPrefs rewrites the saved list from activeCalculators.
        deletedCalcsIds.remove((long) calculator.id);
        activeCalculators.add(calculator);
    }

    /**
     * Reads a static int field by name from a generated resource class such as R.drawable; getInt
     * ignores its argument for static fields. Returns -1 when the field is missing or unreadable.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Dispatches on calculator ids 0 to 3; any other id returns 0. Each branch saves both inputs
     * under keys like "00" and "01", raises negative results to 0 and saves the metric result
     * under its own key.
     */
    public double getCalcResult(Calculator calculator) {
        double i = 0;
        switch (calculator.id) {
            case 0:
                double weight = calculator.firstParamValue;
                double repeats = calculator.secondParamValue;

                preferences.edit().putFloat(calculator.id + "" + 0, (float) weight)
                        .putFloat(calculator.id + "" + 1, (float) repeats).apply();
                Log.d(TAG, calculator.id + " " + String.valueOf(weight) + " " + String.valueOf
                        (repeats));
                // Averages three one-rep-max estimates. Example: weight 100 and 5 reps give
                // 100/0.8888 = 112.51, 100*5*0.033+100 = 116.5 and 100/0.87944 = 113.71, for a
                // mean of 114.24.
                i = (weight / (1.0278 - 0.0278 * repeats)
                        + (weight * repeats * 0.033 + weight)
                        + (weight / (1.013 - 0.0267123 * repeats))) / 3;
                if (i < 0)
                    i = 0;

                // The result is saved before the pound conversion, so the stored value stays in
                // kilograms.
                preferences.edit().putFloat(MAX_WEIGHT_RESULT_PREFS_KEY, (float) i).apply();
                if (preferences.getString(MEASUREMENT_PREF_KEY, "M").equals("I")) {
                    i = kgToLb(i);
                }

                break;
            case 1:
                double weight1 = calculator.firstParamValue;
                double repeats1 = calculator.secondParamValue;


                // Example: a one-rep max of 100 at 10 reps gives 100 * (1.028 - 0.278) = 75.
                i = weight1 * (1.028 - 0.0278 * repeats1);
                preferences.edit().putFloat(calculator.id + "" + 0, (float) weight1)
                        .putFloat(calculator.id + "" + 1, (float) repeats1).apply();
                Log.d(TAG, calculator.id + " " + String.valueOf(weight1) + " " + String.valueOf
                        (repeats1));
                if (i < 0)
                    i = 0;
                preferences.edit().putFloat(WORK_WEIGHT_RESULT_PREFS_KEY, (float) i).apply();
                if (preferences.getString(MEASUREMENT_PREF_KEY, "M").equals("I")) {
                    i = kgToLb(i);
                }
                break;
            case 2:
                double weight2 = calculator.firstParamValue;
                double repeats2 = calculator.secondParamValue;
                // Example: a one-rep max of 120 and a weight of 100 give 20 / 3.3 = 6.06 reps. A
                // zero repeats value divides by zero here, and the check below turns that case
                // into 0.
                i = (weight2 - repeats2) / (0.033 * repeats2);

                preferences.edit().putFloat(calculator.id + "" + 0, (float) weight2)
                        .putFloat(calculator.id + "" + 1, (float) repeats2).apply();
                Log.d(TAG, calculator.id + " " + String.valueOf(weight2) + " " + String.valueOf
                        (repeats2));
                if (weight2 == 0 || repeats2 == 0 || i < 0)
                    i = 0;
                preferences.edit().putFloat(MAX_REPS_RESULT_PREFS_KEY, (float) i).apply();
                break;
            case 3:
                // Height arrives in centimetres and is converted to metres. Example: 180 cm and 81
                // kg give 81 / 3.24 = 25.0. The raw centimetre value is what gets saved.
                double height = calculator.firstParamValue / 100.0;
                double weigth = calculator.secondParamValue;
                i = weigth / (height * height);

                preferences.edit().putFloat(calculator.id + "" + 0, (float) calculator.firstParamValue)
                        .putFloat(calculator.id + "" + 1, (float) weigth).apply();
                Log.d(TAG, calculator.id + " " + String.valueOf(height) + " " + String.valueOf
                        (weigth));
                if (weigth == 0 || height == 0 || i < 0)
                    i = 0;

                preferences.edit().putFloat(IMT_RESULT_PREFS_KEY, (float) i).apply();
                break;
        }
        return i;
    }

    /**
     * Saves the inputs under keys "40" to "45" (calculator id 4 plus index) so getParamValue can
     * reload them. trainingsPerWeek must be 0 to 3 and goal 0 to 2, since they index the factor
     * lists; other values throw IndexOutOfBoundsException. Any gender other than MALE_GENDER takes
     * the female formula.
     */
    public String getResultForCaloriesCalc(int age, int weight, int height, int gender, int
            trainingsPerWeek, int goal) {
        preferences.edit().putFloat("40", age).putFloat("41", weight)
                .putFloat("42", height).putFloat("43", gender)
                .putFloat("44", trainingsPerWeek).putFloat("45", goal).apply();
        ArrayList<Double> factor1Array = new ArrayList<>();
        factor1Array.add(1.375);
        factor1Array.add(1.55);
        factor1Array.add(1.725);
        factor1Array.add(1.9);
        ArrayList<Double> factor2Array = new ArrayList<>();
        factor2Array.add(0.8);
        factor2Array.add(1.2);
        factor2Array.add(1.0);
        double bmr;
        if (gender == MALE_GENDER) {
            bmr = 88.362 + (13.397 * weight) + (4.799 * height) - (5.677 * age);
        } else {
            bmr = 447.593 + (9.247 * weight) + (3.098 * height) - (4.330 * age);
        }
        double factor1 = factor1Array.get(trainingsPerWeek);
        double factor2 = factor2Array.get(goal);

        // Example: a 30-year-old male of 80 kg and 180 cm gives 1853.63. Index 0 (1.375) and goal
        // 2 (1.0) raise that to 2548.74 kcal, which yields 56 g fat, 210 g protein and 299 g
        // carbohydrate after truncation (9 kcal per gram of fat, 4 for the others).
        bmr = bmr * factor1 * factor2;
        if (bmr < 0)
            bmr = 0;
        int fat = (int) (bmr * 0.2 / 9);
        int prot = (int) (bmr * 0.33 / 4);
        int carb = (int) (bmr * 0.47 / 4);
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        String result = String.format("%.2f ", bmr) +
                context.getResources().getString(R.string.kcal_day) + ", " +
                context.getResources().getString(R.string.fats) + ":" + String.valueOf(fat) + ", " +
                context.getResources().getString(R.string.protein) + ":" + String.valueOf(prot)
                + ", " +
                context.getResources().getString(R.string.carbohydrates) + ":" + String.valueOf
                (carb);
        preferences.edit().putString(CALORIES_RESULT_PREFS_KEY, result).apply();
        return result;
    }

    private double kgToLb(double kg) {
        return 2.20460 * kg;
    }

    private double lbToKg(double lb) {
        return lb / 2.20460;
    }

    private double inToCm(double inches) {
        return inches / 2.54;
    }

    private double CmToIn(double cm) {
        return cm * 2.54;
    }

    /**
     * Resets only the stored result. The saved input values stay until resetParamValue clears
     * them.
     */
    public void clearResultForCalcId(int id) {
        switch (id) {
            case 0: preferences.edit().putFloat(MAX_WEIGHT_RESULT_PREFS_KEY, 0).apply();
                break;
            case 1: preferences.edit().putFloat(WORK_WEIGHT_RESULT_PREFS_KEY, 0).apply();
                break;
            case 2: preferences.edit().putFloat(MAX_REPS_RESULT_PREFS_KEY, 0).apply();
                break;
            case 3: preferences.edit().putFloat(IMT_RESULT_PREFS_KEY, 0).apply();
                break;
            case 4: preferences.edit().putString(CALORIES_RESULT_PREFS_KEY, "").apply();
                break;
        }
    }

    /**
     * Recomputes from the calculator's current parameter values instead of reading a stored
     * number, so it also rewrites the saved inputs and result.
     */
    public double getSavedResultForCalc(Calculator calculator) {
        return getCalcResult(calculator);
    }

    public String getSavedResultForCaloriesCalc() {
        return preferences.getString(CALORIES_RESULT_PREFS_KEY, "");
    }


    /**
     * Changes only the in-memory order, which is not persisted. Both positions must be valid
     * indexes into activeCalculators.
     */
    public void rearrangeItems(int startPosition, int endPosition) {
        Collections.swap(activeCalculators, startPosition, endPosition);
    }

    /**
     * Rebuilds the hidden ids as every calculator missing from activeCalculators and saves them
     * synchronously with commit. Ids restored by addCalculator therefore drop out of the saved
     * list here.
     */
    public void updateSharedPrefs() {
        deletedCalcsIds = new ArrayList<Long>();
        for (Calculator calc : allCalculators) {
            if (!activeCalculators.contains(calc)) deletedCalcsIds.add((long) calc.id);
        }
        preferences.edit().putString(DELETED_PREFS_KEY,
                StringUtils.join(deletedCalcsIds, ",")).commit();
    }

    public String getPercentStringForMaxCalc() {
        return preferences.getString(MAX_FOR_ONE_RESULT_PREFS_KEY, "");
    }

    public void setPercentStringForMaxCalc(String percentStringForMaxCalc) {
        preferences.edit().putString(MAX_FOR_ONE_RESULT_PREFS_KEY, percentStringForMaxCalc).apply();
    }

    public boolean isMetric() {
        return preferences.getString(MEASUREMENT_PREF_KEY, "M").equals("M");
    }

    /**
     * The key is calcId followed by paramNum; for example, calculator 3, parameter 1 reads "31". A
     * missing key reads 0.
     */
    public float getParamValue(int paramNum, int calcId) {
        return preferences.getFloat(calcId + String.valueOf(paramNum), 0);
    }

    public void resetParamValue(int paramNum, int calcId) {
        preferences.edit().putFloat(calcId + String.valueOf(paramNum), 0).apply();
    }

    /**
     * Pro status comes from the package name containing "pro" in any letter case. The context must
     * be set first, otherwise this throws NullPointerException.
     */
    public boolean isPro() {
        Log.d(TAG, context.getPackageName());
        return context.getPackageName().toLowerCase().contains("pro");
    }
}
