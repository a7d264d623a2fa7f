/*
 * Shows the exercise catalog as an expandable list beneath a time wheel. Tapping an exercise sends
 * it, together with the wheel's hour and minute, to the click listener and closes the dialog.
 * Cancel calls negativeClick and then cancels the dialog itself, because automatic dismissal is
 * turned off. Both listeners are optional and checked for null. onDismiss forwards each dismissal
 * to the dismiss listener that the second newInstance overload accepts.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ExpListCatalogAdapter;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.adapters.ExpListAdapter;
import ru.sollenix.gymapplib.result.MeasureWheels;

public class ChooseExerciseFragmentDialog extends DialogFragment
{

	private MapPositiveNegativeClickListener clickListener;
	private DialogInterface.OnDismissListener dismissListener;

	public static ChooseExerciseFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener)
	{
		ChooseExerciseFragmentDialog f = new ChooseExerciseFragmentDialog();
		f.setClickListener(clickListener);

		return f;
	}

	public static ChooseExerciseFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener, DialogInterface.OnDismissListener onCancelListener)
	{
		ChooseExerciseFragmentDialog f = new ChooseExerciseFragmentDialog();
		f.setClickListener(clickListener);
		f.setDismissListener(onCancelListener);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		MaterialDialog.Builder bilder = new MaterialDialog.Builder(getActivity());

		// Uses the current program id from settings, or the first program's id from the database
		// when no setting exists.
		Long program_id = ConfigManager.getInstance().get(SettingName.CURRENT_PROGRAM,
				DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getFirstProgramId());
		final List<ProgramDay> groups = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
				.getProgramDayList(program_id,true);
		ExpListAdapter adaptexp = new ExpListAdapter(getActivity(), groups);

		LinearLayout l_lay = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.choose_ex_dialog_main, null);

		// A Temporal measure labelled with the start-time string, so the wheel's value is read
		// below as a point in time in milliseconds.
		final MeasureWheels measureWheels = new MeasureWheels(getActivity(), new Measure(null, getResources().getString(R.string.start_time), 3, 2d, MeasureType.Temporal), null, false);
		View measureWheelsView = measureWheels.getView();
		l_lay.addView(measureWheelsView);

		final List<Catalog> exerciseList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(-1L);
		ExpListCatalogAdapter ex_adapter = new ExpListCatalogAdapter(getActivity(), exerciseList, null);
		ExpandableListView ex_list = (ExpandableListView) l_lay.findViewById(R.id.all_ex_list);
		// setIndicatorBoundsRelative exists only from API 18, so older versions use absolute
		// bounds.
		int api = Build.VERSION.SDK_INT;
		if (api < 18)
			ex_list.setIndicatorBounds(5, 40);
		else
			ex_list.setIndicatorBoundsRelative(5, 40);
		ex_list.setGroupIndicator(null);
		ex_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
			{
				Exercise ex = ((Exercise) expandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition));

				Long value = measureWheels.getValue();

				// The calendar splits the wheel value in the default time zone. For example, a
				// value at 07:30 local time gives time.hour 7 and time.minute 30.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(value));

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("exercise", ex);
				params.put("time.hour", calendar.get(Calendar.HOUR_OF_DAY));
				params.put("time.minute", calendar.get(Calendar.MINUTE));

				// The listener is optional here, so a tap with no listener only closes the dialog.
				if (clickListener != null) clickListener.positiveClick(params);

				getDialog().dismiss();
				// Returning false leaves the click not consumed by this handler.
				return false;
			}
		});
		ex_list.setAdapter(ex_adapter);

		return bilder.title(R.string.choose_exercise).customView(l_lay, false).negativeText(R.string.cancel_1).onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which)
				{
					if (clickListener != null) clickListener.negativeClick();
					dialog.cancel();
				}
			}).autoDismiss(false)
			.build();
	}

	public void setClickListener(MapPositiveNegativeClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public MapPositiveNegativeClickListener getClickListener()
	{
		return clickListener;
	}

	public void setDismissListener(DialogInterface.OnDismissListener cancelListener) {
		this.dismissListener = cancelListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, whether it follows an exercise tap or the cancel button, but
		// only if a dismiss listener was given.
		if(dismissListener != null) dismissListener.onDismiss(dialog);
	}
}
