package ru.sollenix.gymapplib.main.graph.exalgorithm;

import ru.sollenix.gymapplib.db.entity.Exercise;

/**
 * The <code>ExAlgorithmDataProviderInterface</code> used to provide data to
 * {@link ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmCalculatorInterface}.
 */
@SuppressWarnings("unchecked")
public interface ExAlgorithmDataProviderInterface {



    /**
     * This method take the instance of {@link Exercise}.
     * @param exercise the instance of {@link Exercise}.
     */
    public void setExercise(Exercise exercise);

}
