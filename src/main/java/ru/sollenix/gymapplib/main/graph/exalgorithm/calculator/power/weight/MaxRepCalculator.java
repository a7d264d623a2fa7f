/*
 * Produces maximum-rep results by delegating to BaseMaxRepCalculator with its flag set to false;
 * the withoutweight variant differs only by passing true.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight;

import java.util.List;

import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.BaseMaxRepCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.MaxRepDataProvider;

public class MaxRepCalculator extends BaseMaxRepCalculator {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxRepDataProvider dataProvider) {
        return calculate(dataProvider, false);
    }
}
