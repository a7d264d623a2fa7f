/*
 * Reports, for each group of sets from the data provider, the largest rounded value1 among its
 * sets. The aggregator makes three passes over the same list. The first finds the maximum, the
 * second builds a comma-separated description with each set equal to that maximum in bold, and the
 * third adds one chart point per set. Details are rebuilt on each aggregate call and are returned
 * by getAggregateDetails.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.MaxWeightDataProvider;

public class MaxWeightCalculator extends AbstractRepsCalculator<MaxWeightDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(MaxWeightDataProvider dataProvider) {
        return calculate(dataProvider.getValues(), new RepsAggregator() {
            private ExAlgorithmResultValue.Details details = null;

            @Override
            public Float aggregate(List<TrainingExSet> reps) {
                details = new ExAlgorithmResultValue.Details();

                // Because the result starts at 0, an empty list gives 0 and an empty description.
                int result = 0;
                for(TrainingExSet repsItem: reps) {
                    if( result < roundValue(repsItem.getValue1()) ) {
                        result = roundValue(repsItem.getValue1());
                    }
                }

                String description = "";
                for(TrainingExSet repsItem: reps) {
                    if( description.length() > 0 ) {
                        description += ", ";
                    }

                    // Every tie is bolded: rounded values 50, 60, 60 give "50, <b>60</b>,
                    // <b>60</b>".
                    if( roundValue(repsItem.getValue1()) == result ) {
                        description += "<b>" + String.valueOf(roundValue(repsItem.getValue1())) + "</b>";
                    } else {
                        description += String.valueOf(roundValue(repsItem.getValue1()));
                    }
                }

                int detailsX = 1;
                for(TrainingExSet repsItem: reps) {
                    ExAlgorithmResultValue.DetailsPoint point = new ExAlgorithmResultValue.DetailsPoint();
                    point.addX( (float)detailsX );
                    // Unlike the estimated maximum, both Y values are rounded before they are
                    // stored.
                    point.addY( (float)roundValue(repsItem.getValue1()) );
                    point.addY( (float)roundValue(repsItem.getValue2()) );
                    details.addPoint( point );

                    detailsX++;
                }

                details.setDescription( description );

                return (float)result;
            }

            @Override
            public ExAlgorithmResultValue.Details getAggregateDetails() {
                return details;
            }
        });
    }
}
