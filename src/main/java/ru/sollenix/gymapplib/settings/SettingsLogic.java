/*
 * Builds the behaviour behind a preference-based settings screen from one PreferenceFragment:
 * about and shop links, language, workout timer, local and cloud database backup, and account sync
 * with the portal. Each public *ScreenSetup method looks up preferences by key and attaches click
 * or change listeners. Most listeners then hand work to dialogs, SyncUtils, CloudApiUtils or
 * BackupManager, and finish in a callback that updates summaries or restarts the app. The fields
 * db_file_name and cloudEmail carry a choice made in one dialog over to the callback that uses it.
 * Actions that need a runtime permission register a GrantPermissionListener on SettingsActivity
 * before checking the permission, so the action has a hook if the check starts a request.
 */
package ru.sollenix.gymapplib.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.SplashActivity;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.AuthorizeDialog;
import ru.sollenix.gymapplib.dialog.BackupDialog;
import ru.sollenix.gymapplib.dialog.ChooseAccountDialog;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.market.AppLiteMarketPage;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.BackupManager;
import ru.sollenix.gymapplib.utils.CloudApiUtils;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.timer.settings.SettingType;
import ru.sollenix.gymapplib.utils.timer.settings.SettingsNotificator;

/**
 * Wires preference listeners for several settings screens and reports timer changes through the
 * inherited notifyUpdate. Each setup method assumes the matching preference XML is loaded in the
 * fragment, because most lookups are used without a null check.
 */
public class SettingsLogic  extends SettingsNotificator {

    /**
     * Timestamp pattern for backup file names: day, month, two-digit year, hour, minute and second
     * run together into 12 digits with no separators.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("ddMMyyHHmmss");

    /**
     * Every preference lookup, string resource and activity call goes through this fragment. The
     * calls assume it is attached, since Fragment.getActivity() returns null otherwise.
     */
    private final PreferenceFragment fragment;
    /**
     * Backup file picked in the chooser dialog; it is written by createChooseBackupDialog just
     * before the restore confirmation is shown and read when that confirmation is accepted.
     */
    private String db_file_name;
    /**
     * Cloud account e-mail; the empty string means none is chosen yet. Loaded from default shared
     * preferences in backupScreenSetup and overwritten by createChooseAccountDialog before its
     * follow-up callback runs.
     */
    private String cloudEmail;

    /**
     * Only stores the fragment; nothing is looked up until one of the setup methods is called.
     */
    public SettingsLogic(PreferenceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ends the whole process instead of recreating an activity, so the next launch starts fresh
     * and reads the newly stored language and database state. Nothing after this call in the same
     * method runs.
     */
    public void restartAppLang() {
        System.exit(0);
    }
    /**
     * Relaunches through the splash screen and closes the current settings activity, so no screen
     * built on the old database stays on the back stack.
     */
    public void restartApp() {
        Intent myIntent = new Intent(fragment.getActivity().getApplicationContext(), SplashActivity.class);
        // CLEAR_TOP removes activities above an existing SplashActivity instance, and the NEXT
        // extra carries "SETTINGS" to the splash screen.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("NEXT","SETTINGS");
        fragment.getActivity().startActivity(myIntent);
        fragment.getActivity().finish();
    }

    /**
     * Returns true only when write access is already held. On API 23 and later a missing grant
     * starts an asynchronous request with code 1 and returns false, so callers run their action
     * now only on true and rely on the registered GrantPermissionListener otherwise. Below API 23
     * the install-time grant makes it always true.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("LOG_TAG","Permission is granted");
                success = true;
            } else {

                Log.d("LOG_TAG","Permission is revoked");
                // The request result comes back to the activity's permission callback later, not
                // to this method.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.d("LOG_TAG","Permission is granted");
            success = true;
        }
        return success;
    }

    /**
     * Same pattern as the storage check, applied to GET_ACCOUNTS; it guards the account chooser in
     * createChooseAccountDialog and also uses request code 1.
     */
    public static boolean isAccountPermissionGranted(Activity activity) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("LOG_TAG","Permission is granted");
                success = true;
            } else {

                Log.d("LOG_TAG","Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.d("LOG_TAG","Permission is granted");
            success = true;
        }
        return success;
    }

    /**
     * Same check-or-request pattern for READ_EXTERNAL_STORAGE. No caller appears in this class.
     */
    public static boolean isReadStoragePermissionGranted(Activity activity) {
        Log.d("SettingsLogic", " -> isReadStoragePermissionGranted: ");
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("SettingsLogic","Permission is granted");
                success = true;
            } else {

                Log.d("SettingsLogic","Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.d("SettingsLogic","Permission is granted");
            success = true;
        }
        return success;
    }

