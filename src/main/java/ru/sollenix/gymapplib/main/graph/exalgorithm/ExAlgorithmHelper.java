/*
 * Builds the list of statistic algorithms offered for one exercise, chosen by the preset UID of
 * the exercise's type. getSupportedAlgorithms matches that UID against two fixed type lists and
 * calls the matching builder. Each builder creates ExAlgorithm objects with ids counting from 1, a
 * name from string resources, a data provider bound to the shared DBHelper, and a calculator. It
 * then passes the list through provideContext, which gives the helper's context to any provider or
 * calculator that implements ContextDependsInterface. Every builder reads resources through the
 * constructor's context.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio.MaxDistanceCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio.MaxSpeedCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio.MaxTimeCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio.SumDistanceCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio.SumTimeCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight.EstimatedMaximumCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight.MaxRepCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight.MaxWeightCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight.RepsAmountCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight.TrainingVolumeCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxDistanceDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxSpeedDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxTimeDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.SumDistanceDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.SumTimeDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.EstimatedMaximumDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.MaxRepDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.MaxWeightDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.RepsAmountDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.TrainingVolumeDataProvider;

/**
 * <code>ExAlgorithmHelper</code> is a class
 * that is wrapper for supported algorithms.
 */
public class ExAlgorithmHelper {

    /** the instance of algorithm context */
    private Context context = null;

    /** the list of power & weight exercise types */
    private ArrayList<String> powerWeightTypes = new ArrayList<>(
            Arrays.asList("BARBELL", "DUMBBELL", "KETTLEBELL", "MACHINE")
    );

    /** the list of power without weight exercise types */
    private ArrayList<String> powerWithoutWeightTypes = new ArrayList<>(
            Arrays.asList("QUANTITY")
    );

    /**
     * Constructor for initialization new {@link ExAlgorithmHelper} instance.
     * @param context the instance of {@link android.content.Context}.
     */
    public ExAlgorithmHelper(Context context) {
        // Every builder calls context.getResources() and provideContext hands this same object
        // out, so a null context makes the first builder call throw a NullPointerException.
        this.context = context;
    }

    /**
     * This method return an ArrayList of string
     * that contains supported exercise types
     * @return ArrayList of string
     */
    public ArrayList<String> getSupportedExerciseTypes() {
        // A new list is built on each call, so callers may change it without touching the helper's
        // own type lists; weight types come first, giving BARBELL, DUMBBELL, KETTLEBELL, MACHINE,
        // QUANTITY.
        ArrayList<String> result = new ArrayList<>();
        result.addAll(powerWeightTypes);
        result.addAll(powerWithoutWeightTypes);
        return result;
    }

    /**
     * This method take <code>Exercise exercise</code>
     * and return an ArrayList<ExAlgorithm> with supported and available algorithms
     * for the giving exercise.
     * @param exercise the exercise whose type selects the algorithms
     * @return ArrayList<ExAlgorithm>
     */
    public ArrayList<ExAlgorithm> getSupportedAlgorithms(Exercise exercise) {
        // Selection goes by the type's preset UID, not by any display name; a null exercise or a
        // null type throws a NullPointerException here, before the explicit null check below.
        String type = exercise.getType().getPresetUID();

        // A type with no preset UID cannot be matched to either list, so it is rejected with its
        // own message instead of reaching the final else.
        if(null == type) {
            throw new RuntimeException("Unsupported exercise type NULL");
        }

        // indexOf compares with equals, so the match is exact and case-sensitive: "DUMBBELL"
        // selects the weight algorithms, "QUANTITY" the bodyweight ones, and "dumbbell" falls
        // through to the exception.
        if(powerWeightTypes.indexOf(type) > -1) {
            return getPowerWeightAlgorithms();
        } else if (powerWithoutWeightTypes.indexOf(type) > -1) {
            return getPowerWithoutWeightAlgorithms();
        } else {
            // Any UID outside both lists throws, and the message carries the UID so the failing
            // type can be identified.
            throw new RuntimeException("Unsupported exercise type " + type);
        }
    }

