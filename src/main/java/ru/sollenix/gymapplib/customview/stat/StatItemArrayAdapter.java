/*
 * Adapter for statistic rows: getView fills the row layout with the statistic's title resource and
 * its value text.
 */
package ru.sollenix.gymapplib.customview.stat;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Statistic rows: the title in android:id/text1 and the value in android:id/text2 of the row
 * layout.
 */
public class StatItemArrayAdapter extends ArrayAdapter<StatItem> {

    private final Activity activity;
    private final int resource;

    public StatItemArrayAdapter(Activity activity, int resource, int dropDownResource, List<StatItem> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
        // The drop-down uses ArrayAdapter's own row building with this layout, not the
        // title-and-value binding below.
        setDropDownViewResource(dropDownResource);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is refilled; otherwise the given layout is inflated.
        View v = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(resource, parent, false);
        StatItem item = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(item.getStatistic().getTitleResId());
        ((TextView) v.findViewById(android.R.id.text2)).setText(item.getValue());
        return v;
    }
}
