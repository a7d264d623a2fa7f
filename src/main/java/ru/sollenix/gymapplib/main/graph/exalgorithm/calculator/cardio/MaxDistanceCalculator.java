package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxDistanceDataProvider;

public class MaxDistanceCalculator extends BaseCardioCalculator<MaxDistanceDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxDistanceDataProvider dataProvider) {
        return calculate(dataProvider, false);
    }

    @Override
    protected Float getSetValue(TrainingExSet set) {
        return distance(set);
    }
}