    /**
     * This method returns an ArrayList<ExAlgorithm> with supported and available algorithms
     * for the cardio exercise.
     * @return ArrayList<ExAlgorithm>
     */
    protected ArrayList<ExAlgorithm> getCardioAlgorithms() {
        // The five entries get ids 1 to 5 in the order they are added, and every entry has the
        // default pro flag of false.
        ArrayList<ExAlgorithm> result = new ArrayList<>();
        Resources resources = context.getResources();
        // The post-increment in each setId call means the first item takes 1 and the counter then
        // holds 2, so ids follow list order with no gaps.
        int id = 1;
        boolean nowIsPro = AndroidApplication.getInstance().isProVersion();

        // Each entry gets its own new provider and calculator; the providers share the DBHelper
        // obtained through the application context, not through the helper's context.
        ExAlgorithm item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_distance))
                .setDataProvider(
                        new MaxDistanceDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new MaxDistanceCalculator());
        result.add(item);

        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_distance_1))
                .setDataProvider(
                        new MaxSpeedDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new MaxSpeedCalculator());
        result.add(item);

        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_time))
                .setDataProvider(
                        new MaxTimeDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new MaxTimeCalculator());
        result.add(item);

        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.sum_of_the_distances))
                .setDataProvider(
                        new SumDistanceDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new SumDistanceCalculator());
        result.add(item);

        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.total_time))
                .setDataProvider(
                        new SumTimeDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new SumTimeCalculator());
        result.add(item);

        // Context is injected only after every provider and calculator has been set, because
        // provideContext reads them from each item.
        return provideContext(result);
    }

    /**
     * This method returns an ArrayList<ExAlgorithm> with supported and available algorithms
     * for the power & weight exercise.
     * @return ArrayList<ExAlgorithm>
     */
    protected ArrayList<ExAlgorithm> getPowerWeightAlgorithms() {
        // Ids run 1 to 5: maximum repetition, maximum weight, estimated one-rep maximum,
        // repetition amount and workout volume.
        ArrayList<ExAlgorithm> result = new ArrayList<>();
        Resources resources = context.getResources();
        int id = 1;
        // The application's pro state is read once per call, so the flags in the returned list
        // reflect the state at build time and do not change if it changes later.
        boolean nowIsPro = AndroidApplication.getInstance().isProVersion();

        // The first two entries keep the default pro flag of false, so they are never marked
        // whatever the application state.
        ExAlgorithm item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_repetition))
                .setDataProvider(
                        new MaxRepDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new MaxRepCalculator());
        result.add(item);

        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_weight_1))
                .setDataProvider(
                    new MaxWeightDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new MaxWeightCalculator());
        result.add(item);

        // setPro(!nowIsPro) marks the entry only while the application is not the pro version:
        // with isProVersion() false the flag is true, and with it true the flag is false.
        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_on_one_repetition))
                .setDataProvider(
                        new EstimatedMaximumDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new EstimatedMaximumCalculator())
                .setPro(!nowIsPro);
        result.add(item);

        // Same rule as the entry above: marked only outside the pro version.
        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.amount_of_repetitions))
                .setDataProvider(
                        new RepsAmountDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new RepsAmountCalculator())
                .setPro(!nowIsPro);
        result.add(item);

        // Same rule again, so in the non-pro version ids 3, 4 and 5 carry the pro flag.
        item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.workout_volume))
                .setDataProvider(
                        new TrainingVolumeDataProvider(DBHelper.getInstance(AndroidApplication.getAppContext()))
                )
                .setCalculator(new TrainingVolumeCalculator())
                .setPro(!nowIsPro);
        result.add(item);

        return provideContext(result);
    }

    /**
     * This method returns an ArrayList<ExAlgorithm> with supported and available algorithms
     * for the power without weight exercise.
     * @return ArrayList<ExAlgorithm>
     */
    protected ArrayList<ExAlgorithm> getPowerWithoutWeightAlgorithms() {
        // Two entries, ids 1 and 2, built from the withoutweight provider and calculator classes.
        ArrayList<ExAlgorithm> result = new ArrayList<>();
        Resources resources = context.getResources();
        int id = 1;
        boolean nowIsPro = AndroidApplication.getInstance().isProVersion();

        // These classes share simple names with the imported weight versions, so they are written
        // with full package names to pick the withoutweight variants.
        ExAlgorithm item = new ExAlgorithm();
        item
                .setId(id++)
                .setName(resources.getString(R.string.maximum_repetition))
                .setDataProvider(
                        new ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.withoutweight.MaxRepDataProvider(
                                DBHelper.getInstance(AndroidApplication.getAppContext())
                        )
                )
                .setCalculator(new ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.withoutweight.MaxRepCalculator());
        result.add(item);

        // Unlike the weight list, this entry is marked pro unconditionally; nowIsPro is not
        // consulted here.
        item = new ExAlgorithm();
        item
                .setId(id++)
                .setPro(true)
                .setName(resources.getString(R.string.amount_of_repetitions))
                .setDataProvider(
                        new ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.withoutweight.RepsAmountDataProvider(
                                DBHelper.getInstance(AndroidApplication.getAppContext())
                        )
                )
                .setCalculator(new ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.withoutweight.RepsAmountCalculator());
        result.add(item);

        return provideContext(result);
    }


    /**
     * this method take context for each instance
     * that implement {@link ContextDependsInterface}
     * @param list ArrayList<ExAlgorithm>
     * @return ArrayList<ExAlgorithm>
     */
    protected ArrayList<ExAlgorithm> provideContext(ArrayList<ExAlgorithm> list) {
        // The provider and the calculator are checked separately, so each item may have both, one
        // or neither of them receive the context.
        for (int i = 0; i < list.size(); i++) {
            if( list.get(i).getDataProvider() instanceof ContextDependsInterface ) {
                ((ContextDependsInterface)list.get(i).getDataProvider()).setContext(context);
            }
            if( list.get(i).getCalculator() instanceof ContextDependsInterface ) {
                ((ContextDependsInterface)list.get(i).getCalculator()).setContext(context);
            }
        }
        // The items are changed in place and the same list instance is returned, so builders can
        // return this call directly.
        return list;
    }




}
