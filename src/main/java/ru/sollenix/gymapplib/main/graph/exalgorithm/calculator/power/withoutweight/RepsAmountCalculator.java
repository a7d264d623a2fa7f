/*
 * Produces rep-count results through BaseRepsAmountCalculator with its flag set to true, and takes
 * the data provider type from the weight package.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.withoutweight;

import java.util.List;

import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.BaseRepsAmountCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.RepsAmountDataProvider;

public class RepsAmountCalculator extends BaseRepsAmountCalculator {
    @Override
    public List<ExAlgorithmResultValue> calculate(RepsAmountDataProvider dataProvider) {
        return calculate(dataProvider, true);
    }
}
