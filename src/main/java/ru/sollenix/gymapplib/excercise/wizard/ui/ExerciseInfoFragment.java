/*
 * Builds the exercise-info page of the add-exercise wizard, where the user picks a type group
 * (strength or cardio), the equipment for that group and a mechanics kind, and each choice is
 * written straight into the exercisePreview object taken from the hosting activity. onCreateView
 * first loads the id-to-name maps for mechanics and exercise types from the database, then fills
 * the spinners and restores any earlier choice, and only then attaches the selection listeners.
 * That order matters: the restore helpers read the maps, and the listeners need all three spinner
 * fields assigned. Picking a type group clears the stored equipment and refills the equipment
 * spinner with the database entries for that group.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.EntityArrayAdapter;
import ru.sollenix.gymapplib.customview.MultiSelectionSpinner;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.dialog.CreateExerciseDialog;

public class ExerciseInfoFragment extends BaseExerciseFragment {
    Spinner equipmentSpinner;
    Spinner mechanicsSpinner;

    /**
     * Mechanics id to display name, loaded from the database in getData; used both to fill the
     * mechanics spinner and to map a chosen name back to its id.
     */
    HashMap<Long, String> allMechanics;
    /**
     * Exercise type id to name; only used for name-to-id lookups of the type spinner labels, never
     * shown directly.
     */
    HashMap<Long, String> allExerciseType;

    ImageView equipmentEditBtn;
    Spinner typeSpinner;

    /**
     * Plain factory with no arguments bundle; all state comes from the activity's exercise
     * preview.
     */
    public static ExerciseInfoFragment createFragement() {
        ExerciseInfoFragment customExFragment = new ExerciseInfoFragment();
        return customExFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be an AddExerciseWizardActivity, or this cast throws ClassCastException;
        // the preview it returns is the object the listeners below write into.
        exercisePreview = ((AddExerciseWizardActivity) getActivity()).getExercisePreview();
                View rootView = inflater.inflate(R.layout.fragment_page_add_excercise_info, container, false);
                // Must run before the spinner setup, because setupMechanicsAdapter and
                // getTypedSavedPos read the maps it fills.
                getData();
                setupEquipmentSpinner(rootView);
                setupTypeSpinner(rootView);
                setupMechanicsAdapter(rootView);
                // Attached after the spinners are filled and positioned, and needs all three
                // spinner fields, including equipmentSpinner from setupEquipmentSpinner, to be
                // non-null.
                initSpinnersListeners();
                setupMeasureEdit(rootView, inflater);
        return rootView;
    }

    /**
     * Nothing to do here: the spinner listeners already copy each selection into exercisePreview
     * when it is made.
     */
    @Override
    public void updateExercisePreview() {
    }

    public void getData() {
        allMechanics = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllMechanics();
        allExerciseType = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllExercisTypes();

    }


    /**
     * Spinner adapter that shows each item with only its first letter in upper case; getItem still
     * returns the raw string, which is what the listeners look up.
     */
    class CustomArrayAdapter extends ArrayAdapter<String> {

        public List<String> getItems() {
            return items;
        }

        private LayoutInflater vi;
        private List<String> items;

        CustomArrayAdapter(Context ctx, List<String> items) {
            super(ctx, 0, items);
            this.items=items;
            vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position);
        }

        /**
         * A fresh row is inflated for every call and convertView is not reused. Example:
         * "ISOLATION" is shown as "Isolation". Each item must be non-empty, since substring(0,1)
         * throws on an empty string.
         */
        private View getCustomView(int position) {
            View v;
            int layout;


            layout = R.layout.simple_spinner_dropdown_item_20sp;
            v = vi.inflate(layout, null);

            TextView title = (TextView) v.findViewById(android.R.id.text1);
            String text = items.get(position);
            String correctName = text.substring(0,1).toUpperCase() + text.substring(1).toLowerCase();
            title.setText(correctName);
            return v;
        }

    }

    /**
     * The two labels are localised resource strings, so type ids are later found by matching these
     * labels against allExerciseType names.
     */
    private void setupTypeSpinner(View rootView) {
        typeSpinner = (Spinner) rootView.findViewById(R.id.spinner_type);
        List<String> types = new ArrayList<>();

        types.add(getActivity().getResources().getString(CreateExerciseDialog.ExerciseTypeGroup.STRENGTH.getString_name()));
        types.add(getActivity().getResources().getString(CreateExerciseDialog.ExerciseTypeGroup.CARDIO.getString_name()));
        CustomArrayAdapter typeAdapter = new CustomArrayAdapter(getActivity(), types);
        typeSpinner.setAdapter(typeAdapter);
        // With a saved type found, it is selected without animation and the equipment spinner is
        // rebuilt and positioned at once. If the saved type is not found, or none was saved, the
        // equipment spinner gets its items only through the type selection listener.
        if ((exercisePreview != null) && (exercisePreview.typeId != null)) {
            int savedPos = getTypedSavedPos();
            if (savedPos != -1) {
                typeSpinner.setSelection(savedPos,false);
                restoreEquipmentAdapter(savedPos, rootView);
            }
        } else
            typeSpinner.setSelection(0);


    }

    /**
     * Chooses the equipment list by comparing the label at position with the localised strength
     * label; any other label, the cardio one included, yields the cardio list.
     */
    void setupEquipmentAdapter(int position) {
        String item = (String)typeSpinner.getItemAtPosition(position);
        if (item.equals(getActivity().getResources().getString(CreateExerciseDialog.ExerciseTypeGroup.STRENGTH.getString_name()))) {
            EntityArrayAdapter typeAdapter = createPowerTypes(getActivity());
            equipmentSpinner.setAdapter(typeAdapter);

        } else {
            EntityArrayAdapter typeAdapter = createCardioTypes(getActivity());
            equipmentSpinner.setAdapter(typeAdapter);
        }
    }

    private void setupEquipmentSpinner(View rootView) {
        equipmentSpinner = (Spinner)rootView.  findViewById(R.id.spinner_equipment);
    }

    /**
     * Same group choice as setupEquipmentAdapter, plus restoring the saved equipment. It looks up
     * the spinner itself because setupTypeSpinner calls it during view setup.
     */
    void restoreEquipmentAdapter(int position, View rootView) {
        equipmentSpinner = (Spinner)rootView.  findViewById(R.id.spinner_equipment);
        String item = (String)typeSpinner.getItemAtPosition(position);
        if (item.equals(getActivity().getResources().getString(CreateExerciseDialog.ExerciseTypeGroup.STRENGTH.getString_name()))) {
            EntityArrayAdapter typeAdapter = createPowerTypes(getActivity());
            equipmentSpinner.setAdapter(typeAdapter);

        } else {
            EntityArrayAdapter typeAdapter = createCardioTypes(getActivity());
            equipmentSpinner.setAdapter(typeAdapter);
        }
        if ((exercisePreview != null) && (exercisePreview.equipment != null)) {
            int savedPos = getEquipmentSavedPos();
            if (savedPos != -1) {
                equipmentSpinner.setSelection(savedPos,false);
            }
        } else
            equipmentSpinner.setSelection(0);


    }

    private void setupMechanicsAdapter(View rootView) {
        mechanicsSpinner = (Spinner)rootView.  findViewById(R.id.spinner_mechanics);
        // Order follows the HashMap's iteration order, so positions are not tied to mechanic ids;
        // getMechanicsSavedPos searches by name instead.
        List<String> kinds = new ArrayList<>(allMechanics.values());
        CustomArrayAdapter typeAdapter = new CustomArrayAdapter(getActivity(), kinds);
        mechanicsSpinner.setAdapter(typeAdapter);
        if ((exercisePreview != null) && (exercisePreview.mechanicId != null)) {
            int savedPos = getMechanicsSavedPos();
            if (savedPos != -1) {
                mechanicsSpinner.setSelection(savedPos,false);
            }
        } else
            mechanicsSpinner.setSelection(0);

    }



    private void initSpinnersListeners() {
        mechanicsSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Maps the raw item name back to its id, case-insensitively; stores null if no
                // name matches.
                exercisePreview.mechanicId = getIdByObjectValue(allMechanics, (String)mechanicsSpinner.getAdapter().getItem(pos));
            }
            public void onNothingSelected(AdapterView<?> parent) {}

        });

        typeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                exercisePreview.typeId = getIdByObjectValue(allExerciseType, (String)typeSpinner.getAdapter().getItem(pos));
                // The old equipment belongs to the previous group's list, so it is cleared before
                // the adapter for the new group is set.
                exercisePreview.equipment = null;
                setupEquipmentAdapter(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {}

        });

        equipmentSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the whole ExerciseType entity, not just its id; getEquipmentSavedPos
                // later matches it by id.
                exercisePreview.equipment = (ExerciseType)equipmentSpinner.getSelectedItem();
            }
            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }




    /**
     * Strength equipment is the set of exercise types whose preset UID is one of these five enum
     * names.
     */
    EntityArrayAdapter createPowerTypes(Activity activity) {
        EntityArrayAdapter adapter = new EntityArrayAdapter(activity, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypesByPresetUID(ExTypeNameMapping.BARBELL.name(),
                ExTypeNameMapping.MACHINE.name(), ExTypeNameMapping.KETTLEBELL.name(), ExTypeNameMapping.DUMBBELL.name(), ExTypeNameMapping.QUANTITY.name()));
        return adapter;
    }

    /**
     * Cardio equipment is the set of types whose preset UID is one of these four enum names.
     */
    EntityArrayAdapter createCardioTypes(Activity activity) {
        EntityArrayAdapter adapter = new EntityArrayAdapter(activity, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypesByPresetUID(ExTypeNameMapping.BICYCLE.name(),
                ExTypeNameMapping.AEROBICS.name(), ExTypeNameMapping.SWIMMING.name(), ExTypeNameMapping.LONG_DISTANCE.name()));
        return adapter;
    }

    /**
     * Reverse lookup that ignores case on both sides and returns the first matching key in the
     * map's iteration order. Example: {3: "Cardio"} with value "CARDIO" gives 3; a null value or
     * no match gives null.
     */
    @Nullable
    public static Long getIdByObjectValue(HashMap<Long, String> map, String value) {
        if (value != null) {
            for (Map.Entry<Long, String> entry : map.entrySet()) {
                if (entry.getValue().toLowerCase().equals(value.toLowerCase())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private String[] timeSet;
    Dialog measureDialog;

    /**
     * Without braces, the inner else pairs with the editMode check and the last else pairs with
     * functionalIsReady. The button is shown only when both are true and is hidden in every other
     * case.
     */
    private void setupMeasureEdit(View rootView, LayoutInflater inflater) {
        equipmentEditBtn = (ImageView) rootView.findViewById(R.id.btn_edit_equip);
        boolean functionalIsReady = false;
        if (functionalIsReady)
        if (exercisePreview.editMode) {
            equipmentEditBtn.setVisibility(View.VISIBLE);
            equipmentEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(getActivity())
                            .title("Редактировать экипировку штанги")
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel_1)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        } else {
            equipmentEditBtn.setVisibility(View.GONE);
        }
        else equipmentEditBtn.setVisibility(View.GONE);
    }

    /**
     * Fills the time spinner from timeSet and passes it every integer from step to max inclusive.
     * Example: step 1 and max 3 give [1, 2, 3], an array of length max - step + 1.
     */
    private View createTemporalMeasureFields(LayoutInflater inflater, Measure m) {
        TableLayout m_table = (TableLayout) inflater.inflate(R.layout.measure_temporal_edit_table, null);
        TextView measure_name = (TextView) m_table.findViewById(R.id.measure_name);
        MultiSelectionSpinner time_spinner = (MultiSelectionSpinner) m_table.findViewById(R.id.time_spinner);
        time_spinner.setItems(timeSet);
        int[] mass = new int[m.getMax().intValue() - m.getStep().intValue() + 1];
        int j =0;
        for(int i = m.getStep().intValue(); i <= m.getMax().intValue(); i++) {
            mass[j] = i;
            j++;
        }
        time_spinner.setSelection(mass);
        measure_name.setText(m.getLocalisedName());
        return m_table;
    }

    /**
     * Max is shown as an integer and step as a double. Example: max 100.0 and step 2.5 are shown
     * as "100" and "2.5".
     */
    private View createNumericMeasureFields(LayoutInflater inflater, Measure m) {
        TableLayout m_table = (TableLayout) inflater.inflate(R.layout.measure_numeric_edit_table, null);
        TextView measure_name  = (TextView)  m_table.findViewById(R.id.measure_name);
        EditText max_edit = (EditText)  m_table.findViewById(R.id.max_edit);
        max_edit.setText(String.valueOf(m.getMax().intValue()));
        EditText step_edit = (EditText)  m_table.findViewById(R.id.step_edit);
        step_edit.setText(String.valueOf(m.getStep().doubleValue()));
        measure_name.setText(m.getLocalisedName());
        return m_table;
    }

    class MeasureDialog extends Dialog {
        MeasureDialog(@NonNull Context context) {
            super(context);
        }
        TextView btnOk, btnCancel;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Has to come before setContentView, since Android rejects window feature requests
            // after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_edit_measure_custom_exercise);
            btnOk = (TextView) findViewById(R.id.btn_ok);
            btnCancel = (TextView) findViewById(R.id.btn_cancel);

            // Both buttons only dismiss the dialog; neither writes anything back.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });
        }
    }


    /**
     * Finds the name stored for typeId, then looks for the label whose lower-case form equals that
     * name exactly. Example: label "Cardio" matches a stored "cardio". Returns -1 if the id is
     * absent or no label matches.
     */
    int getTypedSavedPos() {
        List<String> types = ((CustomArrayAdapter)typeSpinner.getAdapter()).getItems();
        String foundStr = null;
        for (Long lo: allExerciseType.keySet()) {
            if (Objects.equals(lo, exercisePreview.typeId)) {
                foundStr = allExerciseType.get(lo);
            }
        }


        for (int i = 0; i < types.size(); i++) {
            if (foundStr != null)
                if (types.get(i).toLowerCase().equals(foundStr)) return i;
        }
        return -1;
    }


    /**
     * Matches by entity id against the saved equipment. Callers have to check that
     * exercisePreview.equipment is non-null first, as restoreEquipmentAdapter does.
     */
    int getEquipmentSavedPos() {
        List<ExerciseType > equipmentList= ((EntityArrayAdapter)equipmentSpinner.getAdapter()).getItems();


        for (int i = 0; i < equipmentList.size(); i++) {
            if (equipmentList.get(i).getId().equals(exercisePreview.equipment.getId())) return i;
        }
        return -1;
    }


    /**
     * Compares each lower-cased item with the name stored for mechanicId. An id missing from the
     * map gives a null name, so nothing matches and -1 is returned.
     */
    int getMechanicsSavedPos() {
        List<String> mechanics = ((CustomArrayAdapter)mechanicsSpinner.getAdapter()).getItems();
        for (int i = 0; i < mechanics.size(); i++) {
            if (mechanics.get(i).toLowerCase().equals(allMechanics.get(exercisePreview.mechanicId)))
                return i;
        }
        return -1;
    }
}
