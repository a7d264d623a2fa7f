package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxTimeDataProvider;

public class MaxTimeCalculator extends BaseCardioCalculator<MaxTimeDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxTimeDataProvider dataProvider) {
        return calculate(dataProvider, false);
    }

    @Override
    protected Float getSetValue(TrainingExSet set) {
        return time(set);
    }

    @Override
    protected String format(float value) {
        return formatTime(value);
    }
}
