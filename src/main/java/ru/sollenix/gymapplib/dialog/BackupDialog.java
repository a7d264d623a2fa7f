/*
 * Builds a restore dialog from the backup folder's current contents and passes the tapped file
 * name to the listener given to newInstance. onCreate retains the fragment, so the listener field,
 * which lives only in the instance and not in the arguments, survives activity recreation. Every
 * call to onCreateDialog scans the folder again through findBackups.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.utils.BackupManager;

/**
 * Lists the database backups (.db files, newest first) of the backup folder chosen in the
 * settings; the chosen file name goes to the listener as "name".
 */
public class BackupDialog extends DialogFragment {

    /**
     * Held only in this field; without the retained instance it would be lost when the activity is
     * recreated.
     */
    private MapPositiveClickListener clickListener;

    /**
     * Use this instead of the constructor. Without it clickListener stays null, and tapping a
     * backup throws NullPointerException.
     */
    public static BackupDialog newInstance(MapPositiveClickListener clickListener) {
        BackupDialog f = new BackupDialog();
        f.clickListener = clickListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // final so the anonymous listener can index it. Files added after the dialog is built
        // appear only the next time it is created.
        final String[] names = findBackups();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.data_base_restoration)
                .setNegativeButton(R.string.cancel_1, null);
        // An empty folder shows a message and only the cancel button, so the listener is never
        // called.
        if (names.length == 0) {
            builder.setMessage(R.string.no_backups_found);
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> params = new HashMap<>();
                    // Passes only the file name, not the full path; the receiver must rebuild the
                    // path from the same folder setting.
                    params.put("name", names[which]);
                    clickListener.positiveClick(params);
                }
            });
        }
        return builder.create();
    }

    /**
     * The folder setting may hold a plain path or a file: URI. A missing or unreadable folder
     * yields an empty array rather than an error.
     */
    private String[] findBackups() {
        String path = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("backup_folder", BackupManager.getDefaultBackupPath());
        if (path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }
        // listFiles returns null when the path is not a readable directory, and the null check
        // below turns that into no backups.
        File[] files = new File(path).listFiles();
        List<File> backups = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                // The suffix match is case-sensitive, so "backup.DB" is not listed.
                if (file.isFile() && file.getName().endsWith(".db")) {
                    backups.add(file);
                }
            }
        }
        // Sorts newest first by last-modified time. Long.compare avoids the overflow that
        // subtracting the two longs and casting to int could cause.
        Collections.sort(backups, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        String[] names = new String[backups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = backups.get(i).getName();
        }
        return names;
    }
}
