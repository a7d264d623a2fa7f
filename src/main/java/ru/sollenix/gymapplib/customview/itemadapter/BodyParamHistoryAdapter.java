/*
 * Lists the recorded values of one BodyParam, each row showing creation date and time, the value
 * and the parameter's measure name. A single QuickAction popup with edit and delete entries is
 * built once in the constructor and shared by all rows. Tapping a row's more button stores that
 * row's value in currentBodyParamItem and shows the popup at the button; choosing an entry sends
 * clickListener a map with type 1 for edit or 2 for delete plus that value. Rows with a null value
 * fall back to the recycled view or to an empty View.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

public class BodyParamHistoryAdapter extends ArrayAdapter {
    private BodyParam bodyParam;
    /**
     * Formats date and time as one string in the device locale, with three spaces between the date
     * part and HH:mm.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("EEE, MMM d, ''yy   HH:mm", Locale.getDefault());

    private LayoutInflater vi;
    private boolean editModeEnabled;
    private transient Context context;
    private MapPositiveClickListener clickListener;

    private final DBHelper dbHelper;


    /**
     * Built once and reused; its handler reads currentBodyParamItem, so it acts on whichever value
     * was stored before the popup was shown.
     */
    private QuickAction bodyParamFloatingWindow;
    /**
     * Action ids that the popup hands back in onItemClick to tell edit from delete.
     */
    private static final int ID_EDIT_VALUE = 11;
    private static final int ID_DELETE_CARD = 10;

    /**
     * The value whose more button was tapped last; a single field is enough because all rows share
     * one popup.
     */
    private BodyParamValue currentBodyParamItem;

    public BodyParamHistoryAdapter(Context context, final BodyParam bodyParam, boolean editModeEnabled, MapPositiveClickListener clickListener) {
        // The adapter is backed by the parameter's own value list.
        super(context, 0, bodyParam.getValues());
        this.context = context;
        this.bodyParam = bodyParam;
        this.editModeEnabled = editModeEnabled;
        this.clickListener = clickListener;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance(context);
        // The popup needs the context, so it is built after the fields are set.
        createBodyParamFloatWindow();

    }

    @SuppressWarnings({"unchecked"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final BodyParamValue item = (BodyParamValue) getItem(position);
        if (item.getValue() != null) {
            // A new row is inflated for each reading; convertView is only returned for a null
            // value.
            v = vi.inflate(R.layout.body_param_value_row, null);
            final ImageView more_btn = (ImageView) v.findViewById(R.id.more_btn);

            final TextView body_param_value = (TextView) v.findViewById(R.id.body_param_value);
            final TextView body_param_spec = (TextView) v.findViewById(R.id.body_param_spec);

            final TextView tfDate = (TextView) v.findViewById(R.id.tfDate);
            if (tfDate != null) {
                tfDate.setText(capitalize(sdfTime.format(item.getCreate_date())));
            }

            body_param_value.setText(String.valueOf(item.getValue()));
            // The unit text comes from the adapter's BodyParam, not from the reading itself.
            body_param_spec.setText(bodyParam.getMeasure().getLocalisedName());


            more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentBodyParamItem = item;
                    bodyParamFloatingWindow.show(view);
                }
            });
        }

        if (v == null) {
            v = new View(context);
        }
        // Return the completed view to render on screen
        return v;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }


    /**
     * Upper-cases the first character of the formatted date; an empty string would throw
     * StringIndexOutOfBoundsException.
     */
    private String capitalize(final String line) {
        return line.substring(0, 1).toUpperCase() + line.substring(1);
    }


    private void createBodyParamFloatWindow() {

        // Labels come from string resources in upper case; the ids let the click handler identify
        // the chosen entry.
        final ActionItem editItem = new ActionItem(ID_EDIT_VALUE, context.getString(R.string.edit).toUpperCase());
        final ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());

        //create QuickAction.
        bodyParamFloatingWindow = QuickActionFactory.getInstance(context);

        //add action items into QuickAction
        bodyParamFloatingWindow.addActionItem(editItem);
        bodyParamFloatingWindow.addActionItem(deleteItem);

        //Set listener for action item clicked
        bodyParamFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                source.getActionItem(pos);
                Map<String, Object> map = new HashMap<String, Object>();

                // Any other action id sends nothing to the listener.
                switch (actionId) {
                    case ID_DELETE_CARD:
                        map.put("type", 2);
                        map.put("body_param_value", currentBodyParamItem);
                        clickListener.positiveClick(map);
                        break;
                    case ID_EDIT_VALUE:
                        map.put("type", 1);
                        map.put("body_param_value", currentBodyParamItem);
                        clickListener.positiveClick(map);
                        break;
                }
            }
        });
    }

}
