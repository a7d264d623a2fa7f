/*
 * Computes, for each group of sets from the data provider, a volume equal to the sum over all sets
 * of rounded value1 times rounded value2. The first loop adds up the products. The second loop
 * repeats each product in a " + "-joined description and adds one chart point per set with a
 * 1-based X. The bold total is appended last.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.TrainingVolumeDataProvider;

public class TrainingVolumeCalculator extends AbstractRepsCalculator<TrainingVolumeDataProvider> {
    @Override
    public List<ExAlgorithmResultValue> calculate(TrainingVolumeDataProvider dataProvider) {
        return calculate(dataProvider.getValues(), new RepsAggregator() {
            // This is rebuilt on each aggregate call and is null until the first call.
            private ExAlgorithmResultValue.Details details = null;

            @Override
            public Float aggregate(List<TrainingExSet> reps) {
                details = new ExAlgorithmResultValue.Details();
                int result = 0;
                for(TrainingExSet repsItem: reps) {
                    // Example: rounded sets (50, 10) and (60, 8) add 500 and 480 for a total of
                    // 980, shown as "500 + 480 = <b>980</b>".
                    result += roundValue(repsItem.getValue1()) * roundValue(repsItem.getValue2());
                }

                String description = "";
                int detailsX = 1;
                for(TrainingExSet repsItem: reps) {
                    if( description.length() > 0 ) {
                        description += " + ";
                    }
                    description += String.valueOf(roundValue(repsItem.getValue1()) * roundValue(repsItem.getValue2()));

                    ExAlgorithmResultValue.DetailsPoint point = new ExAlgorithmResultValue.DetailsPoint();
                    point.addX( (float)detailsX );
                    point.addY( (float)roundValue(repsItem.getValue1()) );
                    point.addY( (float)roundValue(repsItem.getValue2()) );
                    details.addPoint( point );

                    detailsX++;
                }

                // With no sets, the description is only " = <b>0</b>" and the result is 0.
                description += " = <b>" + String.valueOf(result) + "</b>";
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
