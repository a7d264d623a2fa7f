/*
 * Turns per-date training data into time-ordered chart values. The calculate helper walks a map
 * from date to TrainingRepsData and makes one ExAlgorithmResultValue per date, with that date as
 * its X. For each training item of that date, it asks a subclass-supplied RepsAggregator for one Y
 * value and one Details object.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmCalculatorInterface;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmDataProviderInterface;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmResultValue;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.TrainingRepsData;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.TrainingRepsItem;

public abstract class AbstractRepsCalculator<T extends ExAlgorithmDataProviderInterface> implements ExAlgorithmCalculatorInterface<T> {

    /**
     * Each date key yields exactly one result; a date whose training list is empty gets an X but
     * no Y, and a null map value throws at getTrainings.
     */
    protected List<ExAlgorithmResultValue> calculate(Map<Date, TrainingRepsData> values, RepsAggregator aggregator) {
        List<ExAlgorithmResultValue> result = new ArrayList<>();

        Iterator<Date> keysIterator = values.keySet().iterator();
        while (keysIterator.hasNext()) {
            Date date = keysIterator.next();
            TrainingRepsData trainingRepsData = values.get(date);
            ExAlgorithmResultValue algorithmResultValue = new ExAlgorithmResultValue();
            result.add(algorithmResultValue);

            algorithmResultValue.addX(date);

            Iterator<TrainingRepsItem> trainingIterator = trainingRepsData.getTrainings().iterator();
            while (trainingIterator.hasNext()) {
                TrainingRepsItem trainingRepsItem = trainingIterator.next();

                // aggregate must run before getAggregateDetails, because both aggregators shown
                // rebuild their details inside aggregate and hand back the latest one.
                algorithmResultValue.addY(aggregator.aggregate(trainingRepsItem.getReps()));
                algorithmResultValue.addDetails(aggregator.getAggregateDetails());
            }
        }

        // The map's iteration order is not relied on; sorting by each result's first X date puts
        // the points in time order.
        Collections.sort(result, new Comparator<ExAlgorithmResultValue>() {
            @Override
            public int compare(ExAlgorithmResultValue exAlgorithmResultValue1, ExAlgorithmResultValue exAlgorithmResultValue2) {
                // Ascending - сначала которые раньше по дате
                return ((Date) exAlgorithmResultValue1.getX().get(0)).compareTo((Date) exAlgorithmResultValue2.getX().get(0));
            }
        });

        return result;
    }

    /**
     * Narrows to float first, then floors, so 7.9 becomes 7 and -2.5 becomes -3; a null argument
     * throws NullPointerException.
     */
    protected int roundValue(Double value) {
        return (int) Math.floor(value.floatValue());
    }

    public interface RepsAggregator {
        Float aggregate(List<TrainingExSet> reps);
        ExAlgorithmResultValue.Details getAggregateDetails();
    }

}
