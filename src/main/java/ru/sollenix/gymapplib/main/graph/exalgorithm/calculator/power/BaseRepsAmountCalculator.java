/*
 * Builds a chart series from RepsAmountDataProvider values with an aggregator that sums the
 * floored set values of each training item. It uses value1 when useOneValue is true and value2
 * otherwise. Alongside the total it records one detail point per set and an HTML-tagged
 * description of the addition, and it replaces both on every aggregate call.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power;

import java.util.Iterator;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.RepsAmountDataProvider;

public abstract class BaseRepsAmountCalculator extends AbstractRepsCalculator<RepsAmountDataProvider> {
    public List<ExAlgorithmResultValue> calculate(RepsAmountDataProvider dataProvider, final boolean useOneValue) {
        return calculate(dataProvider.getValues(), new AbstractRepsCalculator.RepsAggregator() {
            // Holds the Details from the most recent aggregate call for getAggregateDetails; it is
            // null before the first call.
            private ExAlgorithmResultValue.Details details = null;

            @Override
            public Float aggregate(List<TrainingExSet> reps) {
                details = new ExAlgorithmResultValue.Details();

                int amount = 0;

                Iterator<TrainingExSet> repsIterator = reps.iterator();
                while (repsIterator.hasNext()) {
                    TrainingExSet trainingExSet = repsIterator.next();

                    int value;
                    if (useOneValue) {
                        value = roundValue(trainingExSet.getValue1());
                    } else {
                        value = roundValue(trainingExSet.getValue2());
                    }

                    // Each term is floored before it is added, so 10.6, 8.2 and 8.0 sum to 26, not
                    // 26.8.
                    amount += value;
                }

                // Rebuilds the terms for display, so the example above becomes 10 + 8 + 8 =
                // <b>26</b>.
                String description = "";
                repsIterator = reps.iterator();
                int detailsX = 1;
                while (repsIterator.hasNext()) {
                    TrainingExSet trainingExSet = repsIterator.next();

                    int value;
                    if (useOneValue) {
                        value = roundValue(trainingExSet.getValue1());
                    } else {
                        value = roundValue(trainingExSet.getValue2());
                    }

                    if (description.length() > 0) {
                        description += " + ";
                    }
                    description += String.valueOf(value);

                    ExAlgorithmResultValue.DetailsPoint detailsPoint = new ExAlgorithmResultValue.DetailsPoint();
                    // Points are numbered from 1 in set order; Y carries value1, plus value2 when
                    // two values are in use.
                    detailsPoint.addX((float) detailsX);
                    detailsPoint.addY((float) roundValue(trainingExSet.getValue1()));
                    if (!useOneValue) {
                        detailsPoint.addY((float) roundValue(trainingExSet.getValue2()));
                    }
                    details.addPoint(detailsPoint);
                    detailsX++;
                }

                // With no sets the loops add nothing, so the description is just " = <b>0</b>" and
                // the result is 0.
                details.setDescription(description + " = <b>" + String.valueOf(amount) + "</b>");

                return (float)amount;
            }

            @Override
            public ExAlgorithmResultValue.Details getAggregateDetails() {
                return details;
            }
        });
    }

}
