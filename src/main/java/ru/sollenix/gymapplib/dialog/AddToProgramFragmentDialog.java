/*
 * Shows a dialog listing the training days of the current program and hands the day the user taps
 * to a MapPositiveNegativeClickListener. Both the item tap and the Cancel button call that
 * listener. It must therefore be set through newInstance or setClickListener before the dialog is
 * shown.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.adapters.ProgramTrainingListAdapter;

public class AddToProgramFragmentDialog extends DialogFragment {
	private MapPositiveNegativeClickListener clickListener;

    /**
     * The listener is kept only in a field, not in the fragment's arguments Bundle, so a fragment
     * recreated by the system starts with it null.
     */
    public static AddToProgramFragmentDialog newInstance(MapPositiveNegativeClickListener clickListener) {
        AddToProgramFragmentDialog f = new AddToProgramFragmentDialog();
        f.setClickListener(clickListener);
        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Uses the saved CURRENT_PROGRAM setting and falls back to the first program id in the
        // database. The fallback is an argument, so that query runs even when the setting exists.
        Long currentProgramId = ConfigManager
                .getInstance()
                .get(SettingName.CURRENT_PROGRAM,
                        DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getFirstProgramId());
        List<ProgramDay> groups = DBHelper
                .getInstance(AndroidApplication.getAppContext()).READ
                .getProgramDayList(currentProgramId, true);
		// The adapter is final because the item-click listener below reads the chosen day from it
		// by position.
		final ProgramTrainingListAdapter adapter = new ProgramTrainingListAdapter(
				getActivity(), groups);

		LinearLayout linearLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(
						R.layout.choose_program_training_dialog, null);
		ListView listView = (ListView) linearLayout
				.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen ProgramDay object itself goes under the key day_id. The receiver
				// reads it by that key and must cast it.
				ProgramDay ex = (ProgramDay) adapter.getItem(position);
				Map<String, Object> map = new HashMap<>();
				map.put("day_id", ex);
                clickListener.positiveClick(map);
				// Tapping a list item, unlike pressing a dialog button, does not close an
				// AlertDialog, so the dialog is dismissed here.
				getDialog().dismiss();
			}
		});

        return builder
				.setTitle(R.string.choose_training_day)
				.setView(linearLayout)
				.setNegativeButton(R.string.cancel_1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// This only notifies the listener; the AlertDialog closes itself
								// after a button press.
								clickListener.negativeClick();
							}
						}).create();
    }
	public void setClickListener(MapPositiveNegativeClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public MapPositiveNegativeClickListener getClickListener() {
		return clickListener;
	}

}
