/*
 * Decides in its constructor whether to show an info banner and which type to show. For each type
 * it reads a list of start-count thresholds from settings. A type qualifies when a threshold is at
 * or below the saved START_COUNT and its expiration time has not passed, with extra conditions for
 * GYM_APP_TEAM and GYM_APP_ORG. One qualifying type is picked at random, and the getters then give
 * its icon and texts. getCloseData drops the thresholds already reached, so the banner waits for
 * the next one.
 */
package ru.sollenix.gymapplib.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class BannerManager {

    public BannerManager(Context context) {
        cfg = DBHelper.getInstance(context).CFG;
        this.context = context;
        // Without a START_COUNT setting, no banner is shown.
        Long start_count = cfg.get(SettingName.START_COUNT, null);
        if (start_count != null) {
            List<ActionTypeEnum> actionTypes = new ArrayList<>();
            for (ActionTypeEnum a : ActionTypeEnum.values()) {
                List<String> showList = cfg.get(SettingName.BANNER(a).SHOW_SETTINGS, null);
                if (showList != null) {
                    // A type is added once for each threshold it has reached. With thresholds 1, 5
                    // and 10 and START_COUNT 7, it is added twice, which doubles its weight in the
                    // random pick.
                    for (String str : showList) {
                        // Long.valueOf throws NumberFormatException if an entry is not a number.
                        Long show_setting = Long.valueOf(str);
                        if (show_setting <= start_count) {
                            Long expiration_data = cfg.get(SettingName.BANNER(a).EXPIRATION_DATE);
                            // Qualifies unless an expiration time is set and the current time is
                            // at or past it. A missing expiration never expires.
                            if (!(expiration_data != null && System.currentTimeMillis() >= expiration_data)) {
                                if (a == ActionTypeEnum.GYM_APP_TEAM) {
                                    // Shown only when the current language is ru.
                                    if (LocaleUtils.getCurrentLang(AndroidApplication.getAppContext()).equalsIgnoreCase("ru")) {
                                        actionTypes.add(a);
                                    }
                                } else if (a == ActionTypeEnum.GYM_APP_ORG) {
                                    String temp_password =
                                            DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.TEMP_PASSWORD);
                                    // Requires a saved TEMP_PASSWORD longer than 4 characters.
                                    if (temp_password != null && temp_password.length() > 4 && !temp_password.isEmpty()) {
                                        actionTypes.add(a);
                                    }
                                } else {
                                    actionTypes.add(a);
                                }
                            }
                        }
                    }
                }
            }
            if (!actionTypes.isEmpty()) {
                type = getRandType(actionTypes);
                isVisible = true;
            } else {
                isVisible = false;
            }
        } else {
            isVisible = false;
        }
    }

    private ConfigManager cfg;
    private Context context;
    /**
     * Stays null while isVisible is false. getIcon, getTitle, getBody and getCloseData read it, so
     * call them only for a visible banner.
     */
    private BannerManager.ActionTypeEnum type;
    private Boolean isVisible = false;

    public enum ActionTypeEnum {
        RATE_THIS_APP(R.drawable.play4, R.string.do_you_like_this_app, R.string.go_to_play_market_to_rate),
        GYM_APP_ORG(R.drawable.icon_launch_barbell, R.string.check_out_gymapp_dotorg, R.string.all_program_features_at_the_website),
        /**
         * Has no string resources (both 0), so getTitle and getBody return fixed Russian text for
         * this type.
         */
        GYM_APP_TEAM(R.drawable.icon_launch_barbell, 0, 0);

        int icon;
        int title;
        int desc;

        ActionTypeEnum(int icon, int title, int desc) {
            this.icon = icon;
            this.title = title;
            this.desc = desc;
        }
    }

    private BannerManager.ActionTypeEnum getRandType(List<BannerManager.ActionTypeEnum> actionTypes) {
        BannerManager.ActionTypeEnum action;
        // With one element the random call is skipped. With n elements, randInt gives an index
        // from 0 to n-1. The constructor calls this only for a non-empty list.
        if (actionTypes.size() == 1) {
            action = actionTypes.get(0);
        } else {
            int r = randInt(0, actionTypes.size() - 1);
            action = actionTypes.get(r);
        }
        return action;
    }

    /**
     * Uses the same keys as getCloseData, with click_type set to CLICK instead of CLOSE.
     */
    public Map<String, Object> getClickData() {
        Map<String, Object> map = new HashMap<>();
        map.put("click_type", InfoBanner.ClickTypeEnum.CLICK);
        map.put("action_type", type);
        return map;
    }

    /**
     * Returns a psuedo-random number between min and max, inclusive.
     * The difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimim value
     * @param max Maximim value.  Must be greater than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Keeps only the thresholds above START_COUNT, which defaults to 0. With 1, 5 and 10 and a
     * count of 7, the saved list becomes just 10, so the banner returns once the count reaches 10.
     * The loop needs the list to exist, which holds because type was chosen from a non-null list.
     */
    public Map<String, Object> getCloseData() {
        Long start_count = cfg.get(SettingName.START_COUNT, (long) 0);
        Map<String, Object> map = new HashMap<>();
        map.put("click_type", InfoBanner.ClickTypeEnum.CLOSE);
        List<String> show_settings = cfg.get(SettingName.BANNER(type).SHOW_SETTINGS, null);
        List<String> new_show_settings = new ArrayList<>();
        for (String show_setting_str : show_settings) {
            Long show_setting = Long.valueOf(show_setting_str);
            if (show_setting > start_count) {
                new_show_settings.add(show_setting_str);
            }
        }
        Log.d("LOG_TAG", "getCloseData.new_show_settings: " + new_show_settings + " show_settings: " + show_settings);
        cfg.put(SettingName.BANNER(type).SHOW_SETTINGS, new_show_settings);
        return map;
    }

    public Integer getIcon() {
        return type.icon;
    }

    public String getTitle() {
        // GYM_APP_TEAM has no string resource, so it gets fixed text. Other types resolve
        // type.title through the stored context.
        return type == ActionTypeEnum.GYM_APP_TEAM ? "Спортивные сборы 2015" : context.getString(type.title);
    }

    public String getBody() {
        return type == ActionTypeEnum.GYM_APP_TEAM ? "Море, тренировки, питание, профессиональный тренинг" : context.getString(type.desc);
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

}
