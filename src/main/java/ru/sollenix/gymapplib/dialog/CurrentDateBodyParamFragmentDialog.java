/*
 * Shows a dialog for entering a new reading of one body parameter, with a single measure wheel.
 * The wheel starts at the last value stored for that parameter. newInstance builds the wheels and
 * keeps the listener, parameter and value in fields. onCreateDialog lays out the wheel and wires
 * the buttons. OK turns the wheel reading into a BodyParamValue and hands it to the listener in a
 * map under "value". onSaveInstanceState and the null check at the start of onCreateDialog carry
 * the fields across fragment recreation.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.result.DayAndTimeWheels;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class CurrentDateBodyParamFragmentDialog extends DialogFragment {

    /**
     * These three fields are written to the bundle with putSerializable, so their types must be
     * Serializable.
     */
    private MapPositiveClickListener clickListener;
    private BodyParam bodyParam;
    private BodyParamValue value;

    /**
     * Only newInstance or the restore path fills this, so null at onCreateDialog marks a fragment
     * rebuilt by the system.
     */
    private MeasureWheels measureWheels;
    private DayAndTimeWheels dayAndTimeWheels;

    public static CurrentDateBodyParamFragmentDialog newInstance(MapPositiveClickListener listener, BodyParam bodyParam, BodyParamValue value) {
        CurrentDateBodyParamFragmentDialog f = new CurrentDateBodyParamFragmentDialog();
        f.setClickListener(listener);
        f.setValue(value);
        f.setBodyParam(bodyParam);
        MeasureWheels measureWheels = new MeasureWheels(AndroidApplication.getAppContext(), bodyParam.getMeasure(), null, true);
        // Preselect the most recently stored value for this parameter
        BodyParamValue val = DBHelper.getInstance().READ.getLastBodyParamValue(bodyParam.getId());
        if (val != null) {
            measureWheels.setValue(val.getValue());
        }
        f.setMeasureWheels(measureWheels);
        // The date wheels start at the value's create date when it has one, otherwise at the
        // current time; they are not added to the layout, and buildValue never reads them.
        DayAndTimeWheels dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(), value != null && value.getCreate_date() != null ? value.getCreate_date() : new Date());
        f.setDayAndTimeWheels(dayAndTimeWheels);
        return f;
    }

    private void setDayAndTimeWheels(DayAndTimeWheels dayAndTimeWheels) {
        this.dayAndTimeWheels = dayAndTimeWheels;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system: rebuild state from the saved bundle
        if (measureWheels == null) {
            // The keys must match those written in onSaveInstanceState. This path does not query
            // the last stored value, so the rebuilt wheel starts at its own default.
            clickListener = (MapPositiveClickListener) savedInstanceState.get("clickListener");
            value = (BodyParamValue) savedInstanceState.get("value");
            bodyParam = (BodyParam) savedInstanceState.get("bodyParam");

            MeasureWheels measureWheels = new MeasureWheels(AndroidApplication.getAppContext(), bodyParam.getMeasure(), null, true);
            setMeasureWheels(measureWheels);

            DayAndTimeWheels dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(), value != null && value.getCreate_date() != null ? value.getCreate_date() : new Date());
            setDayAndTimeWheels(dayAndTimeWheels);
        }

        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.linear_layout_for_wheel_two_row, null);

        // Full width, 150 dp tall (converted to pixels by dpToPx), layout weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(150), 1);
        this.measureWheels.getView().setLayoutParams(params);
        linearLayout.addView(measureWheels.getView());

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.add_new_value);

        // Because autoDismiss is off, each button callback must call cancel itself or the dialog
        // stays open.
        return builder.customView(linearLayout, false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Map<String, Object> map = new HashMap<>();
                        // buildValue returns null if conversion threw, so the listener can receive
                        // a map whose "value" entry is null.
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

    /**
     * Uses the system display density and truncates toward zero; for example, 150 dp at density
     * 2.0 gives 300 px, and at 1.33 gives 199 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("clickListener", clickListener);
        outState.putSerializable("value", value);
        outState.putSerializable("bodyParam", bodyParam);
    }

    public BodyParam getBodyParam() {
        return bodyParam;
    }

    public void setBodyParam(BodyParam bodyParam) {
        this.bodyParam = bodyParam;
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
     * Reads the wheel's text, converts it to a double for the wheel's measure through
     * MeasureFormatter, and wraps it in a new BodyParamValue. Any exception is logged and yields
     * null.
     */
    private BodyParamValue buildValue() {
        BodyParamValue value = null;
        try {
            Date postDate = new Date();
            Log.d("LOG_TAG", "postDate: " + postDate);
            // The timestamp is the moment OK is pressed, not a date taken from the wheels or from
            // the edited value.
            value = new BodyParamValue(null, postDate, MeasureFormatter.getDoubleValue(measureWheels.getStringValue(), measureWheels.getMeasure()), null, null, false);
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        return value;
    }

    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveClickListener getClickListener() {
        return clickListener;
    }
}
