package ru.sollenix.gymapplib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.guide.CalcMainFragment;
import ru.sollenix.guide.Calculator;
import ru.sollenix.guide.DataParser;

/**
 * Offers the calculators that were removed from the list; the chosen one is added back at its end
 * and stays there after a restart.
 */
public class AddCalcDialogFragment extends DialogFragment {

    public CalcMainFragment fragment;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DataParser dataParser = DataParser.getInstance();
        final List<Calculator> removed = new ArrayList<>();
        for (Calculator calculator : dataParser.allCalculators) {
            if (!dataParser.activeCalculators.contains(calculator)) {
                removed.add(calculator);
            }
        }
        String[] titles = new String[removed.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = removed.get(i).title;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.calculators)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataParser.addCalculator(removed.get(which));
                        // addCalculator changes the list only; the stored list of removed ones follows it here
                        dataParser.updateSharedPrefs();
                        if (fragment != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_1, null)
                .create();
    }
}
