/*
 * Lets the user pick one Google account email from a set of radio buttons and passes the choice to
 * a MapPositiveClickListener as an "email" entry in a map. Account names come from AccountManager
 * through foundEmailAccount and getAccount. The button that matches the saved "cloudEmail"
 * preference starts checked. onSaveInstanceState marks the bundle as rotated, onCreateDialog reads
 * that flag back, and onDestroy then shows a fresh instance bound to the same listener.
 */
package ru.sollenix.gymapplib.dialog;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;

public class ChooseAccountDialog extends DialogFragment
{

	private MapPositiveClickListener clickListener;
	/**
	 * Read from the saved bundle in onCreateDialog; onDestroy shows a replacement dialog only
	 * while it is true.
	 */
	private boolean isRotated = false;

	public static ChooseAccountDialog newInstance(MapPositiveClickListener clickListener)
	{
		ChooseAccountDialog f = new ChooseAccountDialog();
		f.setClickListener(clickListener);

		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment object, and with it the listener field, across configuration
		// changes.
		setRetainInstance(true);
		// Recreated after the process was killed: the listener is gone, so the dialog is not shown again.
		if (clickListener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.choose_account_dialog, null);
		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.radio_group);
		Button okButton = (Button) view.findViewById(R.id.ok_button);
		// An empty default means no email was saved, and the check after the loop then falls back
		// to checking the first button.
		String backupCloudEmail = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("cloudEmail", "");
		try {
			// foundEmailAccount returns null when there are no accounts, so this loop throws and
			// the catch below shows the toast in place of a list.
			for (String emAcc : foundEmailAccount(getActivity())) {
				if (emAcc != null && !emAcc.equals("")) {
					final RadioButton rb = new RadioButton(getActivity());
					rb.setText(emAcc);
					if (backupCloudEmail.equals(emAcc)) rb.setChecked(true);
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							for (int i = 0; i < rg.getChildCount(); i++)
								((RadioButton) rg.getChildAt(i)).setChecked(false);
							rb.setChecked(b);
						}
					});
					rg.addView(rb);
				}
			}

		}
		catch (Exception ex) {
			Toast.makeText(getActivity(), "Accounts not found", Toast.LENGTH_LONG).show();
		}

		if (backupCloudEmail.equals("") && rg.getChildAt(0) != null)
			((RadioButton) rg.getChildAt(0)).setChecked(true);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = "";
				// If several buttons are checked, the last one wins; if none is checked, name
				// stays empty.
				for (int i = 0; i < rg.getChildCount(); i++) {
					if (((RadioButton) rg.getChildAt(i)).isChecked()) {
						name = ((RadioButton) rg.getChildAt(i)).getText().toString();
					}
				}
				Map<String, Object> params = new HashMap<>();

				// With no selection the listener is not called, but the dialog is still dismissed.
				if (!name.isEmpty()) {
					params.put("email", name);
					clickListener.positiveClick(params);
				}
				dismiss();
			}
		});;
		Dialog dialog = builder.setView(view)
				.setTitle(R.string.choose_google_acc_email)
				.create();

		if(savedInstanceState != null){
			isRotated = savedInstanceState.getBoolean("isRotated", false);
		}
		return dialog;
	}

	public void setClickListener(MapPositiveClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public MapPositiveClickListener getClickListener()
	{
		return clickListener;
	}

	@Nullable
	public List<String> foundEmailAccount(Activity activity) {

		AccountManager manager = AccountManager.get(activity);

		Account[] accounts = getAccount(manager,activity);

		ArrayList arrAccString = new ArrayList();

		if (accounts == null || accounts.length == 0) {
			arrAccString = null;
		} else {

			for (Account acc : accounts) {

				arrAccString.add(acc.name);

			}
		}

		return arrAccString;
	}

	/**
	 * A missing GET_ACCOUNTS permission only triggers a toast; the query for "com.google" accounts
	 * runs either way.
	 */
	private Account[] getAccount(AccountManager manager,Activity activity) {

		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(activity,"Need get permission for account", Toast.LENGTH_SHORT).show();
		}
		Account[] acc = manager.getAccountsByType("com.google");
		return acc;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skipped once the fragment is detached. getActivity() must still be non-null here for the
		// new dialog to reach a fragment manager.
		if (!isDetached() && isRotated) {
			//завершение подготовки к повороту

			ChooseAccountDialog aboutProDialog = ChooseAccountDialog.newInstance(clickListener);
			FragmentManager fm = getActivity().getFragmentManager();
			if (fm != null) {
				aboutProDialog.show(fm, "newDialog");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always true, so any restore from a saved bundle counts as a rotation.
		outState.putBoolean("isRotated", true);
	}

}
