/*
 * Ties the shared reps calculator base to MaxDistanceDataProvider; calculate ignores the provider
 * and returns null, so callers get no list at all, not an empty one.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxDistanceDataProvider;

public class MaxDistanceCalculator extends AbstractRepsCalculator<MaxDistanceDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxDistanceDataProvider dataProvider) {
        return null;
    }
}
