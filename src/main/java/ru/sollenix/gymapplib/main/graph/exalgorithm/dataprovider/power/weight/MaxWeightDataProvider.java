/*
 * Chart data provider whose values are the per-date reps data that the inherited
 * getTrainingRepsData builds for the current exercise.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight;

import java.util.Date;
import java.util.Map;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.AbstractDataProvider;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.TrainingRepsData;

public class MaxWeightDataProvider extends AbstractDataProvider {

    public MaxWeightDataProvider(DBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Uses whatever the inherited exercise field holds when this is called, so that field must be
     * set first.
     */
    @Override
    public Map<Date, TrainingRepsData> getValues() {
        return getTrainingRepsData(exercise);
    }
}
