/*
 * Adds a new set entered in the wheel dialog. On confirm it reads the wheels under "measures" and
 * stores them with code 785. It formats the returned set with the second wheel's measure type, or
 * Numeric when there is one wheel. The row is inserted at the "position" argument when present,
 * else through the position-less addHolder. A NullPointerException is logged and recreates the
 * activity. Cancel does nothing.
 */
package ru.sollenix.gymapplib.result.utils;

import android.util.Pair;

import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.holders.HolderController;
import ru.sollenix.gymapplib.utils.Log;

public class MapPositiveNegativeClickListenerResultFragmentImpl implements MapPositiveNegativeClickListener {

    private static final int CODE_ADD = 785;

    private HolderController holderController;

    public MapPositiveNegativeClickListenerResultFragmentImpl(HolderController holderController) {
        this.holderController = holderController;
    }

    @Override
    public void positiveClick(Map<String, Object> arguments) {
        try {
            final List<MeasureWheels> localMeasures = (List<MeasureWheels>) arguments.get("measures");

            Measure measure = null;
            MeasureType locumMeasureType = MeasureType.Numeric;
            // With a single wheel the measure stays null, so the pair carries null as its second
            // value.
            if (localMeasures.size() > 1) {
                measure = localMeasures.get(1).getMeasure();
                locumMeasureType = measure.getType();
            }

            TrainingExSet curTrainingExSet = holderController.updateDb(localMeasures, CODE_ADD, 0);

            Pair<TrainingExSet, Measure> pair = new Pair<>(curTrainingExSet, measure);
            String itemToAdd = ResultStringFormatter.filterTrainingExSet(pair, locumMeasureType);

            // A missing key and a null value both lead to the position-less addHolder.
            Integer position = (Integer) arguments.get("position");
            if (position != null)
                holderController.addHolder(itemToAdd, position);
            else
                holderController.addHolder(itemToAdd);

        } catch (NullPointerException e) {
            Log.e(".ResultActivity", null, e);
            ResultActivity.activity.recreate();
        }
    }

    @Override
    public void negativeClick() {
        //DO NOTHING
    }
}
