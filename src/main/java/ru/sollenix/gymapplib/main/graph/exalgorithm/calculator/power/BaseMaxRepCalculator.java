/*
 * Builds a chart series from MaxRepDataProvider values by handing the base calculate helper an
 * aggregator that takes, for each training item, the highest floored set value. The useOneValue
 * flag picks value1 or value2 for that comparison. It also adds value2 to each detail point only
 * when the flag is false. Each aggregate call rebuilds the Details, so getAggregateDetails reports
 * the item just aggregated.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power;

import java.util.Iterator;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.MaxRepDataProvider;

public abstract class BaseMaxRepCalculator extends AbstractRepsCalculator<MaxRepDataProvider> {
    public List<ExAlgorithmResultValue> calculate(MaxRepDataProvider dataProvider, final boolean useOneValue) {
        return calculate(dataProvider.getValues(), new AbstractRepsCalculator.RepsAggregator() {
            // Replaced by every aggregate call and stays null until the first one.
            private ExAlgorithmResultValue.Details details = null;

            @Override
            public Float aggregate(List<TrainingExSet> reps) {
                details = new ExAlgorithmResultValue.Details();

                // Starting at 0 means an empty set list yields 0, and all-negative values also
                // yield 0 with nothing bolded.
                int max = 0;

                Iterator<TrainingExSet> repsIterator = reps.iterator();
                while (repsIterator.hasNext()) {
                    TrainingExSet trainingExSet = repsIterator.next();

                    int value;
                    if (useOneValue) {
                        value = roundValue(trainingExSet.getValue1());
                    } else {
                        value = roundValue(trainingExSet.getValue2());
                    }

                    if (max < value) {
                        max = value;
                    }
                }

                // This second pass needs the finished max: floored values 8, 10, 10 give the
                // description 8, <b>10</b>, <b>10</b>, so every set tied with the max is bolded.
                String description = "";
                repsIterator = reps.iterator();
                int detailsX = 1;
                while (repsIterator.hasNext()) {
                    TrainingExSet trainingExSet = repsIterator.next();

                    if (description.length() > 0) {
                        description += ", ";
                    }

                    int value;
                    if (useOneValue) {
                        value = roundValue(trainingExSet.getValue1());
                    } else {
                        value = roundValue(trainingExSet.getValue2());
                    }

                    if (value == max) {
                        description += "<b>" + String.valueOf(value) + "</b>";
                    } else {
                        description += String.valueOf(value);
                    }

                    ExAlgorithmResultValue.DetailsPoint detailsPoint = new ExAlgorithmResultValue.DetailsPoint();
                    // Detail X is the 1-based position of the set within the training item.
                    detailsPoint.addX((float) detailsX);
                    // Y always holds value1; value2 follows as a second Y only in two-value mode.
                    detailsPoint.addY((float) roundValue(trainingExSet.getValue1()));
                    if (!useOneValue) {
                        detailsPoint.addY((float) roundValue(trainingExSet.getValue2()));
                    }
                    details.addPoint(detailsPoint);
                    detailsX++;
                }

                details.setDescription(description);

                return (float) max;
            }

            @Override
            public ExAlgorithmResultValue.Details getAggregateDetails() {
                return details;
            }
        });
    }
}
