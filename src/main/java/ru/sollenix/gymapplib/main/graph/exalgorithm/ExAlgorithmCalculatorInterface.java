package ru.sollenix.gymapplib.main.graph.exalgorithm;

import java.util.List;

/**
 * The <code>ExAlgorithmCalculatorInterface</code> used to calculate statistic for
 * <code>Exercise</code> with given {@link ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmDataProviderInterface}.
 *
 * @param <D> the extends of {@link ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmDataProviderInterface}.
 */
@SuppressWarnings("unchecked")
public interface ExAlgorithmCalculatorInterface<D extends ExAlgorithmDataProviderInterface> {

    /**
     * this method takes data provider and returns calculation results.
     *
     * @param dataProvider the instance of type D extends {@link ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmDataProviderInterface}.
     * @return the instance of {@link List} object containing the calculated values.
     */
    List<ExAlgorithmResultValue> calculate(D dataProvider);

}
