/*
 * Defines the keys for stored settings as constants, each wrapping a slash-separated path string.
 * The subclass a key is built from (StringSetting, LongSetting, ArraySetting) adds no behaviour,
 * so the class itself is the only mark of what kind of value goes with the key. BANNER(...) builds
 * a fresh pair of keys per banner action type, with the type's enum name inside the path.
 */
package ru.sollenix.gymapplib.db;

import ru.sollenix.gymapplib.dialog.BannerManager;

public class SettingName {

    public static final StringSetting CURRENT_LANG = new StringSetting("Client/lang/current");

    public static final StringSetting DEVICE_ID = new StringSetting("Master/auth/device_id");
    public static final StringSetting USER_TOKEN = new StringSetting("Master/auth/user_token");
    public static final StringSetting TEMP_PASSWORD = new StringSetting("Master/auth/temp_password");
    public static final StringSetting LOGIN = new StringSetting("Master/auth/login");

    public static final LongSetting UPDATE_DATE = new LongSetting("Master/upload/sync_date");
    public static final LongSetting USER_UPDATE_TIME = new LongSetting("Master/upload/user_update_time");
    public static final LongSetting USER_ID = new LongSetting("Master/auth/user_id");
    public static final LongSetting START_COUNT = new LongSetting("Client/banner/start_count");

    public static final LongSetting CURRENT_PROGRAM = new LongSetting("Client/training/current_program");
    public static final LongSetting CURRENT_PROGRAM_MY = new LongSetting("Client/training/current_program_my");


    /**
     * Each call returns a new BANNER whose two keys embed typeEnum.name(); for a constant named X
     * the keys are "Client/banner/X/show_settings" and "Client/banner/X/expiration_date".
     */
    public static BANNER BANNER(BannerManager.ActionTypeEnum typeEnum){
        return new BANNER(typeEnum);
    }

    /**
     * The constructor is package-private, so only code in this package can create new keys;
     * getName() returns the path exactly as given.
     */
    public static class DbSetting {
        private String name;

        DbSetting(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class ArraySetting extends DbSetting {
        ArraySetting(String name) {
            super(name);
        }
    }

    public static class LongSetting extends DbSetting {
        LongSetting(String name) {
            super(name);
        }
    }

    public static class StringSetting extends DbSetting {
        StringSetting(String name) {
            super(name);
        }
    }

    public static class BANNER {

        public ArraySetting SHOW_SETTINGS;
        public LongSetting EXPIRATION_DATE;

        /**
         * The private constructor makes the static BANNER(...) factory the only way to obtain
         * these per-type keys.
         */
        private BANNER(BannerManager.ActionTypeEnum typeEnum) {
            SHOW_SETTINGS = new ArraySetting("Client/banner/" + typeEnum.name() + "/show_settings");
            EXPIRATION_DATE = new LongSetting("Client/banner/" + typeEnum.name() + "/expiration_date");
        }
    }
}
