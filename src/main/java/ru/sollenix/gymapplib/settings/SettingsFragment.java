/*
 * Builds one preference screen, chosen by a key stored in the fragment's arguments: the main
 * screen or one of three nested screens. newInstance stores the key; onCreate reads it back, loads
 * the matching XML, makes this fragment the click listener on each entry that opens a further
 * screen, and hands the screen to SettingsLogic for its own setup. Clicks on those entries are
 * passed to the hosting activity, which must implement Callback and decides how to show the nested
 * screen.
 */
package ru.sollenix.gymapplib.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ru.sollenix.gymapplib.R;

/**
 * Fragment to display settings of default and nested screen.
 * Single click listener for every nested preference screen.
 */

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    public static final String MAIN_SCREEN = "main_screen";
    public static final String NESTED_SCREEN_APP_SETTINGS = "nested_screen_app_settings";
    public static final String NESTED_SCREEN_TIMER_SET = "nested_screen_timer_set";
    public static final String NESTED_SCREEN_BACKUP = "nested_screen_backup";

    /**
     * Built with this fragment at construction; checkPreferenceResource calls the screen-specific
     * setup method on it after the XML is loaded.
     */
    private final SettingsLogic settingsLogic = new SettingsLogic(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance, because checkPreferenceResource reads the screen
        // key from them.
        checkPreferenceResource();
        // A retained fragment is kept across configuration changes, so the screen is not rebuilt
        // each time.
        setRetainInstance(true);
    }

    public static SettingsFragment newInstance(String PREF_SCREEN_KEY) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(TAG_KEY, PREF_SCREEN_KEY);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG_KEY = "NESTED_KEY";

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the three nested keys are forwarded. The timer screen is reached from the app
        // settings screen, and the backup screen from the main screen.
        switch (preference.getKey()) {
            case SettingsFragment.NESTED_SCREEN_APP_SETTINGS:
            case SettingsFragment.NESTED_SCREEN_TIMER_SET:
            case SettingsFragment.NESTED_SCREEN_BACKUP:
                ((Callback) getActivity()).onNestedPreferenceSelected(preference.getKey());
                break;
        }
        // Returning false leaves the click unhandled, so the preference's default click behaviour
        // still runs.
        return false;
    }

    private void checkPreferenceResource() {
        String key = getArguments().getString(TAG_KEY);
        // A key matching no case loads no XML, so the screen stays empty.
        switch (key) {
            case SettingsFragment.MAIN_SCREEN:
                addPreferencesFromResource(R.xml.preferences);
                findPreference(NESTED_SCREEN_APP_SETTINGS).setOnPreferenceClickListener(this);
                findPreference(NESTED_SCREEN_BACKUP).setOnPreferenceClickListener(this);
                settingsLogic.mainScreenSetup();
                break;
            case SettingsFragment.NESTED_SCREEN_APP_SETTINGS:
                addPreferencesFromResource(R.xml.nested_screen_app_settings);
                findPreference(SettingsFragment.NESTED_SCREEN_TIMER_SET).setOnPreferenceClickListener(this);
                settingsLogic.appSettingsScreenSetup();
                break;
            case SettingsFragment.NESTED_SCREEN_TIMER_SET:
                addPreferencesFromResource(R.xml.nested_screen_timer_set);
                settingsLogic.timerSetScreenSetup();
                break;
            case SettingsFragment.NESTED_SCREEN_BACKUP:
                addPreferencesFromResource(R.xml.nested_screen_backup);
                settingsLogic.backupScreenSetup();
                break;
        }
    }

    public interface Callback {
        void onNestedPreferenceSelected(String nestedScreenKey);
    }
}
