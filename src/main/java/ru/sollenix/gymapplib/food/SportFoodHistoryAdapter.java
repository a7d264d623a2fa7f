/*
 * Builds one display row per sport-food history entry. Each row is inflated fresh from the row
 * layout and filled with a date title, a time, an optional comment and up to two value slots. Taps
 * on the edit and remove icons are forwarded to the supplied MapPositiveClickListener as a map
 * holding "type" (1 for edit, 2 for remove) and the entry under "value". Edit mode is read each
 * time a row is built, so changing it affects only rows built afterwards.
 */
package ru.sollenix.gymapplib.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

public class SportFoodHistoryAdapter extends ArrayAdapter {

    /**
     * Four or more E letters give the full weekday name, MMM gives the short month and ''yy gives
     * a literal apostrophe before the two-digit year.
     */
    public static final String PATTERN_DATE = "EEEEE, MMM d, ''yy";
    public static final String PATTERN_TIME = "HH:mm";
    private final DBHelper dbHelper;
    private Context context;
    private LayoutInflater vi;
    /**
     * Decides whether the edit and remove icons are visible; it is read inside getView, not when
     * the adapter is created.
     */
    private boolean editModeEnabled;
    private MapPositiveClickListener clickListener;

    /**
     * The layout resource id 0 given to ArrayAdapter is never used, because getView inflates its
     * own row layout.
     */
    public SportFoodHistoryAdapter(Context context, List<SportFoodValue> sportFoodValues, boolean editModeEnabled, MapPositiveClickListener clickListener) {
        super(context, 0, sportFoodValues);

        this.context = context;
        this.editModeEnabled = editModeEnabled;
        this.clickListener = clickListener;

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * convertView is ignored and a new row is inflated on every call; the fragment calls this with
     * null convertView and parent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Returned as a blank placeholder when the entry has null or empty values, so callers
        // still get a non-null view.
        View v = new View(context);

        final SportFoodValue item = (SportFoodValue) getItem(position);
        if (item.getValues() != null && !item.getValues().isEmpty()) {
            // The row is inflated with no parent, so the layout's root params are dropped; the
            // fragment supplies MATCH_PARENT width and WRAP_CONTENT height when it adds the row.
            v = vi.inflate(R.layout.sport_food_value_row, null);

            TextView title = (TextView) v.findViewById(R.id.label);
            ImageView action_remove = (ImageView) v.findViewById(R.id.action_remove);
            ImageView action_edit = (ImageView) v.findViewById(R.id.action_edit);

            TextView value_left = (TextView) v.findViewById(R.id.value_left);
            TextView measure_left = (TextView) v.findViewById(R.id.measure_left);
            ImageView icon_left = (ImageView) v.findViewById(R.id.icon_left);

            TextView value_right = (TextView) v.findViewById(R.id.value_right);
            View layout_right = v.findViewById(R.id.layout_right);

            TextView measure_right = (TextView) v.findViewById(R.id.measure_right);
            ImageView icon_right = (ImageView) v.findViewById(R.id.icon_right);
            TextView tfDate = (TextView) v.findViewById(R.id.tfDate);

            TextView comment = (TextView) v.findViewById(R.id.comment);

            // The icons are only hidden; their listeners are still attached below, but hidden
            // views receive no taps.
            if (!editModeEnabled) {
                action_edit.setVisibility(View.GONE);
                action_remove.setVisibility(View.GONE);
            }

            // The entry is captured from this call, so the tap always reports the entry this row
            // was built for. Type 1 is handled as edit by the fragment.
            action_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", 1);
                    params.put("value", item);
                    clickListener.positiveClick(params);
                }
            });

            // Type 2 is handled by the fragment as a delete request that asks for confirmation.
            action_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, Object> params = new HashMap<>();
                    params.put("type", 2);
                    params.put("value", item);
                    clickListener.positiveClick(params);
                }
            });

            // title and tfDate are checked for null, but comment below is used without a check, so
            // the row layout must contain the comment view.
            if (title != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_DATE);
                // Weekday names can be lowercase in some locales, so capitalize upper-cases the
                // first letter of the formatted date.
                title.setText(capitalize(dateFormat.format(item.getCreateDate())));
            }

            if (tfDate != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_TIME);
                // An HH:mm time starts with a digit, so capitalize leaves it unchanged here.
                tfDate.setText(capitalize(dateFormat.format(item.getCreateDate())));
            }

                List<ValueData> values = item.getValues();
            // A null or empty comment hides the comment view, so no blank line is left in the row.
            if (item.getComment() != null && !item.getComment().isEmpty()) {
                comment.setText(item.getComment());
                comment.setVisibility(View.VISIBLE);
            } else {
                comment.setVisibility(View.GONE);
            }

                // Only indices 0 and 1 are drawn, filling the left and right slots. Any further
                // values are ignored.
                for (int i = 0; i < values.size(); i++) {
                    switch (i) {
                        case 0:
                            ValueData val = values.get(i);
                            String value_str = String.valueOf(val.getValue());

                            // Whole numbers lose their trailing ".0", so 75.0 shows as "75", while
                            // 75.5 stays "75.5".
                            if (value_str.endsWith(".0")) {
                                value_str = value_str.substring(0, value_str.indexOf("."));
                            }
                            value_left.setText(value_str);
                            measure_left.setText(String.valueOf(val.getMeasure().getLocalisedName()));
                            icon_left.setImageResource(val.getPresetUID().getIconResId());
                            break;
                        case 1:
                           val = values.get(i);
                            value_str = String.valueOf(val.getValue());

                            if (value_str.endsWith(".0")) {
                                value_str = value_str.substring(0, value_str.indexOf("."));
                            }
                            value_right.setText(value_str);
                            measure_right.setText(String.valueOf(val.getMeasure().getLocalisedName()));
                            icon_right.setImageResource(val.getPresetUID().getIconResId());
                            // The right slot is made visible only when a second value exists.
                            layout_right.setVisibility(View.VISIBLE);
                            break;
                    }

                }

        }

        return v;
    }

    /**
     * Applies the same rule as getView: "12.0" becomes "12", and "12.5" is returned unchanged.
     */
    public String cutDot(String s) {

        String value_str = s;
        if (value_str.endsWith(".0")) {
            value_str = value_str.substring(0, value_str.indexOf("."));
        }
        return value_str;
    }


    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    /**
     * An empty input would throw StringIndexOutOfBoundsException. The formatted dates passed in
     * here always contain at least one character.
     */
    private String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }
}
