/*
 * Shows a two-button confirmation dialog through MaterialDialog, forwards the button clicks to a
 * listener and tells a controller when the dialog appears. The dialog is built anew on each show
 * call from the stored title, message and button texts, so show must run before hide or cancel,
 * which act on that built dialog.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.training.DialogController;

public class DeletionDialog implements DialogHolder {

    private final Activity activity;
    private final DialogController controller;
    private final String title;
    /**
     * Not final so setMessage can replace it; the new text appears only at the next show, since
     * the dialog is rebuilt there.
     */
    private String message;
    private final String positiveTitle;
    private final String negativeTitle;
    private final DialogProvider.SimpleDialogClickListener listener;

    private MaterialDialog dialog;

    public DeletionDialog(Activity activity, DialogController controller,
                          String title, String message, String positiveTitle, String negativeTitle, DialogProvider.SimpleDialogClickListener listener) {
        this.activity = activity;
        this.controller = controller;
        this.title = title;
        this.message = message;
        this.positiveTitle = positiveTitle;
        this.negativeTitle = negativeTitle;
        this.listener = listener;
    }

    @Override
    public void hide() {
        dialog.dismiss();
    }

    public void setMessage(CharSequence message) {
        this.message = message.toString();
    }

    public void show() {
        String msg;
        // A null message is shown as empty content.
        if (message != null) {
            msg = message;
        } else {
            msg = "";
        }
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .content(msg)
                .positiveText(positiveTitle)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onPositiveClick();
                    }
                })
                .negativeText(negativeTitle)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onNegativeClick();
                    }
                });
        this.dialog = builder.build();

        // Captured because inside the listener below, this refers to the anonymous class, while
        // the controller needs the DeletionDialog itself.
        final DeletionDialog deletionDialog = this;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                controller.onShowDialog(deletionDialog);
            }
        });

        dialog.show();
    }

    /**
     * Same effect as hide: both dismiss the dialog built by the last show.
     */
    public void cancel() {
        dialog.dismiss();
    }
}
