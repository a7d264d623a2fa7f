/*
 * Wraps a MaterialDialog so code that only knows DialogHolder can close it: hide() cancels the
 * dialog, and getDialog exposes the wrapped instance.
 */
package ru.sollenix.gymapplib.history.common;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;

public class MaterialDialogHolder implements DialogHolder{
    private MaterialDialog dialog;

    public MaterialDialogHolder(MaterialDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void hide() {
        dialog.cancel();
    }

    public MaterialDialog getDialog() {
        return dialog;
    }
}
