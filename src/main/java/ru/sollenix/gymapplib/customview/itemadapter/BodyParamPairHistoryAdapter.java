/*
 * Shows recorded body-parameter values, one row each, with the parameter's icon and name read from
 * the database, the value and its time of day. One QuickAction popup is built in the constructor
 * and shared by all rows. Tapping a row's more button stores that row's value in curItem and shows
 * the popup, and the chosen action then works on curItem. Edit and remove are handed to the
 * listener as maps. Change time is handled here: a time picker writes the new time to the database
 * and refreshes the list.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.time.DateUtils;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamIcon;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.history.HistoryPage;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

@Deprecated
public class BodyParamPairHistoryAdapter extends ArrayAdapter {
    /**
     * Action ids for the popup items; onItemClick switches on these to pick what to do.
     */
    private final static int ID_DELETE_CARD = 10;
    private final static int ID_EDIT_CARD = 11;
    private final static int ID_EDIT_TIME_CARD = 12;

    private LayoutInflater vi;
    private Context context;
    private boolean editModeEnabled;
    private MapPositiveClickListener clickListener;
    /**
     * Built once and reused by every row, so the row it acts on depends on curItem being set just
     * before show.
     */
    private QuickAction floatingWindow;
    private final DBHelper dbHelper;
    private HistoryPage parentFragment;

    /**
     * 24-hour hours and minutes, used only for the row's time label.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");


    public BodyParamPairHistoryAdapter(HistoryPage parentFragment, Context context, ArrayList<BodyParamValue> items, boolean editModeEnabled, MapPositiveClickListener clickListener) {
        super(context, 0, items);
        this.parentFragment = parentFragment;
        this.context = context;
        this.editModeEnabled = editModeEnabled;
        this.clickListener = clickListener;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance(context);
        // Runs after context is assigned because the popup labels are read through
        // context.getString.
        createBodyParamFloatWindow();

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final BodyParamValue item = (BodyParamValue) getItem(position);

        // A new row is inflated for each non-null item. For a null item the incoming convertView
        // is returned unchanged.
        if (item != null) {
            v = vi.inflate(R.layout.body_param_pair_row, null);
            ImageView icon_main = (ImageView) v.findViewById(R.id.icon_main);
            ImageView more_btn = (ImageView) v.findViewById(R.id.more_btn);

            TextView body_param_value = (TextView) v.findViewById(R.id.body_param_value);
            TextView body_param_name = (TextView) v.findViewById(R.id.body_param_name);
            TextView tfDate = (TextView) v.findViewById(R.id.tfDate);

            // Each bind reads the parameter from the database to get its master id and name, since
            // the value only carries body_param_id.
            BodyParam bodyParamById = dbHelper.READ.getBodyParamById(item.getBody_param_id());
            int iconId = context.getResources().getIdentifier(BodyParamIcon.getByMasterId(bodyParamById.getMasterId()).getIconResName(), "drawable", context.getPackageName());
            icon_main.setImageResource(iconId);

            more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which value the shared popup should act on. It must be set before
                    // show, because onItemClick reads curItem and not the row.
                    curItem = item;
                    floatingWindow.show(v);
                }
            });

            body_param_value.setText(String.valueOf(item.getValue()));
            body_param_name.setText(capitalize(bodyParamById.getName()));

            final Calendar calendar = DateUtils.toCalendar(item.getCreate_date());
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            // A time of exactly 00:00 is treated as having no time to show. The time container is
            // then hidden but keeps its space (INVISIBLE). For example, 00:00 is hidden and 00:05
            // shows as 00:05.
            if (h == 0 && m == 0) {
                v.findViewById(R.id.date_container).setVisibility(View.INVISIBLE);
            } else {
                tfDate.setText(sdfTime.format(item.getCreate_date()));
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
     * Uppercases only the first character and leaves the rest as is, so waist becomes Waist.
     * source must hold at least one character for substring(0, 1).
     */
    private String capitalize(String source) {
        String result = source.substring(0, 1).toUpperCase() + source.substring(1);
        return result;
    }

    private void createBodyParamFloatWindow() {
        final ActionItem bodyParamEditItem = new ActionItem(ID_EDIT_CARD, context.getString(R.string.edit).toUpperCase());
        final ActionItem bodyParamRemoveItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());
        final ActionItem bodyParamChangeTimeItem = new ActionItem(ID_EDIT_TIME_CARD, context.getString(R.string.change_time).toUpperCase());

        // Items are added in the order edit, change time, remove.
        floatingWindow = QuickActionFactory.getInstance(context);
        floatingWindow.addActionItem(bodyParamEditItem);
        floatingWindow.addActionItem(bodyParamChangeTimeItem);
        floatingWindow.addActionItem(bodyParamRemoveItem);

        //setup the action item click listener
        floatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                quickAction.getActionItem(pos);
                switch (actionId) {
                    // Edit and remove differ only in type, 1 for edit and 2 for remove. Both pass
                    // item_type 0 and the current value under body_param_value, and the listener
                    // decides what to do with them.
                    case ID_EDIT_CARD:
                        HashMap map = new HashMap<String, Object>();
                        map.put("item_type", 0);
                        map.put("type", 1);
                        map.put("body_param_value", curItem);
                        clickListener.positiveClick(map);
                        break;
                    case ID_DELETE_CARD:
                        HashMap map1 = new HashMap<String, Object>();
                        map1.put("item_type", 0);
                        map1.put("type", 2);
                        map1.put("body_param_value", curItem);
                        clickListener.positiveClick(map1);
                        break;
                    case ID_EDIT_TIME_CARD:

                        // curItem is copied to a final local because the dialog callback runs
                        // later, when curItem may already point at another row.
                        final BodyParamValue bodyParamValue = curItem;
                        Date date = curItem.getCreate_date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        // The picker opens at the value's current hour and minute in 24-hour mode.
                        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                updateBodyParamCreateTime(bodyParamValue, hour, minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                        tpd.show();
                }

            }
        });
    }

    /**
     * Keeps the value's date, seconds and milliseconds and replaces only the hour and minute. For
     * example, a value from some day at 00:00 set to 18:30 is stored as that day at 18:30, in
     * epoch milliseconds. The database row and the in-memory object are both updated, and
     * notifyDataSetChanged then rebinds the rows, so a row that was hidden at 00:00 now shows its
     * time.
     */
    private void updateBodyParamCreateTime(BodyParamValue bodyParamValue, int hour, int minute) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(bodyParamValue.getCreate_date());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        ContentValues cv = new ContentValues();
        cv.put("CREATE_DATE", calendar.getTimeInMillis());
        // The row is matched by an ID built into the where clause. The write goes straight to the
        // writable database here, not through the listener.
        db.update("BODYPARAMSVALUE", cv, "ID=" + bodyParamValue.getId(), null);
        bodyParamValue.setCreate_date(calendar.getTime());
        notifyDataSetChanged();
    }
    // QuickAction related

    private BodyParamValue curItem;

}
