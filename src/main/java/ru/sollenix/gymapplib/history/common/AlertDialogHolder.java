/*
 * Wraps an AlertDialog so code that only knows DialogHolder can close it: hide() cancels the
 * dialog, and getDialog returns the same instance.
 */
package ru.sollenix.gymapplib.history.common;

import android.support.v7.app.AlertDialog;

import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;

public class AlertDialogHolder implements DialogHolder{

    private AlertDialog dialog;

    public AlertDialogHolder(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void hide() {
        dialog.cancel();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
