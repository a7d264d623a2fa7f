package ru.sollenix.gymapplib.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Language code of the app: the one chosen in the settings ("lang" list preference), or the
     * language of the device while none is chosen.
     */
    public static String getCurrentLang(Context context) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("lang", null);
        if (lang == null || lang.isEmpty()) {
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }
}
