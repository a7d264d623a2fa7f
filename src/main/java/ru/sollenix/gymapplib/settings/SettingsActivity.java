/*
 * The settings screen of the diary, reached from the navigation drawer and the action_settings
 * menus. It shows SettingsFragment's main screen and opens each nested screen the fragment passes
 * to onNestedPreferenceSelected on top of it (Back returns to the previous screen). SettingsLogic
 * hands it two listeners: the folder picked in FilePickerActivity (request code 1) goes to the
 * FileChooseListener, and a storage or account permission granted after the request goes to the
 * GrantPermissionListener.
 */
package ru.sollenix.gymapplib.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nononsenseapps.filepicker.Utils;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.main.AbstractNavigableActivity;
import ru.sollenix.gymapplib.main.NavigationDrawerActivityLogic;

public class SettingsActivity extends AbstractNavigableActivity implements SettingsFragment.Callback {

    private static final int FILE_CHOOSE_CODE = 1;

    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;
    private SettingsLogic.FileChooseListener fileChooseListener;
    private SettingsLogic.GrantPermissionListener grantPermissionListener;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);

        progressBar = findViewById(R.id.settings_progress_bar);

        // The retained fragments come back by themselves after a configuration change.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SettingsFragment.newInstance(SettingsFragment.MAIN_SCREEN))
                    .commit();
        }
    }

    @Override
    public void onNestedPreferenceSelected(String nestedScreenKey) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SettingsFragment.newInstance(nestedScreenKey), nestedScreenKey)
                .addToBackStack(nestedScreenKey)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getIntent().getBooleanExtra("simple backstack", false)) {
            // Opened from the workout screen: Back returns to it.
            notOverrodeOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setFileChooseListener(SettingsLogic.FileChooseListener fileChooseListener) {
        this.fileChooseListener = fileChooseListener;
    }

    public void setGrantPermissionListener(SettingsLogic.GrantPermissionListener grantPermissionListener) {
        this.grantPermissionListener = grantPermissionListener;
    }

    public void startProgressBar(boolean start) {
        progressBar.setVisibility(start ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FilePickerActivity returns the folder as a content URI of its FileProvider.
        if (requestCode == FILE_CHOOSE_CODE && resultCode == RESULT_OK && data != null && data.getData() != null
                && fileChooseListener != null) {
            fileChooseListener.choose(Utils.getFileForUri(data.getData()).getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantPermissionListener != null) {
            grantPermissionListener.granted();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigationDrawerActivityLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
    }
}
