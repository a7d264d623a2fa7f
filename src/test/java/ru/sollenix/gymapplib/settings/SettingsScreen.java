package ru.sollenix.gymapplib.settings;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the settings screen as a user does: taps on preference rows. */
final class SettingsScreen {

    final SettingsActivity activity;

    SettingsScreen() {
        this(new Intent());
    }

    SettingsScreen(Intent intent) {
        this(TestSupport.start(SettingsActivity.class, intent));
    }

    SettingsScreen(SettingsActivity activity) {
        this.activity = activity;
    }

    /** The preference screen shown now. */
    PreferenceFragment shown() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row of the preference {@code key} on the screen shown. */
    SettingsScreen tap(String key) {
        PreferenceFragment fragment = shown();
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return this;
            }
        }
        fail("no row " + key);
        return this;
    }

    /** Picks the item {@code index} of the list dialog shown last. */
    void choose(int index) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
