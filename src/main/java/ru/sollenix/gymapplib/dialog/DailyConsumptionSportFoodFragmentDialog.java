/*
 * Builds a dialog for editing a sport food's two daily rates and, for each of its two measures,
 * the maximum and step of its value wheel. onCreateDialog restores the listener and SportFood from
 * arguments or saved state, reads both measures from the database, fills the fields and wires the
 * show/hide toggles. The OK callback parses the fields, writes changes into that same SportFood
 * object and hands it to the listener in a map under "sportFood". Auto dismiss is off, so each
 * button callback closes the dialog itself, and an invalid entry leaves it open with a toast.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.utils.Log;

public class DailyConsumptionSportFoodFragmentDialog extends DialogFragment implements DialogHolder {

    /**
     * Receives the result map on OK; it is stored in the fragment arguments and saved state, which
     * compiles only because MapPositiveClickListener is Serializable.
     */
    private MapPositiveClickListener clickListener;

    /**
     * Kept as fields so the OK callback, which runs long after onCreateDialog returns, can read
     * the two daily rate inputs.
     */
    private EditText first_daily_rate;
    private EditText second_daily_rate;

    private SportFood sportFood;


    /**
     * Puts both objects in the fragment arguments rather than only in fields, so they survive when
     * the system recreates the fragment.
     */
    public static DailyConsumptionSportFoodFragmentDialog newInstance(MapPositiveClickListener clickListener, SportFood sportFood) {
        DailyConsumptionSportFoodFragmentDialog fragment = new DailyConsumptionSportFoodFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("listener", clickListener);
        args.putSerializable("sportFood", sportFood);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present when the fragment was built through newInstance; otherwise the
        // same keys are read from the saved state written by onSaveInstanceState.
        if (getArguments().size() > 0) {
            this.clickListener = (MapPositiveClickListener) getArguments().getSerializable("listener");
            this.sportFood = (SportFood) getArguments().getSerializable("sportFood");
        } else {
            this.clickListener = (MapPositiveClickListener) savedInstanceState.getSerializable("listener");
            this.sportFood = (SportFood) savedInstanceState.getSerializable("sportFood");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.daily_consumption_sport_food_dialog_layout, null);

        final LinearLayout first_measures_layout = (LinearLayout) linearLayout.findViewById(R.id.first_measures_layout);
        final LinearLayout second_measures_layout = (LinearLayout) linearLayout.findViewById(R.id.second_measures_layout);

        DBHelper dbHelper = DBHelper.getInstance(getActivity());

        // Links each shown measure to its max/step view so the OK callback can read the edited
        // values back; only measures found in the database get an entry.
        final Map<Measure, View> measureLayoutMap = new HashMap<>();

        Measure first_m = dbHelper.READ.getMeasureById(sportFood.getFirstValueMeasureId());
        if (first_m != null) {
            // The stored measure is forced to Numeric and given this sport food's wheel step and
            // max, so the Numeric check below always passes and the fields start from the sport
            // food's values rather than the measure's own.
            first_m.setType(MeasureType.Numeric);
            first_m.setStep(sportFood.getFirstValueWheelStep());
            first_m.setMax(sportFood.getFirstValueMaxWheelValue());
            Log.d("LOG_TAG", "first_m: " + first_m.getLocalisedName());
            if (first_m.getType() == MeasureType.Numeric) {
                View measureView = createNumericMeasureFields(inflater, first_m);
                measureLayoutMap.put(first_m, measureView);
                first_measures_layout.addView(measureView);
            }
        }

        final Measure second_m = dbHelper.READ.getMeasureById(sportFood.getSecondValueMeasureId());
        if (second_m != null) {
            second_m.setType(MeasureType.Numeric);
            second_m.setStep(sportFood.getSecondValueWheelStep());
            second_m.setMax(sportFood.getSecondValueMaxWheelValue());
            Log.d("LOG_TAG", "second_m: " + second_m.getLocalisedName());
            if (second_m.getType() == MeasureType.Numeric) {
                View measureView = createNumericMeasureFields(inflater, second_m);
                measureLayoutMap.put(second_m, measureView);
                second_measures_layout.addView(measureView);
            }
        }


        // Each edit toggle shows or hides its value's max/step fields by flipping the layout
        // between GONE and VISIBLE.
        View first_edit_type = linearLayout.findViewById(R.id.first_edit_type);
        first_edit_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first_measures_layout.getVisibility() == View.GONE) {
                    first_measures_layout.setVisibility(View.VISIBLE);
                } else {
                    first_measures_layout.setVisibility(View.GONE);
                }
            }
        });
        View second_edit_type = linearLayout.findViewById(R.id.second_edit_type);
        second_edit_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (second_measures_layout.getVisibility() == View.GONE) {
                    second_measures_layout.setVisibility(View.VISIBLE);
                } else {
                    second_measures_layout.setVisibility(View.GONE);
                }
            }
        });


        this.first_daily_rate = ((EditText) linearLayout.findViewById(R.id.first_name_edit));
        this.second_daily_rate = ((EditText) linearLayout.findViewById(R.id.second_name_edit));

        // Shows the stored rate through Double.toString, e.g. a rate of 2.5 as "2.5".
        first_daily_rate.setText(String.valueOf(sportFood.getFirstValueDailyRate().toString()));
        second_daily_rate.setText(String.valueOf(sportFood.getSecondValueDailyRate().toString()));

        TextView first_sport_food_value_name = (TextView) linearLayout.findViewById(R.id.first_sport_food_value_name);
        // The preset name is looked up in SportFoodMapping to get the string resource for the
        // value's label.
        first_sport_food_value_name.setText(SportFoodMapping.valueOf(sportFood.getFirstValuePresetName()).getNameResId());

        TextView second_sport_food_value_name = (TextView) linearLayout.findViewById(R.id.second_sport_food_value_name);
        second_sport_food_value_name.setText(SportFoodMapping.valueOf(sportFood.getSecondValuePresetName()).getNameResId());


        Spinner first_type_spinner = (Spinner) linearLayout.findViewById(R.id.first_type_spinner);
        Spinner second_type_spinner = (Spinner) linearLayout.findViewById(R.id.second_type_spinner);

        // Each spinner lists only the name of its measure, or nothing when that measure was not
        // found.
        ArrayAdapter first_adapter = createSpinnerAdapter(first_m);
        first_type_spinner.setAdapter(first_adapter);

        ArrayAdapter second_adapter = createSpinnerAdapter(second_m);
        second_type_spinner.setAdapter(second_adapter);


        return new MaterialDialog.Builder(getActivity())
                .title(R.string.daily_consumption)
                .customView(linearLayout, false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Map<String, Object> map = new HashMap<String, Object>();

                        Double first_daily_rate_double;
                        Double second_daily_rate_double;
                        try {
                            // An empty field counts as 0; text that is not a number, such as
                            // "1,5", throws, shows a toast and returns with the dialog still open.
                            first_daily_rate_double = first_daily_rate.getText().toString().equals("") ? 0 : Double.valueOf(first_daily_rate.getText().toString());
                            second_daily_rate_double = !second_daily_rate.getText().toString().equals("") ? Double.valueOf(second_daily_rate.getText().toString()) : 0;
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), R.string.value_cannot_be_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The rate is written back and the SportFood put in the map only when it
                        // differs from the stored one; Double.equals compares values, so typing
                        // "2" over a stored 2.0 counts as unchanged.
                        if (sportFood.getFirstValueDailyRate() != null && !sportFood.getFirstValueDailyRate().equals(first_daily_rate_double)) {
                            sportFood.setFirstValueDailyRate(first_daily_rate_double);
                            map.put("sportFood", sportFood);
                        }
                        if (sportFood.getSecondValueDailyRate() != null && !sportFood.getSecondValueDailyRate().equals(second_daily_rate_double)) {
                            sportFood.setSecondValueDailyRate(second_daily_rate_double);
                            map.put("sportFood", sportFood);
                        }

                        Set<Measure> keySet = measureLayoutMap.keySet();

                        int i = 0;
                        // A measure whose max or step field is empty ends the callback before the
                        // listener runs; the dialog stays open, and changes already written to
                        // sportFood remain on the object.
                        for (Measure m : keySet) {
                            View measureView = measureLayoutMap.get(m);
                            if (measureHasChanges(m, measureView)) {
                                // The edited step and max are copied to whichever slot, first or
                                // second, uses this measure's id; a measure used by both slots
                                // updates both.
                                if (sportFood.getFirstValueMeasureId().equals(m.getId())) {
                                    sportFood.setFirstValueWheelStep(m.getStep());
                                    sportFood.setFirstValueMaxWheelValue(m.getMax());
                                }
                                if (sportFood.getSecondValueMeasureId().equals(m.getId())) {
                                    sportFood.setSecondValueWheelStep(m.getStep());
                                    sportFood.setSecondValueMaxWheelValue(m.getMax());
                                }

                                map.put("sportFood", sportFood);
                            } else {
                                return;
                            }
                            i++;
                        }
                        // The map is passed even when empty, which happens when neither rate
                        // changed and no measure is shown.
                        clickListener.positiveClick(map);
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }
                })
                .autoDismiss(false)
                .build();
    }

    /**
     * Reads a Numeric measure's max and step fields into the measure and returns true; both must
     * be non-empty, with max parsing as an integer and step as a double, e.g. "100" and "2.5". An
     * empty field shows a toast and returns false, and other measure types return false without a
     * toast.
     */
    private boolean measureHasChanges(Measure m, View measureView) {
        boolean changed = false;
        Log.d("LOG_TAG", "measureHasChanges: " + m.getLocalisedName());
        if (m.getType() == MeasureType.Numeric) {
            EditText max_edit = ((EditText) measureView.findViewById(R.id.max_edit));
            EditText step_edit = ((EditText) measureView.findViewById(R.id.step_edit));
            if (max_edit.getText().toString() != null && !max_edit.getText().toString().isEmpty()
                    && step_edit.getText().toString() != null && !step_edit.getText().toString().isEmpty()) {
                m.setStep(Double.parseDouble(step_edit.getText().toString()));
                m.setMax(Integer.parseInt(max_edit.getText().toString()));
                changed = true;
            } else {
                Toast.makeText(getActivity(), R.string.value_cannot_be_empty, Toast.LENGTH_SHORT).show();
            }
        }
        return changed;
    }

    /**
     * Saves the same two objects under the argument keys, which the saved-state branch of
     * onCreateDialog reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("listener", clickListener);
        outState.putSerializable("sportFood", sportFood);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates one max/step table with its name label hidden; max is shown as a whole number and
     * step as a double, e.g. max 250 as "250" and step 0.5 as "0.5".
     */
    private View createNumericMeasureFields(LayoutInflater inflater, Measure m) {
        TableLayout m_table = (TableLayout) inflater.inflate(R.layout.measure_numeric_edit_table, null);
        ((TextView) m_table.findViewById(R.id.measure_name)).setVisibility(View.GONE);
        EditText max_edit = ((EditText) m_table.findViewById(R.id.max_edit));
        max_edit.setText(String.valueOf(m.getMax().intValue()));
        EditText step_edit = ((EditText) m_table.findViewById(R.id.step_edit));
        step_edit.setText(String.valueOf(m.getStep().doubleValue()));
        return m_table;
    }

    /**
     * Returns an adapter with a single entry, the measure's localised name, or an empty adapter
     * when the measure is null.
     */
    private ArrayAdapter createSpinnerAdapter(Measure m) {

        List<String> types = new ArrayList<>();
        if (m != null) {
            types.add(m.getLocalisedName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.string_row, types);

        return adapter;
    }

    public SportFood getSportFood() {
        return sportFood;
    }

    public void setSportFood(SportFood sportFood) {
        this.sportFood = sportFood;
    }

    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveClickListener getClickListener() {
        return clickListener;
    }


    /**
     * dismissAllowingStateLoss lets the dialog be hidden even after the fragment's state has been
     * saved.
     */
    @Override
    public void hide() {
        this.dismissAllowingStateLoss();
    }
}
