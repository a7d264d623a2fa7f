/*
 * Shows a dialog for entering or copying a sport food record. The record holds several measured
 * values, each with its own wheel, plus a free-text comment. newInstance creates one wheel per
 * ValueData in the given record, in the same order. newCopyInstance and newCreateInstance also set
 * the type, which selects the title. On OK, buildValue reads each wheel by index and pairs it with
 * the preset and measure of the matching source entry. It builds a SportFoodValue that keeps the
 * source record's id and sport food id, and passes it to the listener under "value". State
 * survives recreation through the saved bundle, and hide lets DialogHolder callers dismiss the
 * dialog.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.result.DayAndTimeWheels;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class CurrentDateSportFoodFragmentDialog extends DialogFragment implements DialogHolder {

    /**
     * Listener, value and type are written to the bundle with putSerializable, so their types must
     * be Serializable.
     */
    private MapPositiveClickListener clickListener;
    private SportFoodValue value;
    /**
     * Bound in onCreateDialog; buildValue reads its text, so it must run after the dialog view
     * exists.
     */
    private EditText comment;
    /**
     * Both named factories set this, so null in onCreateDialog marks a fragment rebuilt by the
     * system.
     */
    private EditDialogType type;

    /**
     * Index i here corresponds to index i of value.getValues(); buildValue and the prefill loop
     * rely on that order.
     */
    private List<MeasureWheels> measureWheelsList;
    private DayAndTimeWheels dayAndTimeWheels;

    public static CurrentDateSportFoodFragmentDialog newCopyInstance(MapPositiveClickListener listener, SportFoodValue value) {
        CurrentDateSportFoodFragmentDialog currentDateSportFoodFragmentDialog = newInstance(listener, value);
        currentDateSportFoodFragmentDialog.setType(EditDialogType.COPY);
        return currentDateSportFoodFragmentDialog;
    }

    public static CurrentDateSportFoodFragmentDialog newCreateInstance(MapPositiveClickListener listener, SportFoodValue value) {
        CurrentDateSportFoodFragmentDialog currentDateSportFoodFragmentDialog = newInstance(listener, value);
        currentDateSportFoodFragmentDialog.setType(EditDialogType.NEW);
        return currentDateSportFoodFragmentDialog;
    }

    /**
     * value must be non-null, since getValues is called on it before the null test used for the
     * date.
     */
    public static CurrentDateSportFoodFragmentDialog newInstance(MapPositiveClickListener listener, SportFoodValue value) {
        CurrentDateSportFoodFragmentDialog f = new CurrentDateSportFoodFragmentDialog();
        f.setClickListener(listener);
        f.setValue(value);
        List<MeasureWheels> measureWheelsList = new ArrayList<>();
        List<ValueData> values = value.getValues();
        for (ValueData data : values) {
            Log.d("LOG_TAG", "data.getMeasure(): " + data.getMeasure());
            // Each wheel is labelled with the localized name of its entry's preset.
            measureWheelsList.add(new MeasureWheels(AndroidApplication.getAppContext(), data.getMeasure(),
                    AndroidApplication.getAppContext().getResources().getString(data.getPresetUID().getNameResId()), null, true));
        }
        f.setMeasureWheelsList(measureWheelsList);

        DayAndTimeWheels dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(),
                value != null && value.getCreateDate() != null ? value.getCreateDate() : new Date());
        f.setDayAndTimeWheels(dayAndTimeWheels);

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putSerializable("type", type);
        outState.putSerializable("value", value);
        outState.putSerializable("clickListener", clickListener);
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system: rebuild state from the saved bundle
        if (type == null) {
            clickListener = (MapPositiveClickListener) savedInstanceState.get("clickListener");
            value = (SportFoodValue) savedInstanceState.get("value");
            type = (EditDialogType) savedInstanceState.get("type");

            // Rebuilds the wheels exactly as newInstance does; the date wheels are not rebuilt on
            // this path.
            List<MeasureWheels> measureWheelsList = new ArrayList<>();
            List<ValueData> values = value.getValues();
            for (ValueData data : values) {
                Log.d("LOG_TAG", "data.getMeasure(): " + data.getMeasure());
                measureWheelsList.add(new MeasureWheels(AndroidApplication.getAppContext(), data.getMeasure(),
                        AndroidApplication.getAppContext().getResources().getString(data.getPresetUID().getNameResId()), null, true));
            }
            setMeasureWheelsList(measureWheelsList);
        }
        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.sport_food_dialog_layout, null);
        LinearLayout fragment_measure_layout = (LinearLayout) linearLayout.findViewById(R.id.fragment_measure_layout);
        comment = (EditText) linearLayout.findViewById(R.id.comment_field);
        // A stored comment is shown for editing; without one the field stays empty and buildValue
        // sends an empty string.
        if (value.getComment() != null) {
            comment.setText(value.getComment());
        }

        // Each wheel's view is appended in list order and set from the same-index stored value.
        // For example, with two entries, wheel 1 shows values[1].
        for (int i = 0; i < measureWheelsList.size(); i++) {
            MeasureWheels wheels = measureWheelsList.get(i);
            fragment_measure_layout.addView(wheels.getView());
            if (value != null && value.getValues().get(i) != null) {
                wheels.setValue(value.getValues().get(i).getValue());
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // Any type other than NEW or COPY leaves the dialog without a title.
        switch (type) {
            case NEW:
                builder.title(R.string.add_new_value);
                break;
            case COPY:
                builder.title(R.string.copy_as_new_value);
                break;
            default:
                break;
        }

        // Because autoDismiss is off, the buttons close the dialog through their own cancel calls.
        return builder.customView(linearLayout, false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Map<String, Object> map = new HashMap<>();
                        // buildValue runs while the dialog is still showing, so the wheel and
                        // comment views are live.
                        map.put("value", buildValue());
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

    public EditDialogType getType() {
        return type;
    }

    public void setType(EditDialogType type) {
        this.type = type;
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
     * Converts each wheel's text to a double for its measure. It keeps the preset and measure of
     * the source entry at the same index, so the wheels and value.getValues() must stay the same
     * length and order. For example, if wheel 0 reads "12.5" in its measure, list[0] gets 12.5
     * with values[0]'s preset and measure.
     */
    private SportFoodValue buildValue() {
        List<ValueData> list = new ArrayList<>();
        for (int i = 0; i < measureWheelsList.size(); i++) {
            MeasureWheels measureWheels = measureWheelsList.get(i);
            list.add(new ValueData(MeasureFormatter.getDoubleValue(measureWheels.getStringValue(), measureWheels.getMeasure()),
                    value.getValues().get(i).getPresetUID(), value.getValues().get(i).getMeasure()));
        }
        Date postDate = new Date();

        // The id and sport food id come from the source record in both NEW and COPY modes. The
        // date is the moment OK is pressed, not a value from the date wheels.
        SportFoodValue sportFoodValue = new SportFoodValue(
                value.getId(),
                list,
                comment.getText().toString(),
                value.getSportFoodId(),
                postDate);
        return sportFoodValue;

    }

    public void setDayAndTimeWheels(DayAndTimeWheels dayAndTimeWheels) {
        this.dayAndTimeWheels = dayAndTimeWheels;
    }

    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveClickListener getClickListener() {
        return clickListener;
    }



    /**
     * dismissAllowingStateLoss closes the dialog even after the host's state has been saved, where
     * a plain dismiss would throw.
     */
    @Override
    public void hide() {
        dismissAllowingStateLoss();
    }
}
