/*
 * Lets the user add a measured value for one body parameter. A spinner lists every parameter from
 * the database with its icon, and a measure wheel below it is rebuilt for the chosen parameter and
 * preset to that parameter's last stored value. On OK, buildValue combines the day-and-time
 * wheel's timestamp, the measure wheel's number and the chosen parameter's id into a
 * BodyParamValue, which is sent under "value" to the positive callback. The listener and the date
 * are written to the saved bundle and read back when a restored instance lacks them. isRotated is
 * set on save and cleared on cancel; while it is set, onDestroy shows a new instance with the same
 * listener and date.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.IconNameArrayAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.item.IconNameItem;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamIcon;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.history.common.OnDismissListener;
import ru.sollenix.gymapplib.result.DayAndTimeWheels;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class ChooseEditBodyParamFragmentDialog extends DialogFragment implements DialogHolder
{

	private MapPositiveNegativeClickListener clickListener;
	private MeasureWheels measureWheels;
	/**
	 * Container that refreshMeasureWheels empties and refills whenever the parameter changes.
	 */
	private LinearLayout value_layout;
	/**
	 * The parameter currently chosen. buildValue reads its id, so it must be set before OK is
	 * pressed.
	 */
	private BodyParam bodyParam;
	private DayAndTimeWheels dayAndTimeWheels;
	private Date date;

	private OnDismissListener onDismissListener;
	private boolean isRotated = false;

	public static ChooseEditBodyParamFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener, Date date)
	{
		ChooseEditBodyParamFragmentDialog f = new ChooseEditBodyParamFragmentDialog();
		f.setClickListener(clickListener);
		f.setDate(date);
		// The wheels are built with the application context and the given date.
		f.setDayAndTimeWheels(new DayAndTimeWheels(AndroidApplication.getAppContext(),date));
		return f;
	}

	public DayAndTimeWheels getDayAndTimeWheels()
	{
		return dayAndTimeWheels;
	}

	public void setDayAndTimeWheels(DayAndTimeWheels dayAndTimeWheels)
	{
		this.dayAndTimeWheels = dayAndTimeWheels;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//сохранить в outState все, что позже нужно восстановить для диалога
		outState.putSerializable("clickListener", clickListener);
		outState.putSerializable("date", date);
		outState.putBoolean("isRotated", true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LinearLayout l_lay = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.choose_body_param_linear_layout_for_wheel_one_row, null);

		if(savedInstanceState != null){
			isRotated = savedInstanceState.getBoolean("isRotated");
		}

		// A null wheel means this object was not set up through newInstance. In that case the
		// listener and date are read back from the bundle, which must then be non-null.
		if(dayAndTimeWheels == null){
			clickListener = (MapPositiveNegativeClickListener) savedInstanceState.get("clickListener");
			date = (Date) savedInstanceState.get("date");
			dayAndTimeWheels = new DayAndTimeWheels(AndroidApplication.getAppContext(), date);
		}

		Spinner body_param_spinner = (Spinner) l_lay.findViewById(R.id.body_param_spinner);
		value_layout = (LinearLayout) l_lay.findViewById(R.id.value_layout);

		List<BodyParam> bodyParamList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllBodyParams();
		List<IconNameItem> items = toItems(bodyParamList);
		IconNameArrayAdapter adapter = new IconNameArrayAdapter(getActivity(), R.layout.icon_string_row,
				R.layout.icon_string_row, items);
		body_param_spinner.setAdapter(adapter);

		body_param_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				IconNameArrayAdapter adapter = (IconNameArrayAdapter) adapterView.getAdapter();
				IconNameItem item = (IconNameItem) adapter.getItem(i);

				// The adapter item carries the BodyParam itself as its object. The wheel is then
				// rebuilt with that parameter's own last value, or left unset if the parameter has
				// none.
				bodyParam = (BodyParam) item.getObject();
				BodyParamValue lastValue = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastBodyParamValue(bodyParam.getId());
				refreshMeasureWheels(value_layout, bodyParam, lastValue);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}

		});

		// Needs at least one parameter in the database, because get(0) throws on an empty list.
		bodyParam = bodyParamList.get(0);
		Log.d("LOG_TAG", "bodyParam = list.get(0): " + bodyParam);
		// The most recent value of any parameter decides the initial choice: its parameter
		// replaces the first list entry when it can be found by id.
		BodyParamValue lastValue = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
				.getLastBodyParamValue();
		if (lastValue != null) {

			BodyParam lastBodyParam = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
					.getBodyParamById(lastValue.getBody_param_id());
			if(lastBodyParam!=null)bodyParam = lastBodyParam;

			Log.d("LOG_TAG", "bodyParam = dbHelper.READ.getBodyParamById(value.getBody_param_id()): " + bodyParam);
		}
		refreshMeasureWheels(value_layout, bodyParam, lastValue);

		MaterialDialog.Builder bilder = new MaterialDialog.Builder(getActivity()).title(R.string.add_new_value)
				.customView(l_lay, false).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which)
					{
						Map<String, Object> params = new HashMap<String, Object>();

						BodyParamValue value = buildValue();
						params.put("value", value);

						clickListener.positiveClick(params);

						if(onDismissListener!=null)
							onDismissListener.onDismiss();

						// autoDismiss(false) stops the buttons from closing the dialog on their
						// own, so each callback cancels it. Cancelling also runs onCancel, which
						// clears isRotated.
						dialog.cancel();
					}
				}).negativeText(R.string.cancel_1).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which)
					{
						clickListener.negativeClick();
						dialog.cancel();
					}
				}).autoDismiss(false);

		return bilder.build();
	}

	private BodyParamValue refreshMeasureWheels(LinearLayout value_layout, BodyParam bodyParam, BodyParamValue value)
	{
		BodyParamValue resultValue = null;

		// Removes the previous wheel view so that only one wheel is shown.
		value_layout.removeAllViews();

		boolean isDoubleType = true;
		measureWheels = new MeasureWheels(AndroidApplication.getAppContext(), bodyParam.getMeasure(), null, isDoubleType);
		value_layout.addView(measureWheels.getView());

		if (value != null) {
			resultValue = value;
			measureWheels.setValue(resultValue.getValue());
		}
		return resultValue;
	}

	private List<IconNameItem> toItems(List<BodyParam> list)
	{
		List<IconNameItem> iconNameItems = new ArrayList<IconNameItem>();
		for (BodyParam item : list) {
			iconNameItems.add(new IconNameItem(item.getLocalisedName(),
					BodyParamIcon.getByMasterId(item.getMasterId()).getIconResName(), item));
		}
		return iconNameItems;
	}

	public static int dpToPx(int dp)
	{
		// Scales by screen density and truncates. For example, 10 dp at density 1.5 gives 15 px,
		// and 3 dp at density 1.5 gives 4 px, because 4.5 is cut down.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public MeasureWheels getMeasureWheels()
	{
		return measureWheels;
	}

	public void setMeasureWheels(MeasureWheels measureWheels)
	{
		this.measureWheels = measureWheels;
	}

	private BodyParamValue buildValue()
	{
		BodyParamValue value = null;
		try {
			// The day-and-time wheel's value is taken as epoch milliseconds.
			Date postDate = new Date(dayAndTimeWheels.getValue());
			Log.d("LOG_TAG", "postDate: " + postDate);

			value = new BodyParamValue(null, postDate, MeasureFormatter.getDoubleValue(measureWheels.getStringValue(),
					measureWheels.getMeasure()), null, bodyParam.getId(), false);
		}
		catch (ParseException e) {
			Log.e("LOG_TAG", e.getMessage(), e);
		}
		return value;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// A cancelled dialog is closed for good, so onDestroy must not recreate it.
		isRotated = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A new dialog is shown only while the fragment manager's state is not saved, because show
		// commits a transaction that cannot run after the state is saved.
		if (isRotated && !isStateSaved()) {
			//завершение подготовки к повороту экрана
			//если isRotated значит ротация (пересоздание диалога)
			//пересоздать с начальными параметрами
			ChooseEditBodyParamFragmentDialog dialog = ChooseEditBodyParamFragmentDialog.newInstance(clickListener,date);		//создать и инициализировать новый диалог...
			dialog.show(getFragmentManager(), "newDialog");						//показать новый диалог...
		}
	}

	public void setClickListener(MapPositiveNegativeClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public MapPositiveNegativeClickListener getClickListener()
	{
		return clickListener;
	}


	@Override
	public void hide()
	{
		// Closes without the state-loss check, so hide still works after the host has saved its
		// state.
		dismissAllowingStateLoss();
	}

}
