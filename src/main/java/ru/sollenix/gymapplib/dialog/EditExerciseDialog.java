/*
 * Builds an edit dialog for an existing exercise. It loads the exercise's measures from the
 * database, copies them into the exercise type's measure list, and shows one editable row per
 * numeric or temporal measure beside a name field and a type spinner. On confirm, each row's
 * values are written back into the same Measure objects and the name is validated if it changed. A
 * map of what to save then goes to the listener. The create method sets the fields that the
 * helpers and callbacks read, so it must run first.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.EntityArrayAdapter;
import ru.sollenix.gymapplib.customview.MultiSelectionSpinner;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.ExerciseExistValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.Validator;

public class EditExerciseDialog {
    private Exercise exercise;
    private MapPositiveNegativeClickListener clickListener;
    /**
     * Localized labels for four time units. A temporal measure's step and max are indices into
     * this array, from 0 (milliseconds) to 3 (hours).
     */
    private String[] timeSet;

    public MaterialDialog.Builder create(final Activity activity, int title, MapPositiveNegativeClickListener createExerciseDialogListener,
                                         final Exercise exercise) {
        this.exercise = exercise;
        this.clickListener = createExerciseDialogListener;
        this.timeSet = new String[]{activity.getResources().getString(R.string.msec_dot),
                activity.getResources().getString(R.string.sec),
                activity.getResources().getString(R.string.min_dot),
                activity.getResources().getString(R.string.hour)};
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.edit_exercise_dialog, null);
        ((TableRow) view.findViewById(R.id.tableRow2)).setVisibility(View.GONE);
        final EditText name_edit = view.findViewById(R.id.name_edit);
        final Spinner type_spinner = view.findViewById(R.id.type_spinner);
        final ImageView edit_type_view = view.findViewById(R.id.edit_type);
        final LinearLayout measures_layout = view.findViewById(R.id.measures_layout);
        final Map<Measure, View> measureLayoutMap = new HashMap<>();
        // The type's measure list is cleared and refilled with the measures stored for this
        // exercise id, so the exType returned on confirm carries exactly the rows edited here.
        List<Measure> measures = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasuresInExercise(exercise.getId());
        exercise.getType().getMeasures().clear();
        exercise.getType().getMeasures().addAll(measures);
        // Only Numeric and Temporal measures get a row and a map entry. A measure of any other
        // type is neither shown nor returned on confirm.
        for (Measure m : measures) {
            Log.d("LOG_TAG", "Measure: " + m.getLocalisedName());
            if (m.getType() == MeasureType.Numeric) {
                View v = createNumericMeasureFields(inflater, m);
                measureLayoutMap.put(m, v);
                measures_layout.addView(v);
            } else if (m.getType() == MeasureType.Temporal) {
                View v = createTemporalMeasureFields(inflater, m);
                measureLayoutMap.put(m, v);
                measures_layout.addView(v);
            }
        }
        name_edit.setText(exercise.getLocalisedName());
        // The spinner holds only the exercise's current type, so no other type can be picked in
        // this dialog.
        EntityArrayAdapter<ExerciseType> typeAdapter = createTypeAdapter(exercise, activity);
        type_spinner.setAdapter(typeAdapter);
        Log.d("LOG_TAG", "typeAdapter.size: " + typeAdapter.getCount());
        edit_type_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon toggles the measures panel, and INVISIBLE counts as hidden here.
                if (measures_layout.getVisibility() == View.GONE || measures_layout.getVisibility() == View.INVISIBLE) {
                    measures_layout.setVisibility(View.VISIBLE);
                } else if (measures_layout.getVisibility() == View.VISIBLE) {
                    measures_layout.setVisibility(View.GONE);
                }
            }
        });
        // autoDismiss(false) keeps the dialog open when the positive callback returns early on bad
        // input. Each callback closes the dialog itself with cancel().
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(view, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_1)
                .negativeColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.disable_gray))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Result keys are measureN for each processed row and exType once if any
                        // row was processed. The key exercise is added only when the name changed
                        // and passed validation.
                        Map<String, Object> map = new HashMap<String, Object>();
                        Set<Measure> keySet = measureLayoutMap.keySet();
                        int i = 0;
                        // HashMap key order decides the N in measureN, so it need not follow the
                        // order of rows on screen. The first row with an empty value ends the
                        // whole confirm, and the dialog stays open.
                        for (Measure m : keySet) {
                            View measureView = measureLayoutMap.get(m);
                            if (measureHasChanges(m, measureView, activity)) {
                                map.put("measure" + i, m);
                                if (!map.containsKey("exType")) {
                                    map.put("exType", exercise.getType());
                                }
                            } else {
                                return;
                            }
                            i++;
                        }
                        // The name is checked only when it differs from the current localised name
                        // or that name is null. An unchanged name leaves exercise out of the map.
                        if (exercise.getLocalisedName()==null || (!exercise.getLocalisedName().equals(name_edit.getText().toString()))) {
                            // If validate returns false, the dialog stays open and the listener is
                            // never called.
                            Validator validator = new ExerciseExistValidator(new EmptyStringValidator());
                            if (validator.validate(activity, name_edit.getText().toString())) {
                                exercise.setName(name_edit.getText().toString());
                                map.put("exercise", exercise);
                            } else {
                                return;
                            }
                        }
                        clickListener.positiveClick(map);
                        dialog.cancel();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clickListener.negativeClick();
                        dialog.cancel();
                    }
                })
                .autoDismiss(false);
        return builder;
    }

    /**
     * Returns true whenever the row's inputs are filled, whether or not they differ from the
     * stored values, and writes them into m before returning. It returns false after a toast when
     * a field is empty, and also for any other measure type.
     */
    private boolean measureHasChanges(Measure m, View measureView, Activity activity) {
        Log.d("LOG_TAG", "measureHasChanges: " + m.getLocalisedName());
        if (m.getType() == MeasureType.Numeric) {
            EditText max_edit = measureView.findViewById(R.id.max_edit);
            EditText step_edit = measureView.findViewById(R.id.step_edit);
            if (max_edit.getText().toString() != null && !max_edit.getText().toString().isEmpty()
                    && step_edit.getText().toString() != null && !step_edit.getText().toString().isEmpty()) {
                // Step is parsed as a double and max as an integer, e.g. "2.5" and "100".
                m.setStep(Double.parseDouble(step_edit.getText().toString()));
                m.setMax(Integer.parseInt(max_edit.getText().toString()));
                return true;
            } else {
                Toast.makeText(activity, R.string.value_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (m.getType() == MeasureType.Temporal) {
            MultiSelectionSpinner time_spinner = measureView.findViewById(R.id.time_spinner);
            if (time_spinner.getSelectedIndicies().isEmpty()) {
                Toast.makeText(activity, R.string.value_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Selected unit indices are stored as a range. Selecting seconds (1) and hours (3)
            // stores step 1.0 and max 3.
            m.setStep(getStep(time_spinner.getSelectedIndicies()));
            m.setMax(getMax(time_spinner.getSelectedIndicies()));
            return true;
        } else return false;
    }

    /**
     * Largest selected index. It starts at 0, so an empty list would yield 0, but the caller
     * rejects empty selections first.
     */
    private Integer getMax(List<Integer> selectedIndicies) {
        Integer result = 0;
        for (Integer i : selectedIndicies) {
            if (i > result) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Smallest selected index, returned as a Double. An empty list would yield Integer.MAX_VALUE.
     */
    private Double getStep(List<Integer> selectedIndcies) {
        Integer result = Integer.MAX_VALUE;
        for (Integer i : selectedIndcies) {
            if (i < result) {
                result = i;
            }
        }
        return Double.valueOf(result);
    }

    private View createTemporalMeasureFields(LayoutInflater inflater, Measure m) {
        TableLayout m_table = (TableLayout) inflater.inflate(R.layout.measure_temporal_edit_table, null);
        TextView measure_name = m_table.findViewById(R.id.measure_name);
        MultiSelectionSpinner time_spinner = m_table.findViewById(R.id.time_spinner);
        time_spinner.setItems(timeSet);
        // Every index from step to max is preselected, so step 1 and max 3 selects [1, 2, 3]. The
        // array length is max - step + 1, so step must not exceed max.
        int[] mass = new int[m.getMax().intValue() - m.getStep().intValue() + 1];
        int j = 0;
        for (int i = m.getStep().intValue(); i <= m.getMax().intValue(); i++) {
            mass[j] = i;
            j++;
        }
        time_spinner.setSelection(mass);
        measure_name.setText(m.getLocalisedName());
        return m_table;
    }

    private View createNumericMeasureFields(LayoutInflater inflater, Measure m) {
        TableLayout m_table = (TableLayout) inflater.inflate(R.layout.measure_numeric_edit_table, null);
        TextView measure_name = m_table.findViewById(R.id.measure_name);
        EditText max_edit = m_table.findViewById(R.id.max_edit);
        // Max is shown as a whole number and step as a double, so a step of 5 appears as "5.0".
        max_edit.setText(String.valueOf(m.getMax().intValue()));
        EditText step_edit = m_table.findViewById(R.id.step_edit);
        step_edit.setText(String.valueOf(m.getStep().doubleValue()));
        measure_name.setText(m.getLocalisedName());
        return m_table;
    }


    /**
     * Returns a raw EntityArrayAdapter whose only entry is the exercise's own type.
     */
    private EntityArrayAdapter createTypeAdapter(Exercise ex, Activity activity) {
        List<ExerciseType> types = new ArrayList<>();
        types.add(ex.getType());
        EntityArrayAdapter<ExerciseType> adapter = new EntityArrayAdapter<ExerciseType>(
                activity, R.layout.exercise_type_row, R.layout.exercise_type_row, types);
        return adapter;
    }
}
