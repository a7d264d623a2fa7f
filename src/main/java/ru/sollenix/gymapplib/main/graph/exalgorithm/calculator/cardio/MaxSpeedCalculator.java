package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxSpeedDataProvider;

public class MaxSpeedCalculator extends BaseCardioCalculator<MaxSpeedDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxSpeedDataProvider dataProvider) {
        return calculate(dataProvider, false);
    }

    /** Distance per hour */
    @Override
    protected Float getSetValue(TrainingExSet set) {
        return distance(set) == null || time(set) == null || time(set) == 0 ? null : distance(set) / (time(set) / 60);
    }
}
