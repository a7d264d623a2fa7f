/*
 * Shows a dialog with measure wheels for entering or editing one training set's two values.
 * Callers get an instance from newInstance and then call showEditTrSet or showAddTrSet. Those
 * methods set the type and target set, load the exercise's measures from the database into fresh
 * wheels, prefill them and show the fragment. onCreateDialog relies on both the type and the
 * wheels, so it must run after one of those calls; a copy that the system recreates without them
 * is not shown. On OK the wheel values are written into the held TrainingExSet, which is sent to
 * the listener together with the type.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class EditTrainingSetFragmentDialog extends DialogFragment {

    // Use this instance of the interface to deliver action events
    private MapPositiveNegativeClickListener clickListener;
    /**
     * Rebuilt on every show call, in the order getMeasuresInExercise returns; the first wheel maps
     * to value1 and the second to value2, and any later wheels are not written back.
     */
    private List<MeasureWheels> measureWheelsList = new ArrayList<>();

    /**
     * Set by the show methods and changed in place by buildTrainingSet. For an edit this is the
     * caller's own object, so the new values show up on it as well.
     */
    private TrainingExSet tr_set;

    private EditDialogType type;

    public static EditTrainingSetFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener) {
        EditTrainingSetFragmentDialog f = new EditTrainingSetFragmentDialog();
        f.setClickListener(clickListener);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (a rotation): the set and its wheels are gone, so the dialog is
        // not shown again.
        if (type == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        switch (type) {
            case NEW:
                builder.title(R.string.new_set);
                break;
            case EDIT:
                builder.title(R.string.edit_set);
                break;
        }

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.linear_layout_for_wheel, null);

        for (MeasureWheels measureWheels : measureWheelsList) {
            linearLayout.addView(measureWheels.getView());
        }

        // Set the layout for the dialog
        return builder.customView(linearLayout, false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The listener receives the keys "type" (NEW or EDIT) and "trainingSet".
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", type);
                        map.put("trainingSet", buildTrainingSet());
                        clickListener.positiveClick(map);
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Here the listener is told before the dialog closes; OK does the same.
                        clickListener.negativeClick();
                        dialog.cancel();
                    }
                })
                .autoDismiss(false).build();
    }

    /**
     * Counter i picks the target field, so for measures [weight, reps] value1 gets the weight
     * wheel's double and value2 the reps wheel's. The same tr_set object is returned, not a copy.
     */
    private TrainingExSet buildTrainingSet() {
        int i = 0;
        for (MeasureWheels measureWheels : measureWheelsList) {
            switch (i) {
                case 0:
                    tr_set.setValue1(MeasureFormatter.getDoubleValue(
                            measureWheels.getStringValue(), measureWheels.getMeasure()));
                    break;
                case 1:
                    tr_set.setValue2(MeasureFormatter.getDoubleValue(
                            measureWheels.getStringValue(), measureWheels.getMeasure()));
                    break;
            }
            i++;
        }

        return tr_set;
    }

    /**
     * Copies value1 and value2 into the first two wheels; any wheel past index 1 is set to null.
     */
    private void setLastTrainingStatOnWheels(TrainingExSet tr_stat) {
        for (int i = 0; i < measureWheelsList.size(); i++) {
            MeasureWheels measureWheels = measureWheelsList.get(i);
            Double value = null;
            switch (i) {
                case 0:
                    value = tr_stat.getValue1();
                    break;
                case 1:
                    value = tr_stat.getValue2();
                    break;
            }
            measureWheels.setValue(value);
        }
    }

    /**
     * Finds the exercise through the set's training-to-exercise link and builds one wheel per
     * measure of that exercise, all with the passed context. Then it prefills the wheels from the
     * set and shows the dialog with tag "edit".
     */
    public void showEditTrSet(FragmentManager manager, Context context, TrainingExSet tr_set) {
        this.type = EditDialogType.EDIT;
        this.tr_set = tr_set;

        Log.d("LOG_TAG", "tr_set: " + tr_set);
        TrainingToExercise tte = DBHelper.getInstance(context).READ.getTrainingToExercisesById(tr_set.getTrainingToExercisesId());
        List<Measure> measureList = DBHelper.getInstance(context).READ.getMeasuresInExercise(tte.getExerciseId());
        measureWheelsList.clear();
        for (Measure measure : measureList) {
            MeasureWheels measureWheels = new MeasureWheels(context, measure, null, true);
            measureWheelsList.add(measureWheels);
        }
        if (tr_set != null) {
            setLastTrainingStatOnWheels(tr_set);
        }
        this.show(manager, "edit");
    }

    /**
     * Builds the wheels for the exercise behind trainingToExerciseId and prefills them from the
     * last recorded set, if one exists, before showing with tag "add".
     */
    public void showAddTrSet(FragmentManager manager, Context context, Long trainingToExerciseId) {
        this.type = EditDialogType.NEW;
        // A new set has a null id, the given link id, the current time in milliseconds and null
        // values until OK is pressed.
        this.tr_set = new TrainingExSet(null, trainingToExerciseId, System.currentTimeMillis(), null, null);

        TrainingToExercise tte = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExercisesById(trainingToExerciseId);
        List<Measure> measureList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasuresInExercise(tte.getExerciseId());
        measureWheelsList.clear();
        for (Measure measure : measureList) {
            MeasureWheels measureWheels = new MeasureWheels(context, measure, null, true);
            measureWheelsList.add(measureWheels);
        }
        // This local shadows the field, so the last set only prefills the wheels. OK still fills
        // the new empty set held in the field and leaves the last set untouched.
        TrainingExSet tr_set = DBHelper.getInstance(AndroidApplication.getAppContext())
                .READ.getLastTrainingExSet(trainingToExerciseId);
        if (tr_set != null) {
            setLastTrainingStatOnWheels(tr_set);
        }
        this.show(manager, "add");
    }

    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveNegativeClickListener getClickListener() {
        return clickListener;
    }
}
