/*
 * Applies a wheel-dialog edit to an existing result row. On confirm it reads the wheel list under
 * "measures" and turns the row position into a database index that skips "EMPTY" placeholders. It
 * then updates the set with code 818, formats the returned set into a display string and replaces
 * the row at the original adapter position. A NullPointerException anywhere is logged and the
 * activity is recreated. Cancel does nothing.
 */
package ru.sollenix.gymapplib.result.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.ResultAdapter;
import ru.sollenix.gymapplib.result.holders.HolderController;
import ru.sollenix.gymapplib.utils.Log;

public class MapPositiveNegativeClickListenerResultAdapterImpl implements MapPositiveNegativeClickListener {

    private static final int CODE_EDIT = 818;
    private static final String EMPTY_FIELD = "EMPTY";

    private HolderController holderController;
    private int position;
    private ResultAdapter adapter;

    public MapPositiveNegativeClickListenerResultAdapterImpl(HolderController holderController, int position, ResultAdapter adapter) {
        this.holderController = holderController;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void positiveClick(Map<String, Object> arguments) {
        try {
            final ArrayList<String> localData = adapter.getData();
            // The loop includes the position itself; e.g. [A, EMPTY, B] with position 2 gives 1.
            int localPosition = position;
            for (int i = 0; i <= position; i++) {
                if (localData.get(i) != null && localData.get(i).equals(EMPTY_FIELD)) localPosition--;
            }

            final List<MeasureWheels> localMeasures = (List<MeasureWheels>) arguments.get("measures");

            Measure measure = null;
            // Numeric is the default; when a second wheel exists, its measure type drives
            // formatting.
            MeasureType locumMeasureType = MeasureType.Numeric;
            if (localMeasures.size() > 1) {
                measure = localMeasures.get(1).getMeasure();
                locumMeasureType = measure.getType();
            }

            TrainingExSet curTrainingExSet = holderController.updateDb(localMeasures, CODE_EDIT, localPosition);

            Pair<TrainingExSet, Measure> pair = new Pair<>(curTrainingExSet, measure);
            String itemToAdd = ResultStringFormatter.filterTrainingExSet(pair, locumMeasureType);

            // The adapter position, not the database index, selects the row to replace.
            holderController.replaceHolder(itemToAdd, position);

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
