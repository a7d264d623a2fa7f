/*
 * Shows one day's body-parameter readings, one row per BodyParamValue that has a non-null value.
 * For each row getView looks up the parameter in the database to pick its icon and name, prints
 * the reading's time and value, and wires edit and remove icons that pass a map holding the
 * reading to clickListener. Rows with a null value, and positions that throw
 * IndexOutOfBoundsException, fall back to the recycled view or to an empty View.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamIcon;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class BodyParamDayHistoryAdapter extends ArrayAdapter {
	public final static String PATTERN_DATE = "EEEEE, MMM d, ''yy";
	public final static String PATTERN_TIME = "HH:mm";
	private SimpleDateFormat sdfTime = new SimpleDateFormat(PATTERN_TIME);
	private BodyParam bodyParam;
	private boolean editModeEnabled;

	private Context context;
	private LayoutInflater vi;

	private MapPositiveClickListener clickListener;

	private final DBHelper dbHelper;

	public BodyParamDayHistoryAdapter(Context context, ArrayList<BodyParamValue> arrayList, boolean editModeEnabled,
			MapPositiveClickListener clickListener) {
		super(context, 0, arrayList);
		this.context = context;
		this.editModeEnabled = editModeEnabled;
		this.clickListener = clickListener;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbHelper = DBHelper.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			final BodyParamValue item = (BodyParamValue) getItem(position);
			if (item.getValue() != null) {
				// A new row is inflated for every reading; convertView is only used when the value
				// is null.
				v = vi.inflate(R.layout.icon_body_param_value_row, null);

				final TextView title = (TextView) v.findViewById(R.id.label);
				final ImageView icon = (ImageView) v.findViewById(R.id.icon);

				final ImageView action_remove = (ImageView) v.findViewById(R.id.action_remove);
				final ImageView action_edit = (ImageView) v.findViewById(R.id.action_edit);
				final TextView body_param_value = (TextView) v.findViewById(R.id.body_param_value);

				final TextView tfDate = (TextView) v.findViewById(R.id.tfDate);
				final BodyParam bodyParamById = dbHelper.READ.getBodyParamById(item.getBody_param_id());

				// BodyParamIcon gives a drawable name for the parameter's master id, which is
				// resolved to a resource id at run time.
				int imageResourceId = context.getResources()
						.getIdentifier(BodyParamIcon.getByMasterId(bodyParamById.getMasterId()).getIconResName(), "drawable",
								context.getPackageName());
				icon.setImageResource(imageResourceId);
				title.setText(StringUtils.capitalize(bodyParamById.getLocalisedName()));
				// Outside edit mode both action icons are hidden, though their listeners are still
				// set.
				if (!editModeEnabled) {
					action_edit.setVisibility(View.GONE);
					action_remove.setVisibility(View.GONE);
				}

				action_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> map = new HashMap<String, Object>();
						// item_type 0 with type 1 asks the listener to edit this reading; the
						// remove handler sends type 2 instead.
						map.put("item_type", 0);
						map.put("type", 1);
						map.put("body_param_value", item);
						clickListener.positiveClick(map);
					}
				});

				action_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("item_type", 0);
						map.put("type", 2);
						map.put("body_param_value", item);
						clickListener.positiveClick(map);
					}
				});


				if (tfDate != null) {
					SimpleDateFormat format = new SimpleDateFormat(PATTERN_TIME);
					// Only the time of day is shown, as HH:mm.
					tfDate.setText(capitalize(format.format(item.getCreate_date())));
				}

					body_param_value.setText(String.valueOf(item.getValue()));

			}
		} catch (IndexOutOfBoundsException exc) {
			// The exception is logged and the method goes on to return the fallback view instead
			// of failing.
			Log.e("Workaround", exc.getMessage(), exc);
		}

		// Return the completed view to render on screen
		if (v == null) {
			v = new View(context);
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
	 * Upper-cases the first character; an empty string would throw
	 * StringIndexOutOfBoundsException.
	 */
	private String capitalize(final String line) {
		return line.substring(0, 1).toUpperCase() + line.substring(1);
	}
}