    /**
     * Shows a two-wheel minutes and seconds picker and saves the choice as a timestamp. Only the
     * minute and second fields of that timestamp carry meaning. Both wheel listeners keep the
     * dialog title in step with the current selection.
     */
    private void showTimePickerDialog() {
        final Dialog dialog = new Dialog(fragment.getActivity());

        SharedPreferences pref = fragment.getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A stored value of 0 means no timer was set, so the picker starts at 5 min 0 sec. Any
        // other value is decoded only through its minute and second fields, so the rest of the
        // timestamp is ignored.
        Long timeMillis = pref.getLong("set_timer_time", 0);

        int min = 5;
        int sec = 0;
        if (timeMillis != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMillis);
            min = cal.get(Calendar.MINUTE);
            sec = cal.get(Calendar.SECOND);
        }

        // The title starts with the stored value, for example "5 min 0 sec" in the local language,
        // and each wheel change rewrites it.
        dialog.setTitle(min + " " + fragment.getActivity().getResources().getString(R.string.min_dot) + " " + sec + " " + fragment.getActivity().getResources().getString(R.string.sec));
        dialog.setContentView(R.layout.number_picker_dialog);

        final Button btnOk = (Button) dialog.findViewById(R.id.set_timer_btn_yes);
        final Button btnNo = (Button) dialog.findViewById(R.id.set_timer_btn_no);
        final WheelView wheelMin = (WheelView) dialog.findViewById(R.id.set_timer_wheel_min);
        final WheelView wheelSec = (WheelView) dialog.findViewById(R.id.set_timer_wheel_sec);


