/*
 * Wraps an already built MaterialDialog whose view holds a name_input field, showing it either
 * prefilled or empty and then raising the soft keyboard.
 */
package ru.sollenix.gymapplib.dialog;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.utils.Log;

public class EditDialog implements DialogHolder {

    private MaterialDialog dialog;

    public EditDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show(String name, InputMethodManager imm) {
        Log.i("LOG_TAG", "name: " + name);
        dialog.show();
        // Each show overwrites the field, so text typed during an earlier showing does not carry
        // over.
        EditText name_edit = ((EditText) dialog.findViewById(R.id.name_input));
        name_edit.setText(name);
        // show keyboard
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * toggleSoftInput toggles, so if the keyboard is already visible this call can hide it
     * instead.
     */
    public void show(InputMethodManager imm) {
        dialog.show();
        ((EditText) dialog.findViewById(R.id.name_input)).setText("");
        // show keyboard
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * cancel also runs the dialog's cancel listener, if one is set, while hide only dismisses.
     */
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void hide() {
        dialog.dismiss();
    }

    public void addOnShowListener(DialogInterface.OnShowListener onShowListener) {
        dialog.setOnShowListener(onShowListener);
    }
}
