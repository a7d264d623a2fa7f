/*
 * Spinner adapter whose getView and getDropDownView inflate a row only when no view is recycled,
 * then fill it through bind. bind treats ExerciseType items specially and shows any other item as
 * text.
 */
package ru.sollenix.gymapplib.customview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.ExerciseType;

/**
 * Spinner adapter over entities; an exercise type is shown with its icon (R.id.icon) and its
 * localised name (android:id/text1).
 */
public class EntityArrayAdapter<T> extends ArrayAdapter<T> {

    private final Activity activity;
    /**
     * The same list that is handed to ArrayAdapter, so bind and getItems read what the adapter
     * holds.
     */
    private final List<T> items;
    private final int resource;
    private final int dropDownResource;

    public EntityArrayAdapter(Activity activity, int resource, int dropDownResource, List<T> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.items = items;
        this.resource = resource;
        this.dropDownResource = dropDownResource;
    }

    /**
     * Uses the exercise type row for both the closed spinner and its drop-down.
     */
    public EntityArrayAdapter(Activity activity, List<T> items) {
        this(activity, R.layout.exercise_type_row, R.layout.exercise_type_row, items);
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused and refilled by bind; otherwise the closed-spinner layout is
        // inflated.
        return bind(position, convertView != null ? convertView
                : activity.getLayoutInflater().inflate(resource, parent, false));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView != null ? convertView
                : activity.getLayoutInflater().inflate(dropDownResource, parent, false));
    }

    /**
     * Both views are found by id. text1 must exist in the layout; the icon view is optional.
     */
    private View bind(int position, View v) {
        T item = items.get(position);
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        if (item instanceof ExerciseType) {
            ExerciseType type = (ExerciseType) item;
            text.setText(type.getLocalisedName());
            if (icon != null && type.getIcon() != null) {
                // The icon's resource name is turned into a drawable id of this package at run
                // time.
                icon.setImageResource(activity.getResources().getIdentifier(
                        type.getIcon().getIconResName(), "drawable", activity.getPackageName()));
            }
        } else {
            // Any other item shows its String.valueOf text, so a null item shows as "null".
            text.setText(String.valueOf(item));
        }
        return v;
    }
}
