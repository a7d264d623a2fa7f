/*
 * A DialogFragment shows the login and temporary password stored in the app's config, read through
 * DBHelper each time the dialog is created, below the website invitation. OK forwards an empty map
 * to the listener given to newInstance.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;

/**
 * Invites the user to the website with the portal account of the app: shows the login and the
 * temporary password the portal gave.
 */
public class GymAppOrgDialog extends DialogFragment {

    /**
     * Set only by newInstance and not kept in the fragment's arguments, so it is null after the
     * fragment is recreated; the OK handler checks for that.
     */
    private MapPositiveClickListener clickListener;

    public static GymAppOrgDialog newInstance(MapPositiveClickListener clickListener) {
        GymAppOrgDialog f = new GymAppOrgDialog();
        f.clickListener = clickListener;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfigManager cfg = DBHelper.getInstance(getActivity()).CFG;
        // Message layout: the invitation, a blank line, the login line, then the password line.
        String message = getString(R.string.all_program_features_at_the_website)
                + "\n\n" + getString(R.string.login) + ": " + cfg.get(SettingName.LOGIN)
                + "\n" + getString(R.string.temporary_password) + ": " + cfg.get(SettingName.TEMP_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.check_out_gymapp_dotorg)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clickListener != null) {
                            // The map is always empty and only fills the MapPositiveClickListener
                            // signature.
                            clickListener.positiveClick(new HashMap<String, Object>());
                        }
                    }
                })
                .create();
    }
}
