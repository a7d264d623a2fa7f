/*
 * Shows a progress dialog for a cloud backup transfer that the user cannot cancel. It is titled
 * for upload or download by the isUploading flag, which showDialog sets before the dialog is built
 * and which survives recreation through the saved bundle. When the transfer ends, the caller
 * switches the shown dialog to a finished state with okayResult, whose button only dismisses, or
 * with restartResult, whose button relaunches the app at the splash screen. Both read views
 * through getDialog, so the dialog must already be showing.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.SplashActivity;

public class ProgressDialog extends DialogFragment {

    private boolean isUploading;

    public static ProgressDialog newInstance() {
        ProgressDialog f = new ProgressDialog();
        return f;
    }

    /**
     * The flag must be set before show, because onCreateDialog reads it when the dialog is built.
     */
    public void showDialog(FragmentManager fragmentManager, boolean isUploading) {
        setIsUploading(isUploading);
        show(fragmentManager, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // On recreation the saved flag wins, and the field's current value is only the fallback.
        if (savedInstanceState != null) {
            isUploading = savedInstanceState.getBoolean("isUploading", isUploading);
        }

        // With cancelling off and autoDismiss off, the dialog closes only through a result button.
        setCancelable(false);

        View view = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog, null);

        builder = builder.customView(view,false)
                .autoDismiss(false);

        if (isUploading) {
            builder = builder.title(getString(R.string.upload_cloud_backup));
        } else {
            builder = builder.title(getString(R.string.download_cloud_backup));
        }

        return builder.build();
    }

    /**
     * Hides the spinner and turns the accept button from the layout into an OK button that only
     * dismisses the dialog.
     */
    public void okayResult() {
        ProgressBar pb = (ProgressBar) getDialog().findViewById(R.id.pbLoadFiles);
        Button okay = (Button) getDialog().findViewById(R.id.accept_button);
        TextView plsWait = (TextView) getDialog().findViewById(R.id.waiting_text);
        pb.setVisibility(View.GONE);
        okay.setVisibility(View.VISIBLE);

        plsWait.setText(getString(R.string.success));
        plsWait.setGravity(Gravity.CENTER_HORIZONTAL);

        okay.setText(getString(R.string.ok));
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Gives the same finished state as okayResult, but the button restarts the app instead of
     * closing the dialog.
     */
    public void restartResult() {
        ProgressBar pb = (ProgressBar) getDialog().findViewById(R.id.pbLoadFiles);
        Button okay = (Button) getDialog().findViewById(R.id.accept_button);
        TextView plsWait = (TextView) getDialog().findViewById(R.id.waiting_text);
        pb.setVisibility(View.GONE);
        okay.setVisibility(View.VISIBLE);

        plsWait.setText(getString(R.string.success));
        plsWait.setGravity(Gravity.CENTER_HORIZONTAL);


        okay.setText(getString(R.string.restart_the_application));
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp(getActivity());
            }
        });
    }

    /**
     * Starts the splash screen with NEXT set to SETTINGS and FLAG_ACTIVITY_CLEAR_TOP, then
     * finishes the current activity.
     */
    private void restartApp(Activity activity){
        Intent myIntent = new Intent(activity.getApplicationContext(), SplashActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("NEXT","SETTINGS");
        activity.startActivity(myIntent);
        activity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUploading", isUploading);
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

}
