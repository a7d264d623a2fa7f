/*
 * Ties the shared reps calculator base to MaxTimeDataProvider; calculate ignores the provider and
 * returns null, so callers receive no list at all, not an empty one.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;

import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio.MaxTimeDataProvider;

public class MaxTimeCalculator extends AbstractRepsCalculator<MaxTimeDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxTimeDataProvider dataProvider) {
        return null;
    }
}
