/*
 * Asks the user to confirm a deletion, using a title and message given to newInstance, and reports
 * the choice to a MapPositiveNegativeClickListener. The title and message are written to the saved
 * bundle and read back when the dialog is rebuilt. The listener is kept only in a field, so a
 * recreated dialog may have none, which is why each button checks it for null before calling it.
 * Either button then closes the dialog itself, because auto-dismiss is off.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;

public class RemoveFragmentDialog extends DialogFragment implements DialogHolder {

    private String title;
    private String message;
    private MapPositiveNegativeClickListener clickListener;

    public static RemoveFragmentDialog newInstance(MapPositiveNegativeClickListener listener,
                                                   String title, String message){
        RemoveFragmentDialog f = new RemoveFragmentDialog();
        f.setClickListener(listener);
        f.setTitle(title);
        f.setMessage(message);
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restoring from the bundle replaces whatever the setters stored, since the fields of a
        // recreated fragment start empty.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }
        return new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(R.string.delete_2)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The positive callback always gets an empty map, because this dialog
                        // carries no payload.
                        Map<String, Object> map = new HashMap<String,Object>();
                        if (clickListener != null) {
                            clickListener.positiveClick(map);
                        }
                        // Needed because autoDismiss(false) keeps the dialog open after a button
                        // click.
                        dialog.cancel();
                    }
                })
                .negativeText(R.string.cancel_1)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (clickListener != null) {
                            clickListener.negativeClick();
                        }
                        dialog.cancel();
                    }
                })
                .autoDismiss(false)
                .build();
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveNegativeClickListener getClickListener() {
        return clickListener;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
    }

    /**
     * Allowing state loss lets hide run even after the host has saved its state, where a plain
     * dismiss would throw.
     */
    @Override
    public void hide() {
        dismissAllowingStateLoss();
    }
}
