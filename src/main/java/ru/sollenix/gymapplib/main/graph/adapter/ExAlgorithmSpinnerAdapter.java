/*
 * Supplies ExAlgorithm items to a spinner and shows each by getName, both in the closed spinner
 * and in its drop-down list. Both views go through one bind method, which reuses the recycled row
 * or inflates the given layout and then sets its text.
 */
package ru.sollenix.gymapplib.main.graph.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithm;

/**
 * Graph algorithms of the spinner, shown by their names.
 */
public class ExAlgorithmSpinnerAdapter extends ArrayAdapter<ExAlgorithm> {

    /**
     * The layout id used both for the selected view and for the drop-down rows.
     */
    private final int resource;

    public ExAlgorithmSpinnerAdapter(Context context, int resource, ArrayList<ExAlgorithm> algorithms) {
        super(context, resource, algorithms);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // The layout must be either a TextView or a view that contains one with id
        // android.R.id.text1.
        TextView text = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(android.R.id.text1);
        text.setText(getItem(position).getName());
        return v;
    }
}
