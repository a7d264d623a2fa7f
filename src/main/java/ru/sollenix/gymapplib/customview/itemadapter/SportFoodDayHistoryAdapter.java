/*
 * Lists the sport-food entries of one history day in an ArrayAdapter. Each row shows a capitalised
 * comment, the entry time, and up to two values with their measures and icons. Tapping a row's
 * more button stores that entry in curItem and opens one QuickAction menu shared by all rows,
 * built once in the constructor. Edit and delete hand a map holding the entry to the caller's
 * listener. Change time opens a time picker and writes the new hour and minute to the
 * SPORTFOODVALUE table through updateSportFoodCreateTime, then refreshes the list.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.time.DateUtils;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.history.HistoryPage;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

@Deprecated
public class SportFoodDayHistoryAdapter extends ArrayAdapter {
    /**
     * Action ids of the three menu items; onItemClick switches on these values, so each must stay
     * distinct.
     */
    private static final int ID_DELETE_CARD = 10;
    private static final int ID_EDIT_CARD = 11;
    private static final int ID_EDIT_TIME_CARD = 12;
    private final DBHelper dbHelper;
    private HistoryPage parentFragment;
    private boolean editModeEnabled;
    private MapPositiveClickListener clickListener;
    private LayoutInflater vi;
    /**
     * Formats the row time as 24-hour hours and minutes, e.g. 09:05.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    /**
     * One menu window for all rows; it is anchored to whichever more button was tapped.
     */
    private QuickAction floatingWindow;
    private Context context;
    /**
     * Entry whose menu is open; the more-button click sets it just before showing the menu, and
     * each action in onItemClick reads it.
     */
    private SportFoodValue curItem;

    public SportFoodDayHistoryAdapter(HistoryPage parentFragment, Context context, List<SportFoodValue> arrayList, boolean editModeEnabled, MapPositiveClickListener clickListener) {
        super(context, 0, arrayList);
        this.parentFragment = parentFragment;
        this.context = context;
        this.editModeEnabled = editModeEnabled;
        this.clickListener = clickListener;
        this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dbHelper = DBHelper.getInstance(context);
        // Builds the menu once, so every row reuses the same window and listener.
        createFoodFloatWindow();
    }

    /**
     * When the item is non-null, a new row is inflated on each call instead of reusing
     * convertView, so no text or visibility from a previous entry carries over; a null item
     * returns convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final SportFoodValue item = (SportFoodValue) getItem(position);
        if (item != null) {
            v = vi.inflate(R.layout.sport_food_value_history_day_row, null);
            TextView title = (TextView) v.findViewById(R.id.label);
            TextView value_left = (TextView) v.findViewById(R.id.value_left);
            TextView measure_left = (TextView) v.findViewById(R.id.measure_left);
            ImageView icon_left = (ImageView) v.findViewById(R.id.icon_left);
            TextView value_right = (TextView) v.findViewById(R.id.value_right);
            View layout_right = (View) v.findViewById(R.id.layout_right);
            TextView measure_right = (TextView) v.findViewById(R.id.measure_right);
            ImageView icon_right = (ImageView) v.findViewById(R.id.icon_right);
            ImageView icon_main = (ImageView) v.findViewById(R.id.icon_main);
            ImageView moreBtn = (ImageView) v.findViewById(R.id.more_btn);
            TextView tfDate = (TextView) v.findViewById(R.id.tfDate);
            // The listener captures this row's item, so the menu acts on the entry whose button
            // was pressed rather than on the last row bound.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curItem = item;
                    floatingWindow.show(v);
                }
            });

            Calendar calendar = DateUtils.toCalendar(item.getCreateDate());

            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            // An entry stamped exactly 00:00 is treated as having no time: the date container is
            // hidden but keeps its space (INVISIBLE, not GONE). For example, 00:00 hides it, while
            // 00:01 shows "00:01".
            if (h == 0 && m == 0) {
                v.findViewById(R.id.date_container).setVisibility(View.INVISIBLE);
            } else {
                tfDate.setText(sdfTime.format(item.getCreateDate()));
            }
            if (title != null) {
                String comment = item.getComment();
                // Null or empty comments fall back to the nutrition string, which keeps capitalize
                // from being called on an empty comment.
                if (comment == null || comment.isEmpty()) {
                    comment = context.getString(R.string.nutrition);
                }
                title.setText(capitalize(comment));
            }

            final List<ValueData> values = item.getValues();
            // Only the first two values are shown. Index 0 fills the left slot, index 1 fills the
            // right slot and the main icon, and further values are ignored. A null list leaves
            // both slots as inflated.
            for (int i = 0; values != null && i < values.size(); i++) {
                switch (i) {
                    case 0:
                        ValueData val = values.get(i);
                        String value_str = String.valueOf(val.getValue());
                        // Drops a trailing .0 so whole numbers read without decimals: 250.0
                        // becomes "250", while 12.5 stays as is.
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
                        // The main icon follows the second value's preset, and the right block
                        // becomes visible only when a second value exists.
                        icon_main.setImageResource(val.getPresetUID().getIconResId());
                        layout_right.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }

        return v;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    /**
     * Upper-cases the first character; the input needs at least one character, since substring(0,
     * 1) throws on an empty string.
     */
    private String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    private void createFoodFloatWindow() {
        ActionItem editItem = new ActionItem(ID_EDIT_CARD, context.getString(R.string.edit).toUpperCase());
        ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());
        ActionItem editTimeItem = new ActionItem(ID_EDIT_TIME_CARD, context.getString(R.string.change_time).toUpperCase());

        // Menu order is edit, change time, delete, which does not follow the numeric order of the
        // ids.
        floatingWindow = QuickActionFactory.getInstance(context);
        floatingWindow.addActionItem(editItem);
        floatingWindow.addActionItem(editTimeItem);
        floatingWindow.addActionItem(deleteItem);

        floatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                ActionItem actionItem = quickAction.getActionItem(pos);
                //here we can filter which action item was clicked with pos or actionId parameter
                switch (actionId) {
                    // Delete and edit do not touch the database here. They pass the listener a map
                    // with item_type 1, the entry under value, and type 2 for delete or 1 for
                    // edit.
                    case ID_DELETE_CARD:
                        Map<String, Object> map = new HashMap<>();
                        map.put("item_type", 1);
                        map.put("type", 2);
                        map.put("value", curItem);
                        clickListener.positiveClick(map);
                        break;
                    case ID_EDIT_CARD:

                        map = new HashMap<>();
                        map.put("item_type", 1);
                        map.put("type", 1);
                        map.put("value", curItem);
                        clickListener.positiveClick(map);
                        break;
                    case ID_EDIT_TIME_CARD:
                        // Copies curItem into a final local so the time callback updates the entry
                        // chosen now, even if curItem changes before the dialog is confirmed.
                        final SportFoodValue sportFoodValue = curItem;
                        Date date = curItem.getCreateDate();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // The picker opens at the entry's current hour and minute, in 24-hour
                        // mode.
                        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                updateSportFoodCreateTime(sportFoodValue, h, m);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        tpd.show();
                }
            }
        });
    }

    /**
     * Replaces only the hour and minute of the entry's create date and keeps the day and seconds:
     * 14:05:30 set to 9 and 15 becomes 09:15:30 on the same day. The database row matched by ID is
     * updated first, then the in-memory entry, so the redrawn list shows the stored time.
     */
    private void updateSportFoodCreateTime(SportFoodValue sportFoodValue, int h, int m) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sportFoodValue.getCreateDate());
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        ContentValues cv = new ContentValues();
        // Stored as epoch milliseconds in CREATE_DATE.
        cv.put("CREATE_DATE", calendar.getTimeInMillis());
        db.update("SPORTFOODVALUE", cv, "ID=" + sportFoodValue.getId(), null);
        sportFoodValue.setCreateDate(calendar.getTime());
        notifyDataSetChanged();
    }

}
