/*
 * Shows a dialog for entering or editing one sport-food value, using a set of measure wheels, an
 * optional day-and-time picker and a comment field. The static factories build the fragment and
 * fill in its value, creating a zeroed two-entry value from the SportFood's measures when none is
 * given. They also build one MeasureWheels per entry before the dialog is shown. onCreateDialog
 * attaches those wheel views to a newly inflated layout and loads them from the value. OK reads
 * the wheels back through buildValue and passes the result to the click listener under the key
 * "value". The instance is retained, and after a saved state its onDestroy shows a fresh copy of
 * itself with the same listener, food and value, unless the dialog was closed.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.history.common.OnDismissListener;
import ru.sollenix.gymapplib.result.DayAndTimeWheels;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class EditSportFoodFragmentDialog extends DialogFragment implements DialogHolder {
    // Use this instance of the interface to deliver action events
    private MapPositiveNegativeClickListener clickListener;

    /**
     * One wheel group per ValueData entry, in the same order as value.getValues(); onCreateDialog
     * and buildValue both pair wheel i with entry i.
     */
    private List<MeasureWheels> measureWheelsList;
    /**
     * Built in initializeDialog from the value's create date. It is only placed on screen when
     * isCallHistoryPage is true, but buildValue always reads its time as the saved date.
     */
    private DayAndTimeWheels dayAndTimeWheels;
    /**
     * Source of the id, food id, preset UIDs and measures that buildValue copies into the result,
     * so it must be set before OK is pressed.
     */
    private SportFoodValue value;

    private EditText comment;

    private EditDialogType type;

    @Nullable
    private OnDismissListener dismissListener;

    /**
     * Read from the saved-state bundle in onCreateDialog; when true, onDestroy shows a replacement
     * dialog. Closing the dialog clears it.
     */
    private boolean isRotated = false;

    /**
     * When true, the day-and-time picker is added to the time_layout row and that row is made
     * visible.
     */
    private boolean isCallHistoryPage;

    private SportFood sportFood;

    /**
     * NEW type gives the "add new value" title and leaves the comment field empty even if value
     * carries a comment.
     */
    public static EditSportFoodFragmentDialog newCreateInstance(MapPositiveNegativeClickListener clickListener, SportFood sportFood, SportFoodValue value, boolean isCallHistoryPage) {
        EditSportFoodFragmentDialog d = EditSportFoodFragmentDialog.newInstance(clickListener, sportFood, value);
        d.setType(EditDialogType.NEW);
        d.isSetdayAndTimeWheels(isCallHistoryPage);

        return d;
    }

    /**
     * Built the same way as newCreateInstance, but the EDIT type gives the edit title and preloads
     * the value's comment.
     */
    public static EditSportFoodFragmentDialog newEditInstance(MapPositiveNegativeClickListener clickListener, SportFood sportFood, SportFoodValue value, boolean isCallHistoryPage) {
        EditSportFoodFragmentDialog d = EditSportFoodFragmentDialog.newInstance(clickListener, sportFood, value);
        d.setType(EditDialogType.EDIT);
        d.isSetdayAndTimeWheels(isCallHistoryPage);
        return d;
    }

    private void isSetdayAndTimeWheels(boolean isCallHistoryPage) {
        this.isCallHistoryPage = isCallHistoryPage;
    }

    /**
     * Everything is stored as Serializable; the listener can be stored because its interface
     * extends Serializable. isRotated is always written as true, so any onCreateDialog that
     * receives this bundle marks the instance as rotated.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("type", type);
        savedInstanceState.putSerializable("sportFood", sportFood);
        savedInstanceState.putSerializable("value", value);
        savedInstanceState.putSerializable("clickListener", clickListener);
        savedInstanceState.putSerializable("isRotated", true);
    }

    /**
     * Leaves type unset; the public factories set it right after this returns.
     */
    private static EditSportFoodFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener, SportFood sportFood, SportFoodValue value) {
        EditSportFoodFragmentDialog f = new EditSportFoodFragmentDialog();
        f.setClickListener(clickListener);
        EditSportFoodFragmentDialog.initializeDialog(f, sportFood, value);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment survives configuration changes along with its wheels and their views, which
        // is why onCreateDialog detaches those views from any old parent before adding them.
        setRetainInstance(true);
    }

    public void setDismissListener(@Nullable OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * With a null value, this builds a fresh SportFoodValue from the food's two preset slots, each
     * starting at 0. It then makes one MeasureWheels per entry, labelled with the preset's name
     * resource, and a DayAndTimeWheels set to the value's create date or to now.
     */
    private static void initializeDialog(EditSportFoodFragmentDialog f, SportFood sportFood, SportFoodValue value) {
        if (value == null) {
            List<ValueData> values = new ArrayList<>();
            // The Measure read from the database is changed in place to numeric, with the food's
            // wheel step and maximum. valueOf throws IllegalArgumentException if the preset name
            // matches no SportFoodMapping constant.
            Measure firstValueMeasure = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureById(sportFood.getFirstValueMeasureId());
            firstValueMeasure.setType(MeasureType.Numeric);
            firstValueMeasure.setStep(sportFood.getFirstValueWheelStep());
            firstValueMeasure.setMax(sportFood.getFirstValueMaxWheelValue());
            values.add(new ValueData(0d, SportFoodMapping.valueOf(sportFood.getFirstValuePresetName()), firstValueMeasure));
            Measure secondValueMeasure = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureById(sportFood.getSecondValueMeasureId());
            secondValueMeasure.setType(MeasureType.Numeric);
            secondValueMeasure.setStep(sportFood.getSecondValueWheelStep());
            secondValueMeasure.setMax(sportFood.getSecondValueMaxWheelValue());
            values.add(new ValueData(0d, SportFoodMapping.valueOf(sportFood.getSecondValuePresetName()), secondValueMeasure));

            // A new value has a null id and comment, the food's id, and the current time as its
            // create date.
            value = new SportFoodValue(null, values, null, sportFood.getId(), new Date());
        }

        f.setValue(value);
        f.setSportFood(sportFood);
        List<MeasureWheels> measureWheelsList = new ArrayList<>();
        for (ValueData data : value.getValues()) {
            measureWheelsList.add(new MeasureWheels(AndroidApplication.getAppContext(), data.getMeasure(),
                    AndroidApplication.getAppContext().getResources().getString(data.getPresetUID().getNameResId()), null, true));
        }
        f.setMeasureWheelsList(measureWheelsList);
        // value is non-null by this point, so the picker gets the create date unless that date is
        // null.
        DayAndTimeWheels dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(), (value != null && value.getCreateDate() != null) ? value.getCreateDate() : new Date());
        f.setDayAndTimeWheels(dayAndTimeWheels);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated after the process was killed: the wheels are rebuilt from the saved food and value.
        if (measureWheelsList == null) {
            type = (EditDialogType) savedInstanceState.getSerializable("type");
            clickListener = (MapPositiveNegativeClickListener) savedInstanceState.getSerializable("clickListener");
            initializeDialog(this, (SportFood) savedInstanceState.getSerializable("sportFood"), (SportFoodValue) savedInstanceState.getSerializable("value"));
        }

        // Resyncs the picker with the value each time the dialog is rebuilt, since the picker
        // object outlives earlier dialogs.
        if (value != null && value.getCreateDate() != null) {
            dayAndTimeWheels.setValue(value.getCreateDate().getTime());
        }

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.sport_food_dialog_layout, null);
        if (isCallHistoryPage) {
            LinearLayout linear_layout_for_wheel_two_row = (LinearLayout) linearLayout.findViewById(R.id.time_layout);
            // A retained view may still sit in the previous dialog's layout. Android throws
            // IllegalStateException when a view that already has a parent is added, so it is
            // removed first.
            if (dayAndTimeWheels.getView().getParent() != null) {
                ((ViewGroup) dayAndTimeWheels.getView().getParent()).removeView(dayAndTimeWheels.getView());
            }
            linear_layout_for_wheel_two_row.addView(dayAndTimeWheels.getView());
            linear_layout_for_wheel_two_row.setVisibility(View.VISIBLE);
        }

        final LinearLayout fragment_measure_layout = (LinearLayout) linearLayout.findViewById(R.id.fragment_measure_layout);
        comment = (EditText) linearLayout.findViewById(R.id.comment_field);
        // A restored bundle replaces the value field, so the wheels below are loaded from the
        // saved value.
        if (savedInstanceState != null) {
            value = (SportFoodValue) savedInstanceState.getSerializable("value");
            isRotated = savedInstanceState.getBoolean("isRotated", false);
        }
        // The existing comment is preloaded for every type except NEW.
        if (value != null && value.getComment() != null && (type != EditDialogType.NEW)) {
            comment.setText(value.getComment());
        }
        for (int i = 0; i < measureWheelsList.size(); i++) {
            MeasureWheels wheels = measureWheelsList.get(i);
            if (wheels.getView().getParent() != null) {
                ((ViewGroup) wheels.getView().getParent()).removeView(wheels.getView());
            }
            fragment_measure_layout.addView(wheels.getView());
            // Needs value.getValues() to have at least as many entries as there are wheels; an
            // index beyond its size throws.
            if (value != null && value.getValues().get(i) != null) {
                wheels.setValue(value.getValues().get(i).getValue());
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        switch (type) {
            case NEW:
                builder.title(R.string.add_new_value);
                break;
            case EDIT:
                builder.title(R.string.edit_value);
                break;
        }

        // autoDismiss(false) stops the buttons from closing the dialog on their own, so each
        // callback calls cancel itself.
        return builder.customView(linearLayout, false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Map<String, Object> map = new HashMap<>();
                        map.put("value", buildValue());
                        clickListener.positiveClick(map);

                        // The dismiss listener is notified only after OK, never on cancel.
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }

                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel closes the dialog before telling the listener, while OK notifies
                        // first and closes after.
                        dialog.cancel();
                        clickListener.negativeClick();
                    }
                })
                .autoDismiss(false).build();
    }

    public SportFoodValue getValue() {
        return value;
    }

    public void setValue(SportFoodValue value) {
        this.value = value;
    }

    public List<MeasureWheels> getMeasureWheelsList() {
        return measureWheelsList;
    }

    public void setMeasureWheelsList(List<MeasureWheels> measureWheelsList) {
        this.measureWheelsList = measureWheelsList;
    }

    /**
     * Each wheel's displayed string is converted to a double through MeasureFormatter using that
     * wheel's measure. The preset and measure are kept from entry i of value. The id and food id
     * also come from value, so an edit keeps its id and a new entry stays null.
     */
    private SportFoodValue buildValue() {
        List<ValueData> list = new ArrayList<>();
        for (int i = 0; i < measureWheelsList.size(); i++) {
            MeasureWheels measureWheels = measureWheelsList.get(i);
            list.add(new ValueData(MeasureFormatter.getDoubleValue(
                    measureWheels.getStringValue(), measureWheels.getMeasure()),
                    value.getValues().get(i).getPresetUID(),
                    value.getValues().get(i).getMeasure()));
        }

        // Defaults to now, so a ParseException from the picker is logged and the current time is
        // saved instead.
        Date postDate = new Date();
        try {
            postDate = new Date(dayAndTimeWheels.getValue());
        } catch (ParseException e) {
            Log.e("LOG_TAG", e.getMessage());
        }
        SportFoodValue sportFoodValue = new SportFoodValue(value.getId(), list, comment.getText().toString(), value.getSportFoodId(), postDate);
        return sportFoodValue;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        isRotated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isRotated is only true once onCreateDialog has received a saved bundle and the dialog
        // was not closed. The replacement is shown with the tag "newDialog" and carries the current
        // value field, not the wheels' on-screen positions; none is shown once the host is stopped.
        if (isRotated && !isStateSaved()) {
            if (type == EditDialogType.NEW) {
                newCreateInstance(this.clickListener, sportFood, value, isCallHistoryPage)
                        .show(getFragmentManager(), "newDialog");
            } else if (type == EditDialogType.EDIT) {
                newEditInstance(this.clickListener, sportFood, value, isCallHistoryPage)
                        .show(getFragmentManager(), "newDialog");
            } else {
                EditSportFoodFragmentDialog.newInstance(clickListener, sportFood, value)
                        .show(getFragmentManager(), "newDialog");
            }
        }
    }

    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveNegativeClickListener getClickListener() {
        return clickListener;
    }

    public DayAndTimeWheels getDayAndTimeWheels() {
        return dayAndTimeWheels;
    }

    public void setDayAndTimeWheels(DayAndTimeWheels dayAndTimeWheels) {
        this.dayAndTimeWheels = dayAndTimeWheels;
    }

    public EditDialogType getType() {
        return type;
    }

    public void setType(EditDialogType type) {
        this.type = type;
    }

    public void setSportFood(SportFood sportFood) {
        this.sportFood = sportFood;
    }

    public SportFood getSportFood() {
        return sportFood;
    }

    /**
     * DialogHolder's hide simply dismisses this fragment, also once the host has saved its state.
     */
    @Override
    public void hide() {
        dismissAllowingStateLoss();
    }
}
