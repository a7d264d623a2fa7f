package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.SumTimeDataProvider;

public class SumTimeCalculator extends BaseCardioCalculator<SumTimeDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(SumTimeDataProvider dataProvider) {
        return calculate(dataProvider, true);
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
