/*
 * Builds an alert dialog from a title and a description carried in the fragment's arguments.
 */
package ru.sollenix.guide.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.sollenix.gymapp.R;

/**
 * Shows a calculator's title and description.
 */
public class CalcInfoDialogFragment extends DialogFragment {

    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    /**
     * The texts go into arguments rather than fields, so they are still there when the system
     * re-creates the fragment.
     */
    public static CalcInfoDialogFragment newInstance(String title, String description) {
        CalcInfoDialogFragment fragment = new CalcInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener; pressing it just dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(getArguments().getString(DESCRIPTION))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
