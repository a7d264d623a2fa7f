package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.SumDistanceDataProvider;

public class SumDistanceCalculator extends BaseCardioCalculator<SumDistanceDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(SumDistanceDataProvider dataProvider) {
        return calculate(dataProvider, true);
    }

    @Override
    protected Float getSetValue(TrainingExSet set) {
        return distance(set);
    }
}
