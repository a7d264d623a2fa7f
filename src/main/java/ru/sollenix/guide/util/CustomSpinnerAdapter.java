package ru.sollenix.guide.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter whose last item is the "nothing chosen" entry: it can be the selection but is
 * not offered in the drop-down list.
 */
public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

    public CustomSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        if (position == getCount() - 1) {
            View empty = new View(getContext());
            empty.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            empty.setVisibility(View.GONE);
            return empty;
        }
        if (convertView != null && convertView.getVisibility() == View.GONE) {
            convertView = null;
        }
        return super.getDropDownView(position, convertView, parent);
    }
}
