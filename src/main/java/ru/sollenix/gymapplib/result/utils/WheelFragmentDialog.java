/*
 * Dialog that shows one value wheel per measure of an exercise, optionally prefilled, and hands
 * the wheels to a listener when the user confirms. newInstance and the setters store the exercise
 * id, listener, title, prefill values, position and timer controller in fields. onCreateDialog
 * reads those fields, so they must be set before the dialog is shown.
 */
package ru.sollenix.gymapplib.result.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;

public class WheelFragmentDialog extends DialogFragment implements DialogHolder {
    private long exId;
    private String title;
    private ArrayList<Double> trainingExerciseSet;
    /**
     * When null, the "position" key is left out of the map given to the listener.
     */
    private Integer position = null;
    private MapPositiveNegativeClickListener clickListener;
    private TimerActivityController activityController;

    /**
     * Sets only the id, listener and title; prefill, position and timer controller come from the
     * separate setters.
     */
    public static WheelFragmentDialog newInstance(long exId, MapPositiveNegativeClickListener clickListener, String title) {
        WheelFragmentDialog fragment = new WheelFragmentDialog();
        fragment.setExId(exId);
        fragment.setClickListener(clickListener);
        fragment.setTitle(title);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No field is written to the saved-state bundle, so retaining the instance is what keeps
        // the listener and other fields across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.wheel_fragment_dialog, null);

        List<Measure> values = DBHelper.getInstance().READ.getMeasuresInExercise(exId);
        final List<MeasureWheels> measureWheels = new ArrayList<>();

        // Wheel i is prefilled with trainingExerciseSet[i] when that index exists. For example,
        // two measures with prefill [80.0] fill only the first wheel.
        for (int i = 0; i < values.size(); i++) {
            MeasureWheels wheel = new MeasureWheels(getActivity(), values.get(i), values.get(i).getName(), null, true);
            if (trainingExerciseSet != null && !trainingExerciseSet.isEmpty() && trainingExerciseSet.size() > i) {
                wheel.setValue(trainingExerciseSet.get(i));
            }
            measureWheels.add(wheel);
        }
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.measure_wheels);

        for (MeasureWheels mwh : measureWheels)
            layout.addView(mwh.getView());

        // Add action buttons
        return builder.setTitle(title)
                .setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener receives the live wheel objects under "measures", in
                        // measure order, and reads their current values itself.
                        Map<String, Object> objects = new HashMap<>();
                        objects.put("measures", measureWheels);
                        if (position != null) {
                            objects.put("position", position);
                        }
                        clickListener.positiveClick(objects);
                        // The timer starts only after the listener has returned, and only when a
                        // controller was set.
                        if (activityController != null) {
                            activityController.startTimer();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
                    // Cancel just closes the dialog; the listener is not called.
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .create();
    }

    public void setExId(long exId) {
        this.exId = exId;
    }

    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTrainingExerciseSet(ArrayList<Double> trainingExerciseSet) {
        this.trainingExerciseSet = trainingExerciseSet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActivityController(TimerActivityController activityController) {
        this.activityController = activityController;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void hide() {
        dismissAllowingStateLoss();
    }
}
