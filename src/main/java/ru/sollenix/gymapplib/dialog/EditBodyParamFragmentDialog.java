/*
 * Provides a dialog for adding or editing one value of a body parameter, with wheels for the
 * measured value and, when opened from the history page, for its date and time. The static
 * factories fill the fields directly and build the wheels; after the system recreates the fragment
 * those fields are empty, so onCreateDialog restores them from the state saved in
 * onSaveInstanceState and rebuilds the wheels. On OK a new BodyParamValue is built from the wheels
 * and passed to the listener in a map under "value"; Cancel calls the listener's negativeClick.
 * Auto dismiss is off, so each button callback closes the dialog itself.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.result.DayAndTimeWheels;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class EditBodyParamFragmentDialog extends DialogFragment implements DialogHolder {

    private MapPositiveNegativeClickListener clickListener;

    private EditDialogType type;

    private BodyParam bodyParam;
    private BodyParamValue value;
    private MeasureWheels measureWheels;
    private DayAndTimeWheels dayAndTimeWheels;

    /**
     * When true the date and time wheels are shown above the value wheels, letting the user choose
     * when the value was taken.
     */
    private boolean isCallHistoryPage;

    /**
     * Opens in NEW mode: a given value only prefills the wheels, and the result's id stays null.
     */
    public static EditBodyParamFragmentDialog newCreateInstance(MapPositiveNegativeClickListener clickListener, BodyParam bodyParam, BodyParamValue value, boolean isCallHistoryPage) {
        EditBodyParamFragmentDialog dialog = EditBodyParamFragmentDialog.newInstance(clickListener, bodyParam, value);
        dialog.setType(EditDialogType.NEW);
        dialog.isSetdayAndTimeWheels(isCallHistoryPage);
        return dialog;
    }

    /**
     * Opens in EDIT mode: value must be non-null, because its id is copied into the result on OK.
     */
    public static EditBodyParamFragmentDialog newEditInstance(MapPositiveNegativeClickListener clickListener, BodyParam bodyParam, BodyParamValue value, boolean isCallHistoryPage) {
        EditBodyParamFragmentDialog dialog = EditBodyParamFragmentDialog.newInstance(clickListener, bodyParam, value);
        dialog.setType(EditDialogType.EDIT);
        dialog.isSetdayAndTimeWheels(isCallHistoryPage);
        return dialog;
    }

    private void isSetdayAndTimeWheels(boolean isCallHistoryPage) {
        this.isCallHistoryPage = isCallHistoryPage;
    }

    /**
     * The wheels are not saved; onCreateDialog rebuilds them from bodyParam and value, and
     * putSerializable here requires the listener type to be Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("type", type);
        outState.putSerializable("bodyParam", bodyParam);
        outState.putSerializable("value", value);
        outState.putSerializable("clickListener", clickListener);
        outState.putBoolean("isCallHistoryPage", isCallHistoryPage);
    }

    /**
     * Sets plain fields instead of fragment arguments, so only the state saved in
     * onSaveInstanceState carries them across recreation. The date wheels start at the value's
     * creation date, or at the current time when there is none.
     */
    private static EditBodyParamFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener, BodyParam bodyParam, BodyParamValue value) {
        EditBodyParamFragmentDialog fragment = new EditBodyParamFragmentDialog();
        fragment.setClickListener(clickListener);
        fragment.setValue(value);
        fragment.setBodyParam(bodyParam);
        MeasureWheels measureWheels = new MeasureWheels(AndroidApplication.getAppContext(),bodyParam.getMeasure(),null,true);
        fragment.setMeasureWheels(measureWheels);
        DayAndTimeWheels dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(), (value != null && value.getCreate_date() != null ? value.getCreate_date() : new Date()));
        fragment.setDayAndTimeWheels(dayAndTimeWheels);
        return fragment;
    }

    public BodyParam getBodyParam() {
        return bodyParam;
    }

    public void setBodyParam(BodyParam bodyParam) {
        this.bodyParam = bodyParam;
    }

    public DayAndTimeWheels getDayAndTimeWheels() {
        return dayAndTimeWheels;
    }

    public void setDayAndTimeWheels(DayAndTimeWheels dayAndTimeWheels) {
        this.dayAndTimeWheels = dayAndTimeWheels;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null type means the factory setup was lost to recreation, so everything is restored
        // from savedInstanceState, which must then be non-null.
        if (type == null) {
            clickListener = (MapPositiveNegativeClickListener) savedInstanceState.get("clickListener");
            value = (BodyParamValue) savedInstanceState.get("value");
            bodyParam = (BodyParam) savedInstanceState.get("bodyParam");
            type = (EditDialogType) savedInstanceState.get("type");
            isCallHistoryPage = savedInstanceState.getBoolean("isCallHistoryPage");
            MeasureWheels measureWheels = new MeasureWheels(AndroidApplication.getAppContext(), bodyParam.getMeasure(), null, true);
            setMeasureWheels(measureWheels);
            DayAndTimeWheels dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(), (value != null && value.getCreate_date() != null ? value.getCreate_date() : new Date()));
            setDayAndTimeWheels(dayAndTimeWheels);
        }
        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.linear_layout_for_wheel_two_row, null);
        // With the date wheels added to the same layout, the measure wheels get a fixed 150 dp
        // height and weight 1.
        if (isCallHistoryPage) {
            linearLayout.addView(dayAndTimeWheels.getView());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(150), 1.0f);
            measureWheels.getView().setLayoutParams(params);

        }
        linearLayout.addView(measureWheels.getView());
        // An existing value moves the wheels to its number and, if set, its creation time.
        if (value != null) {
            measureWheels.setValue(value.getValue());
            if (value.getCreate_date() != null) {
                dayAndTimeWheels.setValue(value.getCreate_date().getTime());
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // COPY has no case here, so in that mode the dialog gets no title.
        switch (type) {
            case NEW:
                builder.title(R.string.add_new_value);
                break;
            case EDIT:
                builder.title(R.string.edit_value);
                break;
        }

        return builder.customView(linearLayout, false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        Map<String, Object> map = new HashMap<String, Object>();

                        BodyParamValue bodyParamValue = buildValue();

                        // Only EDIT carries the original id over; in NEW the built value's id
                        // stays null.
                        switch (type) {
                            case EDIT:
                                bodyParamValue.setId(value.getId());
                                break;
                        }

                        map.put("value", bodyParamValue);

                        clickListener.positiveClick(map);
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clickListener.negativeClick();
                        dialog.cancel();
                    }
                })
                .autoDismiss(false)
                .build();
    }

    /**
     * Scales by the system display density and truncates, e.g. 150 dp gives 300 px at density 2.0
     * and 225 px at 1.5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public EditDialogType getType() {
        return type;
    }

    public void setType(EditDialogType type) {
        this.type = type;
    }

    public BodyParamValue getValue() {
        return value;
    }

    public void setValue(BodyParamValue value) {
        this.value = value;
    }

    public MeasureWheels getMeasureWheels() {
        return measureWheels;
    }

    public void setMeasureWheels(MeasureWheels measureWheels) {
        this.measureWheels = measureWheels;
    }

    /**
     * Takes the date from the date and time wheels even when they are hidden, in which case it is
     * the start date set when the wheels were built; the measure wheel's text is converted to a
     * number for its measure. A ParseException is logged and null is returned.
     */
    private BodyParamValue buildValue() {
        BodyParamValue value = null;
        try {
            Date postDate = new Date(dayAndTimeWheels.getValue());
            Log.d("LOG_TAG", "postDate: " + postDate);
            value = new BodyParamValue(null, postDate, MeasureFormatter.getDoubleValue(measureWheels.getStringValue(), measureWheels.getMeasure()), null, null, false);
        } catch (ParseException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }

        return value;
    }

    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveNegativeClickListener getClickListener() {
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
