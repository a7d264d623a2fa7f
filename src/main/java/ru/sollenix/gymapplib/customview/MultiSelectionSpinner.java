/*
 * The spinner's adapter holds one string, a summary of the choice. items and selection are
 * parallel arrays that setItems keeps in step. performClick replaces the usual popup with a
 * multi-choice dialog over the same selection array. Each tick comes back through onClick, which
 * updates the array and the summary.
 */
package ru.sollenix.gymapplib.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that lets several of its items be chosen: a tap opens a list with check boxes and the
 * spinner shows the chosen items separated by commas.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Same length as selection; setItems replaces both together.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    /**
     * Holds the single summary entry rebuilt by showSelection.
     */
    private final ArrayAdapter<String> adapter;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        // Dialog mode; the spinner's own popup is not shown because performClick is overridden.
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // super.setAdapter makes the one-entry summary adapter the spinner's adapter.
        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes items and selection alike. The summary updates on each tick; the OK button
        // only closes the dialog.
        selection[which] = isChecked;
        showSelection();
    }

    @Override
    public boolean performClick() {
        // The dialog gets the live selection array, so it opens with the current ticks.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        // New items start with nothing chosen.
        this.selection = new boolean[items.length];
        showSelection();
    }

    /**
     * Clears the choice, then marks the indices that are in range and skips the rest. With three
     * items, {0, 5} chooses only the first.
     */
    public void setSelection(int[] indices) {
        for (int i = 0; i < selection.length; i++) {
            selection[i] = false;
        }
        for (int index : indices) {
            if (index >= 0 && index < selection.length) {
                selection[index] = true;
            }
        }
        showSelection();
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Joins the chosen names in item order. Items A, B, C with the first and third chosen give "A,
     * C"; nothing chosen gives an empty string.
     */
    private void showSelection() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(items[i]);
            }
        }
        // Clearing first keeps the adapter at exactly one entry.
        adapter.clear();
        adapter.add(sb.toString());
    }
}
