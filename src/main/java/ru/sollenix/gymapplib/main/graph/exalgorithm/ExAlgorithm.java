package ru.sollenix.gymapplib.main.graph.exalgorithm;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;

/**
 * <code>ExAlgorithm</code> combines a calculator and a data provider
 * into one named statistic algorithm.
 */
@SuppressWarnings("unchecked")
public class ExAlgorithm {

    /** the int value of algorithm id */
    private int id = 0;

    /** the string value of algorithm name */
    private String name = null;

    /** the instance of {@link ExAlgorithmCalculatorInterface} */
    private ExAlgorithmCalculatorInterface calculator = null;

    /** the instance of {@link ExAlgorithmDataProviderInterface} */
    private ExAlgorithmDataProviderInterface dataProvider = null;

    private boolean pro = false;

    /**
     * Provide access to the <code>int id</code> value.
     *
     * @return the <code>int id</code> value.
     */
    public int getId() {
        return id;
    }

    /**
     * Set the new <code>int id</code> value.
     *
     * @param id new <code>int id</code> value.
     */
    public ExAlgorithm setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Provide access to the <code>String name</code> value.
     *
     * @return the <code>String name</code> value.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the new <code>String name</code> value.
     *
     * @param name the new <code>String name</code> value.
     */
    public ExAlgorithm setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Provide access to the <code>ExAlgorithmCalculatorInterface calculator</code> value.
     *
     * @return the <code>ExAlgorithmCalculatorInterface</code> value.
     */
    public ExAlgorithmCalculatorInterface getCalculator() {
        return calculator;
    }

    /**
     * Set the new <code>ExAlgorithmCalculatorInterface calculator</code> value.
     *
     * @param calculator the new <code>ExAlgorithmCalculatorInterface calculator</code> value.
     */
    public ExAlgorithm setCalculator(ExAlgorithmCalculatorInterface calculator) {
        this.calculator = calculator;
        return this;
    }

    /**
     * Provide access to the <code>ExAlgorithmDataProviderInterface dataProvider</code> value.
     *
     * @return the <code>ExAlgorithmDataProviderInterface</code> value.
     */
    public ExAlgorithmDataProviderInterface getDataProvider() {
        return dataProvider;
    }

    /**
     * Set the new <code>ExAlgorithmDataProviderInterface dataProvider</code> value.
     *
     * @param dataProvider the new <code>ExAlgorithmDataProviderInterface dataProvider</code> value.
     */
    public ExAlgorithm setDataProvider(ExAlgorithmDataProviderInterface dataProvider) {
        this.dataProvider = dataProvider;
        return this;
    }

    /**
     * This method takes <code>Exercise</code> and returns calculation results.
     *
     * @param exercise the instance of {@link Exercise}.
     * @return the instance of {@link List<ExAlgorithmResultValue>}.
     */
    public List<ExAlgorithmResultValue> calculate(Exercise exercise) {
        this.getDataProvider().setExercise(exercise);
        return this.getCalculator().calculate(this.getDataProvider());
    }



    public boolean isPro() {
        return pro;
    }

    public ExAlgorithm setPro(boolean pro) {
        this.pro = pro;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExAlgorithm that = (ExAlgorithm) o;

        if (id != that.id) return false;
        if (pro != that.pro) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (calculator != null ? !calculator.equals(that.calculator) : that.calculator != null)
            return false;
        return !(dataProvider != null ? !dataProvider.equals(that.dataProvider) : that.dataProvider != null);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (calculator != null ? calculator.hashCode() : 0);
        result = 31 * result + (dataProvider != null ? dataProvider.hashCode() : 0);
        result = 31 * result + (pro ? 1 : 0);
        return result;
    }
}
