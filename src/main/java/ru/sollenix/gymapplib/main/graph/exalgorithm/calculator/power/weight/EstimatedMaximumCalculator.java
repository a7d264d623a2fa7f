/*
 * Estimates a one-repetition maximum for each group of sets from the data provider by applying the
 * Brzycki formula to every set and keeping the largest rounded estimate. The base class's
 * calculate gets the provider's values and an anonymous aggregator. Each aggregate call rebuilds
 * the Details that getAggregateDetails then returns. An optional Android Context only adds a
 * localized label before the bold result.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.power.weight;

import android.content.Context;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ContextDependsInterface;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.calculator.AbstractRepsCalculator;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.EstimatedMaximumDataProvider;

public class EstimatedMaximumCalculator extends AbstractRepsCalculator<EstimatedMaximumDataProvider> implements ContextDependsInterface {
    /**
     * While this is null, the description holds only the bold number, with no formula label.
     */
    private Context context = null;

    @Override
    public List<ExAlgorithmResultValue> calculate(EstimatedMaximumDataProvider dataProvider) {
        return calculate(dataProvider.getValues(), new RepsAggregator() {
            // This is replaced on every aggregate call, so it reflects the latest group and is
            // null before the first call.
            private ExAlgorithmResultValue.Details details = null;

            @Override
            public Float aggregate(List<TrainingExSet> reps) {
                details = new ExAlgorithmResultValue.Details();
                int result = 0;
                for(TrainingExSet repsItem: reps) {
                    // по формуле Бжицки
                    double formulaResult = repsItem.getValue1() / (1.0277777910232544 - 0.02777777798473835 * repsItem.getValue2());

                    // Example: value1 100 and value2 10 give 100 / (1.0278 - 0.2778) = 100 / 0.75
                    // ≈ 133.3, which roundValue turns into the candidate compared here. Because
                    // the result starts at 0, an empty list yields 0.
                    if( result < roundValue(formulaResult) ) {
                        result = roundValue(formulaResult);
                    }
                }

                String description = "";
                if( context != null ) {
                    description = context.getResources().getString( R.string.according_to_the_formula_brzycki );
                    description += " = ";
                }
                description += "<b>" + String.valueOf(result) + "</b>";

                int detailsX = 1;
                for(TrainingExSet repsItem: reps) {
                    ExAlgorithmResultValue.DetailsPoint point = new ExAlgorithmResultValue.DetailsPoint();
                    // X is the 1-based position of the set, and the Y values are the raw value1
                    // and value2, not rounded.
                    point.addX( (float)detailsX );
                    point.addY( repsItem.getValue1().floatValue() );
                    point.addY( repsItem.getValue2().floatValue() );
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

    //-----------
    // Геторы, сеторы
    //-----------
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
