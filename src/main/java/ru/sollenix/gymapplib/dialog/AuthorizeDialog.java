/*
 * Builds a login dialog in which the username and password are validated and then passed to
 * SyncUtils.login; the result in the callback map decides what happens next. On success it tries
 * to restore the user's last database backup from SD, tells the click listener whether that
 * worked, and closes. On a failure result it shows an error in the dialog and stays open. The
 * fragment is retained across activity recreation. An isRotated flag read from saved state makes
 * onDestroy show a fresh copy of the dialog.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenex.android.common.libs.validator.Form;
import com.evtenex.android.common.libs.validator.Validate;
import com.evtenex.android.common.libs.validator.validator.NotEmptyValidator;
import com.evtenex.android.common.libs.validator.validator.RangeValidator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.BackupException;
import ru.sollenix.gymapplib.utils.BackupManager;

public class AuthorizeDialog extends DialogFragment {
	/**
	 * Guards the OK handler against re-entry while it runs. It is cleared at the end of the
	 * handler whether or not validation passed.
	 */
	private Boolean isPressed = false;
    private EditText edit_text_username;
    private EditText edit_text_password;
    private TextView message;
    private MapPositiveNegativeClickListener clickListener;
    private Form mForm;
    /**
     * Login read from settings in newInstance. When it is present, the username field is filled
     * with it and locked.
     */
    private String initLogin;
    /**
     * Read from saved state in onCreateDialog. onSaveInstanceState always writes true, so any
     * dialog rebuilt from saved state has the flag set.
     */
    private boolean isRotated = false;
    /**
     * Reads the stored LOGIN through the DBHelper CFG manager. A null value leaves the username
     * field empty and editable.
     */
    public static AuthorizeDialog newInstance(MapPositiveNegativeClickListener clickListener) {
        AuthorizeDialog f = new AuthorizeDialog();
        f.setClickListener(clickListener);
        ConfigManager cfg = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG;
        String initLogin = cfg.get(SettingName.LOGIN);
        f.setInitLogin(initLogin);
        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.auth_dialog, null);
        edit_text_username = (EditText)view.findViewById(R.id.edit_text_username);
        edit_text_password = (EditText)view.findViewById(R.id.edit_text_password);

        // Turning off focus stops the user from editing a login that is already known.
        if (initLogin != null) {
            edit_text_username.setText(initLogin);
            edit_text_username.setFocusableInTouchMode(false);
            edit_text_username.setFocusable(false);
        }

        message = (TextView)view.findViewById(R.id.message);

        mForm = new Form();
        Validate username = new Validate(edit_text_username);
        Validate password = new Validate(edit_text_password);
        username.addValidator(new NotEmptyValidator(getActivity(), R.string.username_cannot_be_empty));
        // The password must be 6 to 20 characters and the username only non-empty. mForm.validate
        // checks both at once in onStart.
        password.addValidator(new RangeValidator(getActivity(), 6, 20, R.string.password_should_be_at_least_6_characters));
        mForm.addValidates(username);
        mForm.addValidates(password);

        // onDestroy uses this restored flag to decide whether to show a new copy of the dialog.
        if (savedInstanceState != null) isRotated = savedInstanceState.getBoolean("isRotated", false);

        return builder
                .setTitle(R.string.sign_in)
                .setView(view)
                // Add action buttons; the positive click is handled in onStart
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // Left empty because the real handler is attached in onStart. That way a
                    // failed login does not close the dialog the way a builder button listener
                    // would.
                    public void onClick(DialogInterface dialog, int id) {}
                })
                .setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clickListener.negativeClick();
                    }
                })
                .create();
    }
    @Override
    public void onStart()
    {
        super.onStart();

        // The dialog's buttons exist only once it has been shown, which is why the OK handler is
        // replaced here rather than in onCreateDialog.
        AlertDialog d = (AlertDialog)getDialog();

        if(d != null)
        {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!isPressed) {
                        isPressed = true;
                        // Hides the previous error before a new attempt.
                        message.setVisibility(View.GONE);
                        if (mForm.validate()) {
                            // Sends the raw field texts. The callback map carries the key result
                            // and, on failure, the keys code and exception.
                            SyncUtils.login(getActivity(), edit_text_username.getText().toString(), edit_text_password.getText().toString(),
                                    new MapPositiveClickListener() {
                                        @Override
                                        public void positiveClick(Map<String, Object> map) {
                                            SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                                            switch (result) {
                                                case LOGIN_SUCCESS:
                                                    Toast.makeText(getActivity(), R.string.the_operation_completed_successfully, Toast.LENGTH_SHORT).show();
                                                    String username = edit_text_username.getText().toString();
                                                    Map<String, Object> map_ret = new HashMap<>();
                                                    try {
                                                        // A BackupException here is not treated as a login
                                                        // error. It only sets lastUserDbExists to false for
                                                        // the listener.
                                                        BackupManager.restoreLastUserDBFromSD(getActivity(), username);
                                                        map_ret.put("lastUserDbExists", true);
                                                    } catch (BackupException e) {
                                                        map_ret.put("lastUserDbExists", false);
                                                    }
                                                    clickListener.positiveClick(map_ret);
                                                    // Only a successful login closes the dialog.
                                                    dismiss();
                                                    break;
                                                case LOGIN_FAIL:
                                                    String code = (String) map.get("code");
                                                    Exception ex = (Exception) map.get("exception");
                                                    // Portal errors with a listed code show a fixed
                                                    // message and return at once. Any other portal code
                                                    // leaves the message area visible with whatever text
                                                    // it already had.
                                                    if (ex instanceof PortalExchangeException) {
                                                        PortalExchangeException pe = (PortalExchangeException) ex;
                                                        message.setVisibility(View.VISIBLE);
                                                        switch (pe.getCode()) {
                                                            case USER_NOT_FOUND:
                                                                message.setText(R.string.login_or_password_incorrect);
                                                                return;
                                                            case USER_BLOCKED:
                                                                message.setText(R.string.your_account_is_blocked);
                                                                return;
                                                            case API_VERSION_ERROR:
                                                                message.setText(R.string.you_have_an_old_version_of_the_application);
                                                                return;
                                                        }
                                                    } else {
                                                        // Any other exception shows the error label, the
                                                        // localized message and the code on a second line.
                                                        // For a label ERROR, message timeout and code 500,
                                                        // the text is "Error: timeout" and then "code: 500".
                                                        // The label is lowercased and then capitalized, so
                                                        // only its first letter stays upper case.
                                                        message.setVisibility(View.VISIBLE);
                                                        String error = getActivity().getResources().getString(R.string.error);
                                                        message.setText(
                                                                StringUtils.capitalize(error.toLowerCase()) + ": " + ex.getLocalizedMessage() + "\n" + "code: " + code
                                                        );
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                            );

                        }
                        // Cleared as soon as SyncUtils.login returns, so the guard covers only the
                        // synchronous part of this handler.
                        isPressed = false;
                    }
                }
            });
        }
    }

    public String getInitLogin() {
        return initLogin;
    }
    public void setInitLogin(String initLogin) {
        this.initLogin = initLogin;
    }
    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public MapPositiveNegativeClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Re-show the dialog after a configuration change
        if (!isDetached()) if (isRotated) {
            AuthorizeDialog ad = AuthorizeDialog.newInstance(this.clickListener);
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) ad.show(fm, "newDialog");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written as true regardless of state. It only records that instance state was saved.
        outState.putBoolean("isRotated", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this same fragment instance, with its listener and fields, when the activity is
        // recreated.
        setRetainInstance(true);
    }
}
