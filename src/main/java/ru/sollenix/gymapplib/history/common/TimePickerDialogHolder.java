/*
 * Wraps a platform TimePickerDialog in the DialogHolder interface, so code that closes held
 * dialogs through hide() can close this one too. hide() cancels the dialog, which also runs any
 * dismiss listener set here.
 */
package ru.sollenix.gymapplib.history.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;

public class TimePickerDialogHolder implements DialogHolder {

    private TimePickerDialog dialog;

    public TimePickerDialogHolder(Context context, TimePickerDialog.OnTimeSetListener listener,
                                  int hourOfDay, int minute, boolean is24HourView) {
        this.dialog = new TimePickerDialog(context, listener, hourOfDay, minute, is24HourView);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void hide() {
        dialog.cancel();
    }
}
