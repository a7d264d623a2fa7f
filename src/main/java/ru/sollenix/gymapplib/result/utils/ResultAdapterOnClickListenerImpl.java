/*
 * Opens the new-set wheel dialog when a result row is clicked, prefilled where possible.
 * Activities implementing TimerActivityController get the variant that also takes the controller
 * and the row position. If latest data has an entry at the position, its set values prefill the
 * dialog; otherwise the last database set supplies value1 and value2. The dialog is passed to the
 * activity's hideDialog and then shown.
 */
package ru.sollenix.gymapplib.result.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.ResultAdapter;
import ru.sollenix.gymapplib.result.holders.HolderController;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.utils.Log;

public class ResultAdapterOnClickListenerImpl implements View.OnClickListener {

    private Activity context;
    private HolderController holderController;
    private FragmentManager fm;
    private int position;
    private ResultAdapter adapter;

    /**
     * The Integer position is unboxed into an int field, so a null argument throws
     * NullPointerException here.
     */
    public ResultAdapterOnClickListenerImpl(Activity context, HolderController holderController, FragmentManager fm, Integer position, ResultAdapter adapter) {
        this.context = context;
        this.holderController = holderController;
        this.fm = fm;
        this.position = position;
        this.adapter = adapter;
    }

    public void onClick(View v) {
        try {
            WheelFragmentDialog dialog;
            if (context instanceof TimerActivityController) {
                dialog = holderController.attachWheelFragment(context.getResources().getString(R.string.new_set), (TimerActivityController) context, position);
            } else {
                dialog = holderController.attachWheelFragment(context.getResources().getString(R.string.new_set));
            }
            ArrayList<String> resultList = adapter.getLatestData();

            // e.g. latest data of size 3 with position 3 takes the database branch.
            if (resultList.size() > position) {
                String trExSe = resultList.get(position);
                dialog.setTrainingExerciseSet(holderController.getResultDbController(context).getSetValues(trExSe));
            } else {
                ResultDbController resultDbController = holderController.getResultDbController(context);
                TrainingExSet trainingExSetFromDb = resultDbController.getLastTrainingExSetFromDb();

                // With no stored set, this listener presets no values.
                if (trainingExSetFromDb != null) {
                    ArrayList<Double> dialogVals = new ArrayList<>();
                    dialogVals.add(trainingExSetFromDb.getValue1());
                    dialogVals.add(trainingExSetFromDb.getValue2());
                    dialog.setTrainingExerciseSet(dialogVals);
                }
            }

            ResultActivity.activity.hideDialog(dialog);
            dialog.show(fm, "dialog");

        } catch (NullPointerException e) {
            Log.e(".ResultActivity", null, e);
            ResultActivity.activity.recreate();
        } catch (IllegalStateException e) {
            Log.e(".ResultActivity", "Try to show dialog after onSaveInstanceState", e);
        }
    }

}