        // Values run from 0 to 59, each shown as two digits, so a wheel index equals the number it
        // shows. That equality lets getCurrentItem() serve directly as minutes or seconds.
        NumericWheelAdapter adapter = new NumericWheelAdapter(fragment.getActivity(), 0, 59, "%02d");
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.text);
        wheelMin.setViewAdapter(adapter);
        // Cyclic wheels wrap from 59 to 00 and back, so there is no end stop.
        wheelMin.setCyclic(true);
        wheelMin.setCurrentItem(min);
        wheelMin.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the other wheel's live position, so the title always shows the pair
                // currently selected, not the saved value.
                dialog.setTitle(newValue + " " + fragment.getActivity().getResources().getString(R.string.min_dot) + " " + wheelSec.getCurrentItem() + " " + fragment.getActivity().getResources().getString(R.string.sec));
            }
        });

        NumericWheelAdapter secAdapter = new NumericWheelAdapter(fragment.getActivity(), 0, 59, "%02d");
        secAdapter.setItemResource(R.layout.wheel_text_item);
        secAdapter.setItemTextResource(R.id.text);
        wheelSec.setViewAdapter(adapter);
        wheelSec.setCyclic(true);
        wheelSec.setCurrentItem(sec);
        wheelSec.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                dialog.setTitle(wheelMin.getCurrentItem() + " " + fragment.getActivity().getResources().getString(R.string.min_dot) + " " + newValue + " " + fragment.getActivity().getResources().getString(R.string.sec));
            }
        });

        // set on click listener for both buttons
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp keeps today's date and the current hour and millisecond, and only
                // MINUTE and SECOND are replaced. Picking 2 and 30 stores a time whose minute is 2
                // and second is 30, which both readers decode back to 2 min 30 sec.
                int min1 = wheelMin.getCurrentItem();
                int sec1 = wheelSec.getCurrentItem();

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MINUTE, min1);
                calendar.set(Calendar.SECOND, sec1);

                SharedPreferences pref = fragment.getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // commit() writes synchronously, so the value is stored before the summary update
                // and notifyUpdate below run.
                editor.putLong("set_timer_time", calendar.getTimeInMillis());
                editor.commit();
                fragment.findPreference("set_timer_time").setSummary(min1 + " " + fragment.getActivity().getResources().getString(R.string.min_dot) + " " + sec1 + " " + fragment.getActivity().getResources().getString(R.string.sec));
                // Tells registered SettingsNotificator listeners about the new timer value, tagged
                // as TIMER_TIME, with the same millisecond value that was just saved.
                notifyUpdate(calendar.getTimeInMillis(), SettingType.TIMER_TIME);
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; nothing is written.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // now that the dialog is set up, it's time to show it
        dialog.show();

    }

    /**
     * Sets up the main settings screen: shop entry, store rating, error report, social page,
     * version summary with about dialog, and privacy policy. Each link becomes a click listener
     * that starts an intent or opens a dialog.
     */
    public void mainScreenSetup() {
        // SHOP
        String currentLang = LocaleUtils.getCurrentLang(fragment.getActivity());
        Preference shop = fragment.findPreference("sport_pit_shop");
        // For any language other than "ru" the whole shop category is removed from the screen, so
        // no shop listener is attached. The shop preference is only dereferenced in the "ru"
        // branch.
        if(!currentLang.equals("ru")) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) fragment.findPreference(fragment.getString(R.string.preference_screen));
            PreferenceCategory category = (PreferenceCategory)fragment.findPreference(fragment.getString(R.string.preference_shop));
            preferenceScreen.removePreference(category);
        } else {
            shop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Records the shop visit through the application's statistics call before
                    // leaving, then opens the URL in a browser and closes settings.
                    AndroidApplication.getInstance().sendStatistic("shop_enter", "settings_shop_click");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/"));
                    fragment.startActivity(browserIntent);
                    fragment.getActivity().finish();
                    return true;
                }
            });
        }

        // RATE_APP
        Preference review =  fragment.findPreference("rate_app");
        assert review != null;
        // Picks one of four store pages from two flags: guide or app edition, then pro or lite.
        // For example, the guide edition without pro opens GuideLiteMarketPage.
        review.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(AndroidApplication.getInstance().isGymGuide()) {
                    if(AndroidApplication.getInstance().isProVersion()) {
                        new GuideProMarketPage().open(fragment.getActivity());
                    } else {
                        new GuideLiteMarketPage().open(fragment.getActivity());
                    }
                } else {
                    if(AndroidApplication.getInstance().isProVersion()) {
                        new AppProMarketPage().open(fragment.getActivity());
                    } else {
                        new AppLiteMarketPage().open(fragment.getActivity());
                    }
                }
                // Returning false from a click listener marks the click as not consumed, so the
                // preference's default click handling still runs.
                return false;
            }
        });

        // ERROR REPORT
        Preference errorReport =  fragment.findPreference("error_report");
        errorReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The from_settings extra is set to true for LangErrorActivity when it is opened
                // from this screen.
                Intent myIntent = new Intent(fragment.getActivity(), LangErrorActivity.class);
                myIntent.putExtra("from_settings",true);
                fragment.getActivity().startActivity(myIntent);
                return false;
            }
        });

        //SOCIAL
        Preference instagram = fragment.findPreference("instagram");
        assert instagram != null;
        instagram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // First tries the social app's own URI scheme. If no installed app handles it,
                // startActivity throws, and the catch opens the same profile as a web page.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("instagram://user?username=example_team"));
                    fragment.getActivity().startActivity(intent);
                } catch (Throwable t) {
                    Log.e("LOG_TAG", t.getMessage());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://instagram.com/example_team"));
                    fragment.getActivity().startActivity(intent);
                }
                return false;
            }
        });

        Preference about =  fragment.findPreference("about");
        // Stays null if the package lookup throws. The summary then uses the format string without
        // an argument, and the about dialog receives null.
        String version = null;
        try {
            version = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName;
        } catch (Throwable t) {
            Log.e("LOG_TAG",t.getMessage(),t);
        }

        assert about != null;
        if(version != null) {
            about.setSummary(fragment.getString(R.string.about_summary, version));
        } else {
            about.setSummary(fragment.getString(R.string.about_summary));
        }
        // A final copy is needed because the anonymous listener can only capture effectively final
        // locals, and version is assigned inside the try.
        final String finalVersion = version;
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogProvider.createAboutDialog(fragment.getActivity(), finalVersion).show();
                return false;
            }
        });

        // Opens the privacy policy page in whatever app handles an http(s) VIEW intent.
        Preference privacyPolicy = fragment.findPreference("privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://portal.example/privacy-policy"));
                fragment.getActivity().startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Sets up the application settings screen: the language selector restarts the process on
     * change, and the workout expiry list shows its current entry as the summary.
     */
    public void appSettingsScreenSetup() {

        Preference lang = fragment.findPreference("lang");
        lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is set explicitly before the current language is read back, so the
                // lookup sees the new choice rather than the old one. The locale is then applied
                // to the application and the process exits.
                Log.d("PREF","newValue: " + newValue);
                ((ListPreference) preference).setValue(newValue.toString());
                String currentLang = LocaleUtils.getCurrentLang(fragment.getActivity());
                Log.d("PREF","currentLang: " + currentLang);
                AndroidApplication.getInstance().setLocale(currentLang);
                restartAppLang();
                // Returning true would let the preference persist newValue, but restartAppLang has
                // already ended the process.
                return true;
            }
        });

        // The summary shows the label of the entry selected when the screen is set up. No change
        // listener is attached, so a later selection does not update it here.
        ListPreference workout_expiring = (ListPreference) fragment.findPreference("workout_expiring");
        workout_expiring.setSummary(workout_expiring.getEntry());
    }

    /**
     * Sets up the timer screen: links the stopwatch and timer checkboxes, shows the stored timer
     * duration, and opens the picker on click.
     */
    public void timerSetScreenSetup(){

        final CheckBoxPreference checkBoxUseStopWatch = (CheckBoxPreference) fragment.findPreference("use_stopwatch");
        final CheckBoxPreference checkBoxUseTimer = (CheckBoxPreference) fragment.findPreference("use_timer");

        Log.d("sharedd", fragment.getPreferenceManager().getSharedPreferencesName());
        // isChecked() still reports the old state inside onPreferenceChange. Turning the stopwatch
        // on therefore unchecks the timer. Turning it off is refused when the timer is already off
        // and accepted when the timer is on. The result is that at most one is enabled by the
        // user, and the last enabled one cannot be switched off.
        checkBoxUseStopWatch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!checkBoxUseStopWatch.isChecked()){
                    checkBoxUseTimer.setChecked(false);
                }else if (!checkBoxUseTimer.isChecked()){
                    // Returning false rejects the change, so the checkbox keeps its checked state.
                    return false;
                }else {
                    return true;
                }
                return true;
            }
        });

        // Mirror image of the stopwatch listener with the two boxes swapped.
        checkBoxUseTimer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!checkBoxUseTimer.isChecked()){
                    checkBoxUseStopWatch.setChecked(false);
                }else if (!checkBoxUseStopWatch.isChecked()){
                    return false;
                }else {
                    return true;
                }
                return true;
            }
        });

        // Same decoding as in showTimePickerDialog: 0 means 5 min 0 sec by default, otherwise the
        // minute and second fields of the stored timestamp are used.
        SharedPreferences pref = fragment.getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        Long timeMillis = pref.getLong("set_timer_time", 0);

        int min = 5;
        int sec = 0;
        if (timeMillis != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMillis);
            min = cal.get(Calendar.MINUTE);
            sec = cal.get(Calendar.SECOND);
        }
        fragment.findPreference("set_timer_time").setSummary(min + " " + fragment.getActivity().getResources().getString(R.string.min_dot) + " " + sec + " " + fragment.getActivity().getResources().getString(R.string.sec));


        // The click opens the wheel picker, which saves the value and refreshes this summary
        // itself.
        fragment.findPreference("set_timer_time").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePickerDialog();
                return false;
            }
        });
    }

    /**
     * Sets up the backup screen: the local backup folder, backup and restore to storage, cloud
     * e-mail with upload and download, and the portal account section. The portal preferences are
     * then removed or kept according to the stored login state in DBHelper.CFG. The dbHelper
     * instance obtained at the start is shared by all listeners here except logout, which fetches
     * its own.
     */
    public void backupScreenSetup() {

        // BACKUP BLOCK
        final DBHelper dbHelper = DBHelper.getInstance(fragment.getActivity());
        // Folder, cloud e-mail and last cloud backup time live in default shared preferences. This
        // differs from the "preferences" file used for the timer.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        // Falls back to BackupManager's default path when no folder has been chosen.
        final String backupFolder = sharedPref.getString("backup_folder", BackupManager.getDefaultBackupPath());
        final Preference backupFolderPref = fragment.findPreference("backup_folder");
        backupFolderPref.setSummary(backupFolder);
        backupFolderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker starts at the folder read during setup, and request code 1 returns
                // its result to the activity. The remaining extras are passed under the keys the
                // file picker library reads; the MODE value is passed as it stands.
                Intent i = new Intent(fragment.getActivity(), FilePickerActivity.class);
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                i.putExtra("nononsense.intent.MODE", 1);
                i.putExtra("nononsense.intent.START_PATH", backupFolder);
                fragment.getActivity().startActivityForResult(i, 1);
                return false;
            }
        });
        // Unchecked cast: this screen needs SettingsActivity as host, because the activity
        // delivers the picked folder through this listener.
        SettingsActivity settingsActivity = (SettingsActivity) fragment.getActivity();
        settingsActivity.setFileChooseListener(new FileChooseListener() {
            @Override
            public void choose(String filePath) {
                // Saves the chosen folder and shows it as the summary right away. The captured
                // backupFolder used as the picker start is not updated.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("backup_folder", filePath);
                backupFolderPref.setSummary(filePath);
                editor.commit();
            }
        });

        // Confirmation shown after a backup file is chosen. The positive branch overwrites the
        // live database with the file named in db_file_name.
        final MaterialDialog restoreDialog = DialogProvider.createSimpleDialog(fragment.getActivity(), fragment.getActivity().getString(R.string.data_base_restoration),
                fragment.getActivity().getString(R.string.are_you_sure_you_want_to_replace),
                fragment.getActivity().getResources().getString(R.string.YES),
                fragment.getActivity().getResources().getString(R.string.NO), new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        try {
                            // The cached config is cleared and the helper closed before the file
                            // is replaced, so no cached values or open handle outlive the swap.
                            // restartApp then reloads everything from the restored file.
                            ConfigManager.getInstance().clearCachedData();
                            dbHelper.close();
                            BackupManager.restoreFromSD(fragment.getActivity(), db_file_name);
                            restartApp();
                        } catch (Throwable t) {
                            Log.e("LOG_TAG", t.getMessage(), t);
                            Toast.makeText(fragment.getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.cancelled), Toast.LENGTH_LONG).show();
                    }
                });
        Preference backup = fragment.findPreference("backup");
        assert backup != null;
        backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The file name is built once per click, for example "TrainingDiaryDB_user1_"
                    // plus the 12 timestamp digits plus ".db". A missing login becomes "noname".
                    String login = dbHelper.CFG.get(SettingName.LOGIN);
                    final String name = "TrainingDiaryDB_" + (login != null ? login : "noname") + "_" + SDF.format(new Date()) + ".db";
                    Log.d("LOG_TAG", "name: " + name);
                    // The grant hook is registered before the check, so a backup with the same
                    // name can run if storage permission is granted later through the request the
                    // check starts.
                    if(fragment.getActivity() instanceof  SettingsActivity) {
                        ((SettingsActivity) fragment.getActivity()).setGrantPermissionListener(new GrantPermissionListener() {
                            @Override
                            public void granted() {
                                backupToSdWithNotification(name);
                            }
                        });
                    }
                    // When permission is already held the backup runs now. Otherwise it waits for
                    // the grant listener set just above.
                    if(isStoragePermissionGranted(fragment.getActivity())) {
                        backupToSdWithNotification(name);
                    }
                } catch (Throwable t) {
                    Log.e("LOG_TAG",t.getMessage(),t);
                    Toast.makeText(fragment.getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        final Preference restore = fragment.findPreference("restore");
        assert restore != null;
        restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same register-then-check order as backup, but the action is the file chooser.
                // The chooser then leads to restoreDialog.
                if(fragment.getActivity() instanceof SettingsActivity) {
                    ((SettingsActivity)fragment.getActivity()).setGrantPermissionListener(new GrantPermissionListener() {
                        @Override
                        public void granted() {
                            createChooseBackupDialog(restoreDialog);
                        }
                    });
                }
                if(isStoragePermissionGranted(fragment.getActivity())) {
                    createChooseBackupDialog(restoreDialog);
                }
                return false;
            }
        });

        final Preference lastUpdateDate = fragment.findPreference("cloud_update_date");
        // Shows the stored last cloud backup time, or an empty summary when there is none.
        lastUpdateDate.setSummary(sharedPref.getString("lastBackupTime",""));

        final Preference chooseCloudEmail = fragment.findPreference("choose_email");

        chooseCloudEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // After an account is picked, cloudEmail already holds it, because
                // createChooseAccountDialog sets the field before calling this callback. It is
                // then persisted and passed to registerAndCheck, which also receives the date
                // preference.
                createChooseAccountDialog(chooseCloudEmail, new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> params) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("cloudEmail", cloudEmail).apply();
                        CloudApiUtils.registerAndCheck(cloudEmail, fragment.getActivity(), lastUpdateDate);
                    }
                });
                return false;
            }
        });
        // Read after the listeners are attached, but before any of them can fire, so every click
        // sees the stored e-mail or the empty string.
        cloudEmail = sharedPref.getString("cloudEmail","");
        if(!cloudEmail.equals("")) {
            chooseCloudEmail.setSummary(cloudEmail);
        }
        Preference cloudBackupPrefUp = fragment.findPreference("cloud_upload");
        cloudBackupPrefUp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no e-mail yet, the upload is deferred until an account is chosen. Otherwise
                // it starts right away with the saved address.
                if(cloudEmail.equals("")) {
                    createChooseAccountDialog(chooseCloudEmail, new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> params) {
                            CloudApiUtils.registerAndUpload(cloudEmail, fragment.getActivity(), lastUpdateDate);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("cloudEmail", cloudEmail).apply();
                        }
                    });
                } else {
                    CloudApiUtils.registerAndUpload(cloudEmail,fragment.getActivity(),lastUpdateDate);
                }
                return false;
            }
        });

        // Cloud restore asks for confirmation first. Accepting either downloads with the known
        // e-mail or asks for an account and then downloads with the chosen one.
        final MaterialDialog restoreCloudDialog = DialogProvider.createSimpleDialog(fragment.getActivity(), fragment.getActivity().getString(R.string.data_base_restoration),
                fragment.getActivity().getString(R.string.are_you_sure_you_want_to_replace),
                fragment.getActivity().getResources().getString(R.string.YES),
                fragment.getActivity().getResources().getString(R.string.NO), new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if(cloudEmail.equals("")) {
                            createChooseAccountDialog(chooseCloudEmail, new MapPositiveClickListener() {
                                @Override
                                public void positiveClick(Map<String, Object> params) {
                                    CloudApiUtils.registerAndDownload(cloudEmail, fragment.getActivity());
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("cloudEmail", cloudEmail).apply();
                                }
                            });
                        } else {
                            CloudApiUtils.registerAndDownload(cloudEmail,fragment.getActivity());
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.cancelled), Toast.LENGTH_LONG).show();
                    }
                });

        Preference cloudBackupPrefD = fragment.findPreference("cloud_download");
        cloudBackupPrefD.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                restoreCloudDialog.show();
                return false;
            }
        });

        // Container for all portal sync preferences; the login-state code below removes children
        // from it.
        final PreferenceCategory gymapp_site_settings = (PreferenceCategory)fragment.findPreference("gymapp_site_settings");

        //SYNC PROCESS
        final Preference sync_gymmapp_org_sync = fragment.findPreference("sync_gymmapp_org");
        sync_gymmapp_org_sync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d("LOG_TAG", "sync_gymmapp_org");
                // Starts a portal sync. The callback gets the outcome under "result" and, on
                // failure, the cause under "exception", and it switches on that outcome to update
                // the account summaries.
                SyncUtils.sync(fragment.getActivity(), new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> params) {
                        SyncUtils.Result result = (SyncUtils.Result) params.get("result");
                        ((SettingsActivity)fragment.getActivity()).startProgressBar(true);
                        switch (result) {
                            case DEVICEID_SUCCESS:
                                // Device ID assignment succeeded, so local rows without a device
                                // ID are stamped with the one now stored in config.
                                String device_id = dbHelper.CFG.get(SettingName.DEVICE_ID);
                                dbHelper.WRITE.updateAllEmptyDeviceId(device_id);
                                ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                break;
                            case SYNC_SUCCESS:
                                //LOGIN
                                String login = dbHelper.CFG.get(SettingName.LOGIN);
                                // TEMP_PASSWORD acts as a status code here: "0" means authorized,
                                // "1" means authorization is required, and any other value is
                                // shown to the user as the temporary password itself.
                                String temp_password = dbHelper.CFG.get(SettingName.TEMP_PASSWORD);
                                if(login != null) {
                                    if(temp_password != null && temp_password.equals("0")) {
                                        fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login + "\n" + fragment.getActivity().getString(R.string.status__authorized));
                                    } else if(temp_password != null && temp_password.equals("1")) {
                                        fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login + "\n" + fragment.getActivity().getString(R.string.status__authorization_is_required));
                                    }
                                    else {
                                        fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login + "\n" + fragment.getActivity().getString(R.string.temporary_password) + ": " + temp_password);
                                    }
                                }
                                //UPDATE DATE
                                Long update_date = dbHelper.CFG.get(SettingName.UPDATE_DATE);
                                DateFormat df = DateFormat.getDateTimeInstance();
                                if(update_date != null) {
                                    // UPDATE_DATE is stored in seconds and multiplied by 1000L for
                                    // Date, which takes milliseconds; for example 1,000 seconds
                                    // becomes 1,000,000 ms. The long literal keeps the
                                    // multiplication in long arithmetic.
                                    fragment.findPreference("sync_gymmapp_org_update_date").setSummary(df.format(new Date(update_date * 1000L)));
                                }
                                ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                break;
                            case SYNC_FAIL:
                                // Only PortalExchangeException carries a code. Any other exception
                                // gets the generic failure toast.
                                Exception ex = (Exception) params.get("exception");
                                if(ex instanceof PortalExchangeException) {
                                    PortalExchangeException e = (PortalExchangeException) ex;
                                    switch (e.getCode()) {
                                        case USER_NOT_FOUND:
                                            // An unknown user sets the status to "1" so the
                                            // summary and the authorize preference treat the
                                            // account as needing login again.
                                            dbHelper.CFG.put(SettingName.TEMP_PASSWORD, "1");
                                            String temp_password1 = dbHelper.CFG.get(SettingName.TEMP_PASSWORD);
                                            //LOGIN
                                            String login1 = dbHelper.CFG.get(SettingName.LOGIN);
                                            if(login1 != null && temp_password1!=null && temp_password1.equals("1")) {
                                                fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login1 + "\n" + fragment.getActivity().getString(R.string.status__authorization_is_required));
                                            }
                                            Toast.makeText(fragment.getActivity(), R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                            break;
                                        // An API version error only shows a toast; config and
                                        // summaries are left unchanged.
                                        case API_VERSION_ERROR:
                                            Toast.makeText(fragment.getActivity(), R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                } else {
                                    Toast.makeText(fragment.getActivity(), R.string.the_operation_has_failed, Toast.LENGTH_SHORT).show();
                                }
                                ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                break;
                            case LOGIN_SUCCESS:
                                ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                break;
                            case LOGIN_FAIL:
                                ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
                return false;
            }
        });
        // Initial layout follows the stored state: a non-null USER_TOKEN means logged in, and then
        // registration is hidden. Without a token, the user name, update date and sync preferences
        // are removed.
        String login = dbHelper.CFG.get(SettingName.LOGIN);
        String user_token = dbHelper.CFG.get(SettingName.USER_TOKEN);
        String temp_password = dbHelper.CFG.get(SettingName.TEMP_PASSWORD);
        if(user_token != null) {
            gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_registration"));
            fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login);
            //TEMP PASSWORD
            if(temp_password != null && !temp_password.isEmpty()) {
                // Same status encoding as in the sync callback. An empty or null TEMP_PASSWORD
                // leaves the plain login summary in place.
                if (temp_password != null && temp_password.equals("0")) {
                    fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login + "\n" + fragment.getActivity().getString(R.string.status__authorized));
                } else if (temp_password != null && temp_password.equals("1")) {
                    fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login + "\n" + fragment.getActivity().getString(R.string.status__authorization_is_required));
                } else {
                    fragment.findPreference("sync_gymmapp_org_user_name").setSummary(fragment.getActivity().getString(R.string.login) + ": " + login + "\n" + fragment.getActivity().getString(R.string.temporary_password) + ": " + temp_password);
                }
            }
        } else {
            gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_user_name"));
            gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_update_date"));
            gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org"));
        }

        // Only reached with the preference still present, which happens only when logged in. A
        // missing UPDATE_DATE removes it too, instead of showing an empty summary.
        if(fragment.findPreference("sync_gymmapp_org_update_date") != null) {
            DateFormat df = DateFormat.getDateTimeInstance();
            Long update_date = dbHelper.CFG.get(SettingName.UPDATE_DATE);
            if(update_date != null) {
                fragment.findPreference("sync_gymmapp_org_update_date").setSummary(df.format(new Date(update_date * 1000L)));
            } else {
                gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_update_date"));
            }
        }

        // findPreference returns null once a preference is removed, so each removal is guarded.
        // The authorize preference stays visible when TEMP_PASSWORD is "1" or null.
        if(user_token != null) {
            if(fragment.findPreference("sync_gymmapp_org_registration") != null) {
                gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_registration"));
            }
            if(fragment.findPreference("sync_gymmapp_org_authorize") != null && temp_password != null && !temp_password.equals("1")) {
                gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_authorize"));
            }
        }

        final Preference sync_gymmapp_org_registration = fragment.findPreference("sync_gymmapp_org_registration");
        // Registration is wired only for users without a token. Logout is removed for them because
        // there is no session to end.
        if(sync_gymmapp_org_registration != null && user_token == null) {
            gymapp_site_settings.removePreference(fragment.findPreference("sync_gymmapp_org_logout"));
            sync_gymmapp_org_registration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The auth callback switches on the result. SYNC_SUCCESS stores the language
                    // and recreates the activity so the screen is rebuilt with the new login
                    // state. AUTH_SUCCESS stamps the device ID on local rows only if one is
                    // stored, then toasts success. The two failure cases toast failure and stop
                    // the progress bar.
                    SyncUtils.auth(fragment.getActivity(), new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> params) {
                            SyncUtils.Result result = (SyncUtils.Result) params.get("result");
                            ((SettingsActivity)fragment.getActivity()).startProgressBar(true);
                            switch (result) {
                                case SYNC_SUCCESS:
                                    String lang = LocaleUtils.getCurrentLang(fragment.getActivity());
                                    dbHelper.CFG.put(SettingName.CURRENT_LANG, lang);
                                    fragment.getActivity().recreate();
                                    break;
                                case SYNC_FAIL:
                                    Toast.makeText(fragment.getActivity(), R.string.the_operation_has_failed, Toast.LENGTH_SHORT).show();
                                    ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                    break;
                                case AUTH_SUCCESS:
                                    String device_id = dbHelper.CFG.get(SettingName.DEVICE_ID);
                                    if(device_id != null) {
                                        dbHelper.WRITE.updateAllEmptyDeviceId(device_id);
                                    }
                                    Toast.makeText(fragment.getActivity(), R.string.the_operation_completed_successfully, Toast.LENGTH_SHORT).show();
                                    break;
                                case AUTH_FAIL:
                                    Toast.makeText(fragment.getActivity(), R.string.the_operation_has_failed, Toast.LENGTH_SHORT).show();
                                    ((SettingsActivity)fragment.getActivity()).startProgressBar(false);
                                    break;
                            }
                        }
                    });
                    return false;
                }
            });
        }

        // Present in both states: for new users, and for logged-in users whose status is "1" or
        // null.
        Preference sync_gymmapp_org_authorize = fragment.findPreference("sync_gymmapp_org_authorize");
        if(sync_gymmapp_org_authorize != null) {
            sync_gymmapp_org_authorize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AuthorizeDialog.newInstance(new MapPositiveNegativeClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> params) {
                            ((SettingsActivity)fragment.getActivity()).startProgressBar(true);
                            ConfigManager.getInstance().clearCachedData();
                            // When the dialog reports no earlier database for this user, local
                            // user tables are wiped and the status and update time are reset, so
                            // the next sync starts from scratch. Otherwise local data is kept.
                            Boolean isPossibleChoose = (Boolean) params.get("lastUserDbExists");
                            if(!isPossibleChoose) {
                                dbHelper.CFG.put(SettingName.TEMP_PASSWORD, "0");
                                dbHelper.CFG.put(SettingName.USER_UPDATE_TIME, 0L);
                                dbHelper.truncateUserTables();
                            }
                            // The language is stored in config before recreate(), so the rebuilt
                            // screen finds it. recreate() also rebuilds the preference layout for
                            // the new login state.
                            String currentLang = LocaleUtils.getCurrentLang(fragment.getActivity());
                            dbHelper.CFG.put(SettingName.CURRENT_LANG, currentLang);
                            fragment.getActivity().recreate();
                        }

                        @Override
                        public void negativeClick() {

                        }
                    }).show(fragment.getFragmentManager(), "");
                    return false;
                }
            });
        }

        //LOGOUT
        final Preference sync_gymmapp_org_logout = fragment.findPreference("sync_gymmapp_org_logout");
        // Logout first syncs, then backs up the database to storage, and only after a successful
        // backup deletes it and exits the process. A failed backup keeps the local database and
        // re-enables the preference.
        if(sync_gymmapp_org_logout != null) {
            sync_gymmapp_org_logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A separate helper obtained from the application context, so the callback
                    // does not depend on the fragment's activity context.
                    final DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
                    SyncUtils.sync(fragment.getActivity(), new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> params) {
                            ConfigManager.getInstance().clearCachedData();
                            SyncUtils.Result result = (SyncUtils.Result) params.get("result");
                            switch (result) {
                                // Only the device-ID outcome has extra work. Every result, success
                                // or failure, continues to the backup below.
                                case DEVICEID_SUCCESS:
                                    String device_id = dbHelper.CFG.get(SettingName.DEVICE_ID);
                                    dbHelper.WRITE.updateAllEmptyDeviceId(device_id);
                                    break;
                            }
                            boolean backedUp = false;
                            try {
                                Log.i("LOG_TAG", "backup to SD: " );
                                // The update time is reset before the backup, so the saved file
                                // carries 0. A restored copy is then treated as never synced.
                                dbHelper.CFG.put(SettingName.USER_UPDATE_TIME, 0L);
                                // Unlike the backup button, there is no "noname" fallback here: a
                                // null login is concatenated as the text "null".
                                String name = "TrainingDiaryDB_" + dbHelper.CFG.get(SettingName.LOGIN) + "_" + SDF.format(new Date()) + ".db";
                                Log.i("BackupWhenLogout", "backup to SD: " + name);
                                backedUp = BackupManager.backupToSD(fragment.getActivity(), name);
                            } catch (Exception e) {
                                Log.e("LOG_TAG", e.getMessage(),e);
                            }
                            if (!backedUp) {
                                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.error), Toast.LENGTH_LONG).show();
                                sync_gymmapp_org_logout.setEnabled(true);
                                return;
                            }
                            // The helper is closed before deleteDatabase so the file is not
                            // removed under an open connection. restartAppLang then ends the
                            // process, and a new database is opened on the next start.
                            dbHelper.close();
                            fragment.getActivity().getApplicationContext().deleteDatabase("TrainingDiaryDB");
                            restartAppLang();
                            sync_gymmapp_org_logout.setEnabled(true);
                        }
                    });
                    // Runs right after the sync is started. It shows a wait message and disables
                    // the preference so a second tap cannot start another logout.
                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    sync_gymmapp_org_logout.setEnabled(false);
                    return false;
                }
            });
        }

    }

    /**
     * Lets the user pick a backup file. The picked name is stored in db_file_name before the
     * confirmation dialog opens, because that dialog's positive branch reads the field and takes
     * no parameter.
     */
    private void createChooseBackupDialog(final MaterialDialog restoreDialog) {
        BackupDialog.newInstance(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> params) {
                db_file_name = (String) params.get("name");
                restoreDialog.show();
            }
        }).show(fragment.getFragmentManager(), "");
    }

    /**
     * Shows the account chooser, guarded by the GET_ACCOUNTS permission. The picked address
     * updates the summary and the cloudEmail field, then afterChoose runs, so follow-up callbacks
     * can read cloudEmail directly.
     */
    private void createChooseAccountDialog(final Preference chooseCloudEmail, final MapPositiveClickListener afterChoose) {
        final ChooseAccountDialog dialog = ChooseAccountDialog.newInstance(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> params) {
                chooseCloudEmail.setSummary((String) params.get("email"));
                cloudEmail = (String) params.get("email");
                // Forwards the same params map, so afterChoose also sees the "email" entry.
                afterChoose.positiveClick(params);

            }
        });
        // The grant hook is registered before the check, so the chooser can still open if the
        // permission is granted after the request.
        if(fragment.getActivity() instanceof SettingsActivity) {
            ((SettingsActivity)fragment.getActivity()).setGrantPermissionListener(new GrantPermissionListener() {
                @Override
                public void granted() {
                    dialog.show(fragment.getFragmentManager(), "");
                }
            });
        }
        if(isAccountPermissionGranted(fragment.getActivity())) {
            dialog.show(fragment.getFragmentManager(), "");
        }
    }

    /**
     * Runs the storage backup and reports the result: on success the toast includes the file name,
     * otherwise a generic error is shown.
     */
    private void backupToSdWithNotification(String name) {
        if (BackupManager.backupToSD(fragment.getActivity(), name)) {
            Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.database_successfully_saved_to_sd_card) + " " + name, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback through which SettingsActivity delivers the folder picked by the file picker.
     * backupScreenSetup sets it to save and display the path.
     */
    public interface FileChooseListener {
        public void choose(String path);
    }

    /**
     * One-shot action kept on SettingsActivity for when a requested permission is granted. Each
     * permission-guarded click replaces the previous one.
     */
    public interface GrantPermissionListener {
        public void granted();
    }

}
