/*
 * Spinner adapter that fills each row, whether the closed view or a drop-down entry, through one
 * bind. It puts the item's name into text1 and, when the row has an icon view and the item names
 * an icon, sets the drawable of that name.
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
import ru.sollenix.gymapplib.customview.itemadapter.item.IconNameItem;

/**
 * Spinner adapter showing each item's icon (R.id.icon, a drawable named by the item) and name
 * (android:id/text1).
 */
public class IconNameArrayAdapter extends ArrayAdapter<IconNameItem> {

    private final Activity activity;
    private final int resource;
    private final int dropDownResource;

    public IconNameArrayAdapter(Activity activity, int resource, int dropDownResource, List<IconNameItem> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
        this.dropDownResource = dropDownResource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view is refilled; a new one is inflated from the closed-spinner layout, while
        // the drop-down uses its own layout.
        return bind(position, convertView != null ? convertView
                : activity.getLayoutInflater().inflate(resource, parent, false));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView != null ? convertView
                : activity.getLayoutInflater().inflate(dropDownResource, parent, false));
    }

    /**
     * getItem reads from the list given to the constructor.
     */
    private View bind(int position, View v) {
        IconNameItem item = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(item.getStringName());
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        if (icon != null && item.getIcon() != null) {
            // getIdentifier looks the drawable up by name in this package.
            icon.setImageResource(activity.getResources().getIdentifier(item.getIcon(), "drawable",
                    activity.getPackageName()));
        }
        return v;
    }
}
