/*
 * Builds a two-column minutes:seconds picker dialog and hands the chosen pair to a
 * TimePickerDialog.OnTimeSetListener when OK is pressed. The constructor lays out both
 * NumberPickers around a ":" label and wires the buttons. onClick, the dialog's own button
 * listener, reads the pickers.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.TimePickerDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picks a duration of minutes and seconds. It reports through a TimePickerDialog listener, the
 * minutes as hourOfDay and the seconds as minute (with no TimePicker).
 */
public class DurationPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final TimePickerDialog.OnTimeSetListener listener;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public DurationPickerDialog(Context context, int theme, TimePickerDialog.OnTimeSetListener listener,
                                int minutes, int seconds) {
        super(context, theme);
        this.listener = listener;
        // getContext() carries the theme passed to super, so the views are styled by it.
        Context themed = getContext();
        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        minutePicker = createPicker(themed, minutes);
        secondPicker = createPicker(themed, seconds);
        layout.addView(minutePicker);
        TextView separator = new TextView(themed);
        separator.setText(":");
        // The padding is in raw pixels and is not scaled by density.
        separator.setPadding(16, 0, 16, 0);
        layout.addView(separator);
        layout.addView(secondPicker);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        // Cancel gets no listener, so the dialog just closes.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    private static NumberPicker createPicker(Context context, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(59);
        // Values outside 0..59 are clamped: 75 shows as 59 and -3 as 0.
        picker.setValue(Math.max(0, Math.min(59, value)));
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Two digits, so 5 shows as 05.
                return String.format("%02d", value);
            }
        });
        return picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            // Clearing focus commits any value still being typed into a picker's text field before
            // it is read.
            minutePicker.clearFocus();
            secondPicker.clearFocus();
            // There is no TimePicker, so the view argument is null and listeners must not use it.
            listener.onTimeSet(null, minutePicker.getValue(), secondPicker.getValue());
        }
    }
}
