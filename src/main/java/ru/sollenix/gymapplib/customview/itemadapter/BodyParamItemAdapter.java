/*
 * Builds list rows for body parameters: each row shows an icon found from the parameter's master
 * id, the capitalized name with its measure unit, optionally the last four entries of its value
 * list, and a tools button. getView inflates a row and hands all binding to the static
 * fillBodyParam, which any caller can also use on a row it inflated itself. A click on the tools
 * button is passed up to the listener as a map.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamIcon;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class BodyParamItemAdapter extends ArrayAdapter<BodyParam> {

    private Context context;
    private List<BodyParam> items;
    private LayoutInflater vi;
    private MapPositiveClickListener toolClickListener;
    /**
     * When false, fillBodyParam hides the values block and tightens the title row margins instead
     * of filling in values.
     */
    private boolean isShowValues;

    public BodyParamItemAdapter(Context context, List<BodyParam> items, boolean isShowValues, MapPositiveClickListener toolClickListener) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.isShowValues = isShowValues;
        this.toolClickListener = toolClickListener;
        this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<BodyParam> getItems() {
        return items;
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, so each row is bound from
     * scratch and no value text carries over from another position. Inflating with a null parent
     * drops the layout root's params, which is why MATCH_PARENT width and WRAP_CONTENT height are
     * set explicitly afterwards.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BodyParam item = (BodyParam) getItem(position);

        View body_param_view = vi.inflate(R.layout.body_param_row, null);
        body_param_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Log.d("LOG_TAG","item: "+item);
        fillBodyParam(context, body_param_view, item, isShowValues, this.toolClickListener);

        return body_param_view;
    }

    /**
     * Binds one row. body_param_view must come from body_param_row so that every id looked up here
     * exists. The icon is resolved at runtime by drawable resource name through getIdentifier, not
     * by a compiled R id.
     */
    public static void fillBodyParam(Context context, View body_param_view, final BodyParam item, boolean isShowValues, final MapPositiveClickListener toolClickListener) {
        ImageView icon_container = (ImageView) body_param_view.findViewById(R.id.icon);
        int iconId = context.getResources().getIdentifier(BodyParamIcon.getByMasterId(item.getMasterId()).getIconResName(), "drawable", context.getPackageName());
        icon_container.setImageResource(iconId);

        TextView body_param_name = (TextView) body_param_view.findViewById(R.id.label);
        body_param_name.setText(StringUtils.capitalize(item.getLocalisedName())+" ("+item.getMeasure().getLocalisedName()+")");

        if (isShowValues) {
            List<BodyParamValue> values = item.getValues();
            // Values are read from the end of the list, so the last element goes to last_value.
            // With three values, last_value gets index 2, first_from_last gets index 1 and
            // second_from_last gets index 0. third_from_last is left untouched and keeps whatever
            // text the layout defines.
            if (values != null && !values.isEmpty()) {
                BodyParamValue lastValue = values.get(values.size()-1);
                BodyParamValue firstValue = (values.size()>=2)?values.get(values.size()-2):null;
                BodyParamValue secondValue = (values.size()>=3)?values.get(values.size()-3):null;
                BodyParamValue thirdValue = (values.size()>=4)?values.get(values.size()-4):null;

                if (lastValue!=null) {
                    Log.d("LOG_TAG","lastValue.getValue().toString(): "+String.valueOf(lastValue.getValue()));
                    Log.d("LOG_TAG","lastValue.getValue(): "+lastValue.getValue());
                    TextView last_value = (TextView) body_param_view.findViewById(R.id.last_value);
                    // A value whose payload is null shows as an empty string rather than as the
                    // text null.
                    last_value.setText(lastValue.getValue()!=null?lastValue.getValue().toString():"");
                }
                if (firstValue!=null) {
                    TextView first_from_last = (TextView) body_param_view.findViewById(R.id.first_from_last);
                    first_from_last.setText(firstValue.getValue()!=null?firstValue.getValue().toString():"");
                }
                if (secondValue!=null) {
                    TextView second_from_last = (TextView) body_param_view.findViewById(R.id.second_from_last);
                    second_from_last.setText(secondValue.getValue()!=null?secondValue.getValue().toString():"");
                }
                if (thirdValue!=null) {
                    TextView third_from_last = (TextView) body_param_view.findViewById(R.id.third_from_last);
                    third_from_last.setText(thirdValue.getValue()!=null?thirdValue.getValue().toString():"");
                }
            }
        } else {

            // Without values the block is set to GONE, not INVISIBLE, so it takes no space in the
            // row.
            body_param_view.findViewById(R.id.body_values_layout).setVisibility(View.GONE);
            // change title row layout margins
            LinearLayout row_layout = (LinearLayout) body_param_view.findViewById(R.id.body_title_row_layout);
            // Copies the current params so width and height are kept and only the top and bottom
            // margins change, to 5dp each.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(row_layout.getLayoutParams());
            int margins = (int) dipToPixels(context, 5);
            layoutParams.setMargins(0, margins, 0, margins);
            row_layout.setLayoutParams(layoutParams);
        }

        // The id is captured in a final local so the click handler can use it after fillBodyParam
        // returns.
        final long body_param_id = item.getId();
        View tools = body_param_view.findViewById(R.id.ex_tools);
        tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LOG_TAG","body_param tool click");
                // The listener gets the parameter id under body_param_id and the clicked tools
                // view under view.
                Map<String, Object> map = new HashMap<>();
                map.put("body_param_id", body_param_id);
                map.put("view", v);
                toolClickListener.positiveClick(map);
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels using the display density. With a density of
     * 2.0, 5dp gives 10.0, which the caller's int cast turns into 10.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


}
