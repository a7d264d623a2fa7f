/*
 * Supplies Exercise items to a spinner and shows each by its localised name, both in the closed
 * spinner and in its drop-down list. It also finds an exercise's position from its id so that a
 * caller can preselect it. Both views share one bind method that reuses or inflates the row.
 */
package ru.sollenix.gymapplib.main.graph.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;

/**
 * Exercises of the graph spinner, shown by their localised names.
 */
public class ExerciseSpinnerAdapter extends ArrayAdapter<Exercise> {

    private final int resource;

    public ExerciseSpinnerAdapter(Context context, int resource, List<Exercise> exercises) {
        super(context, resource, exercises);
        this.resource = resource;
    }

    /**
     * Scans in list order and returns the first item whose id equals the given one. It returns -1
     * when no item matches, including when the id is null. With duplicate ids, the earlier
     * position wins.
     */
    public int getPositionById(Long id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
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
        text.setText(getItem(position).getLocalisedName());
        return v;
    }
}
