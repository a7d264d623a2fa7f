/*
 * Shows the settings screen from an XML preference resource and wires each entry to an action: the
 * error report screen, a privacy web page, an about dialog, store pages, a social profile, and
 * changes of language or measurement system. The measurement choice is copied into the
 * package-named SharedPreferences file that DataParser reads when it decides whether to convert
 * weight results. A language change ends the process and relaunches SplashActivity through an
 * alarm. The shared DataParser is given this activity as context when it has none, so its pro
 * check can remove the purchase entry.
 */
package ru.sollenix.guide;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SettingsActivity extends AbstractAnimateTransitionSettingsActivity {

    /**
     * Must equal DataParser's key so its weight results follow the chosen system.
     */
    private static final String MEASUREMENT_PREF_KEY = "measurementPrefKey";
    /**
     * The package-named preferences file, the same one DataParser opens.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SPLASH_PROBLEM", "SettingsActivity.onCreate");
        addPreferencesFromResource(R.xml.preferences_guide);
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // find error record

        Preference errorReport = findPreference("error_report");

        errorReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent myIntent = new Intent(SettingsActivity.this, LangErrorActivity.class);
                // flag to get back to the settings
                myIntent.putExtra("from_settings", true);
                startActivity(myIntent);
                return false;

            }
        });


        //about click listener

        Preference about = findPreference("about");
        // Version name for the about summary and dialog. If the lookup fails it stays null and the
        // summary is shown without a version.
        String v = null;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        assert about != null;
        if (v != null) {
            about.setSummary(getString(R.string.about_summary, v));
        } else {
            about.setSummary(getString(R.string.about_summary));
        }

        // Privacy policy
        Preference privacyPolicy = findPreference("privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://studio.example/privacy-policy"));
                startActivity(intent);
                return false;
            }

        });

        // Copied into a final local because v is reassigned above and the anonymous listener can
        // only capture final or effectively final variables.
        final String finalV = v;
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogProvider.createAboutDialog(SettingsActivity.this, finalV).show();
                return false;
            }
        });

        //review click listener

        Preference review = findPreference("rate_app");

        assert review != null;
        review.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // The store page is chosen by the application's pro flag.
                if (AndroidApplication.getInstance().isProVersion()) {
                    new GuideProMarketPage().open(SettingsActivity.this);
                } else {
                    new GuideLiteMarketPage().open(SettingsActivity.this);
                }
                return false;

            }
        });

        // language click listener

        ListPreference lang = (ListPreference) findPreference("lang");

        lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("PREF", "newValue: " + newValue);
                ((ListPreference) preference).setValue(newValue.toString());
                String currentLang = LocaleUtils.getCurrentLang(SettingsActivity.this);
                Log.d("PREF", "currentLang: " + currentLang);
                AndroidApplication.getInstance().setLocale(currentLang);
                // Called last because it ends the process.
                restartAppLang();
                return true;
            }
        });

        // unit of measure click listener

        final ListPreference measurementPref = (ListPreference) findPreference("measure_system");

        measurementPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("GG.pref", newValue.toString());
                // Copies the choice into the package-named file. Returning true also lets the
                // ListPreference keep its own value.
                preferences.edit().putString(MEASUREMENT_PREF_KEY, newValue.toString()).apply();
                return true;
            }
        });


        // instagram

        Preference instagram = findPreference("instagram");
        assert instagram != null;
        instagram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Tries the app's URI scheme first. startActivity throws when no app handles it,
                // and the catch then opens the web profile instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("instagram://user?username=sample_account"));
                    startActivity(intent);
                } catch (Throwable e) {
                    Log.e("LOG_TAG", e.getMessage());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://instagram.com/sample_account"));
                    startActivity(intent);
                }
                return false;
            }
        });


        // pro version click listener

        Preference goPro = findPreference("go_pro");

        assert goPro != null;
        goPro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // The purchase page depends on which app variant is running.
                if (AndroidApplication.getInstance().isGymGuide()) {
                    new GuideProMarketPage().open(SettingsActivity.this);
                } else {
                    new AppProMarketPage().open(SettingsActivity.this);
                }
                return false;

            }
        });
        // isPro dereferences DataParser's context, so a context-less singleton is first given this
        // activity.
        if (!DataParser.getInstance().hasContext())
            DataParser.getInstance().setContext(this);
        // hide the buy pro option in the pro version
        if (DataParser.getInstance().isPro()) {
            ((PreferenceCategory) findPreference("prefRate")).removePreference(goPro);
        }
    }

    /**
     * Schedules SplashActivity one second ahead with NEXT set to SETTINGS, then ends the process
     * with System.exit so the app starts fresh under the new locale. The alarm must be registered
     * before exit, because nothing runs after it. FLAG_UPDATE_CURRENT replaces the extras of any
     * pending intent already held with request code 0.
     */
    public void restartAppLang() {
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(getApplicationContext(), SplashActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("NEXT", "SETTINGS");
        mgr.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 1000,
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        myIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        System.exit(1);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;

        // The action-bar home button behaves like Back; every other item goes to the default
        // handling.
        if (android.R.id.home == item.getItemId()) {
            // Handle when home 'button' pressed
            this.onBackPressed();
        } else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Builds a dialog showing the pro icon, loaded by Glide without transformation, and the
     * benefits text rendered as HTML in a WebView with JavaScript enabled. The positive button
     * opens the purchase page chosen the same way as the go_pro entry, and the negative button
     * only closes the dialog.
     */
    private void showProDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.about_pro_dialog, null);

        ImageView icon_title = (ImageView) view.findViewById(R.id.icon_title);
        RequestOptions requestOptions = new RequestOptions()
                .dontTransform();

        // Loading images with Glide
        Glide.with( this)
                .load(R.drawable.icon_pro)
                .apply(requestOptions)
                .into(icon_title);

        WebView description = (WebView) view.findViewById(R.id.description);
        description.getSettings().setJavaScriptEnabled(true);
        String mime = "text/html";
        String encoding = "utf-8";
        description.loadDataWithBaseURL(null, getResources().getString(R.string.pro_version_benefits), mime, encoding, null);


        builder.setTitle(R.string.pro_version)
                .setView(view)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AndroidApplication.getInstance().isGymGuide()) {
                            new GuideProMarketPage().open(SettingsActivity.this);
                        } else {
                            new AppProMarketPage().open(SettingsActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create();
        builder.show();
    }
}
