/*
 * Builds, without showing, a dialog that defines a new exercise from a name, a type group and an
 * exercise type. The group spinner offers two localized entries, strength and cardio, and each
 * selection reloads the type spinner with the database types for that group's preset UIDs. On OK,
 * validateCreateForm checks the form. If it passes, a new Exercise with no id goes to the listener
 * under the key "exercise". The caller builds and shows the returned builder.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.EntityArrayAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.utils.Log;

public class CreateExerciseDialog {

    /**
     * Replaced on each create call, so when one instance builds several dialogs, the last listener
     * serves them all.
     */
    private MapPositiveNegativeClickListener clickListener;

    public MaterialDialog.Builder create(final Activity activity, int title, MapPositiveNegativeClickListener createExerciseDialogListener) {
        clickListener = createExerciseDialogListener;
        View view = activity.getLayoutInflater().inflate(R.layout.create_exercise_dialog, null);
        final EditText name_edit = (EditText) view.findViewById(R.id.name_edit);
        final Spinner type_spinner = (Spinner) view.findViewById(R.id.type_spinner);
        final Spinner type_group_spinner = (Spinner) view.findViewById(R.id.type_group_spinner);
        // The type spinner starts with the strength types, matching the group spinner's first
        // entry.
        EntityArrayAdapter typeAdapter = createPowerTypes(activity);
        type_spinner.setAdapter(typeAdapter);
        Log.d("LOG_TAG", "typeAdapter.size: " + typeAdapter.getCount());

        // The array order fixes the positions: index 0 is strength, index 1 is cardio.
        String[] strs = {activity.getResources().getString(ExerciseTypeGroup.STRENGTH.getString_name()),
                activity.getResources().getString(ExerciseTypeGroup.CARDIO.getString_name())};
        ArrayAdapter<String> typeGroupAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Arrays.asList(strs));
        typeGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Log.d("LOG_TAG", "typeGroupAdapter.size: " + typeGroupAdapter.getCount());
        type_group_spinner.setAdapter(typeGroupAdapter);

        type_group_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // switch the exercise type list to match the selected group
                String item = (String)type_group_spinner.getItemAtPosition(position);
                // The comparison uses the localized label rather than the position, so any entry
                // other than the strength label, which here is only cardio, loads the cardio
                // types.
                if (item.equals(activity.getResources().getString(ExerciseTypeGroup.STRENGTH.getString_name()))){
                    EntityArrayAdapter typeAdapter = createPowerTypes(activity);
                    type_spinner.setAdapter(typeAdapter);
                }else {
                    EntityArrayAdapter typeAdapter = createCardioTypes(activity);
                    type_spinner.setAdapter(typeAdapter);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(view, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_1)
                .negativeColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.disable_gray))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Map<String, Object> map = new HashMap<>();
                        // The dialog is cancelled whether or not validation passes, so an invalid
                        // form shows its toast and closes without calling the listener.
                        if (validateCreateForm(activity, name_edit, type_spinner)){
                            Exercise exercise = new Exercise(null, (ExerciseType)type_spinner.getSelectedItem(), name_edit.getText().toString());
                            map.put("exercise", exercise);
                            clickListener.positiveClick(map);
                        }
                        dialog.cancel();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clickListener.negativeClick();
                        dialog.cancel();
                    }
                })
                .autoDismiss(false);
        return builder;
    }

    /**
     * Strength types are the rows whose preset UID is one of BARBELL, MACHINE, KETTLEBELL,
     * DUMBBELL or QUANTITY; the same row layout serves the closed view and the dropdown.
     */
    private EntityArrayAdapter createPowerTypes(Activity activity){
        EntityArrayAdapter adapter = new EntityArrayAdapter(activity, R.layout.exercise_type_row, R.layout.exercise_type_row
                , DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypesByPresetUID(ExTypeNameMapping.BARBELL.name(), ExTypeNameMapping.MACHINE.name()
                , ExTypeNameMapping.KETTLEBELL.name(), ExTypeNameMapping.DUMBBELL.name(), ExTypeNameMapping.QUANTITY.name())
        );
        return adapter;
    }
    /**
     * Cardio types are the four presets BICYCLE, AEROBICS, SWIMMING and LONG_DISTANCE, loaded the
     * same way.
     */
    private EntityArrayAdapter createCardioTypes(Activity activity){
        EntityArrayAdapter adapter = new EntityArrayAdapter(activity, R.layout.exercise_type_row, R.layout.exercise_type_row
                , DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypesByPresetUID(ExTypeNameMapping.BICYCLE.name(), ExTypeNameMapping.AEROBICS.name()
                , ExTypeNameMapping.SWIMMING.name(), ExTypeNameMapping.LONG_DISTANCE.name())
        );
        return adapter;
    }

    /**
     * The checks run in order and stop at the first failure, each with its own short toast: an
     * empty name, then no type selected, then a name the database already holds. Long.MIN_VALUE is
     * AdapterView.INVALID_ROW_ID, which a spinner reports when it has no selection, for example
     * when its type list is empty. The database lookup runs only when both local checks pass.
     */
    public static boolean validateCreateForm(Activity activity, EditText name_edit, Spinner type_spinner){
        if (name_edit.getText() == null || name_edit.getText().toString() == null || name_edit.getText().toString().length() == 0){
            Toast.makeText(activity, R.string.input_exercise_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (type_spinner.getSelectedItemId() == Long.MIN_VALUE){
            Toast.makeText(activity, R.string.choose_exercise_type, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (DBHelper.getInstance(AndroidApplication.getAppContext()).READ.isExerciseInDB(name_edit.getText().toString())){
            Toast.makeText(activity, R.string.exercise_with_this_name_already_exists, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public MapPositiveNegativeClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Pairs each group with a string resource that serves as the spinner label and as the text the
     * selection listener compares against.
     */
    public enum ExerciseTypeGroup{
        STRENGTH(R.string.strength_1), CARDIO(R.string.cardio_1);
        private int string_name;
        ExerciseTypeGroup(int resId){
            string_name = resId;
        }
        public int getString_name() {
            return string_name;
        }
    }
}
