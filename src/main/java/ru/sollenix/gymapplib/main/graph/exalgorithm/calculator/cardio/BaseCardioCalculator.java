package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.cardio;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.AbstractDataProvider;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;

/**
 * Cardio sets hold the distance (or intensity) in value 1 and the time in milliseconds in value 2.
 * A training's column is the maximum or the sum of one value of its sets.
 */
public abstract class BaseCardioCalculator<T extends AbstractDataProvider> extends AbstractRepsCalculator<T> {

    /** The value of the set that this calculator counts, null if the set has none */
    protected abstract Float getSetValue(TrainingExSet set);

    protected String format(float value) {
        return ResultStringFormatter.formatDouble(Math.round(value * 100) / 100d);
    }

    protected static Float distance(TrainingExSet set) {
        return set.getValue1() == null ? null : set.getValue1().floatValue();
    }

    /** Minutes */
    protected static Float time(TrainingExSet set) {
        return set.getValue2() == null ? null : set.getValue2().floatValue() / TimeUnit.MINUTES.toMillis(1);
    }

    /** Minutes as m:ss */
    protected static String formatTime(float minutes) {
        long seconds = Math.round(minutes * 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    protected List<ExAlgorithmResultValue> calculate(T dataProvider, final boolean sum) {
        return calculate(dataProvider.getValues(), new RepsAggregator() {
            private ExAlgorithmResultValue.Details details = null;

            @Override
            public Float aggregate(List<TrainingExSet> reps) {
                details = new ExAlgorithmResultValue.Details();

                float result = 0;
                for (TrainingExSet set : reps) {
                    Float value = getSetValue(set);
                    if (value != null) {
                        result = sum ? result + value : Math.max(result, value);
                    }
                }

                String description = "";
                for (TrainingExSet set : reps) {
                    Float value = getSetValue(set);
                    if (value == null) {
                        continue;
                    }
                    if (description.length() > 0) {
                        description += sum ? " + " : ", ";
                    }
                    if (!sum && value == result) {
                        description += "<b>" + format(value) + "</b>";
                    } else {
                        description += format(value);
                    }
                }
                if (sum) {
                    description += " = <b>" + format(result) + "</b>";
                }
                details.setDescription(description);

                return result;
            }

            @Override
            public ExAlgorithmResultValue.Details getAggregateDetails() {
                return details;
            }
        });
    }
}
