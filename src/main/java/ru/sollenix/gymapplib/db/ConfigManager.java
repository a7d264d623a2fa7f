/*
 * Reads and writes named app settings through DBHelper, with a process-wide singleton holding an
 * in-memory cache of string and long values. Getters check the cache, then the database, then the
 * caller's default. Only puts fill the cache, so a value found only in the database is read from
 * it again on every call. Array settings bypass the cache and are stored as one comma-joined
 * string. Overloads that take a SQLiteDatabase pass that handle on to DBHelper's reader and
 * writer.
 */
package ru.sollenix.gymapplib.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.utils.Log;

public class ConfigManager {

    public static final String TABLE_NAME = "SETTINGS";
    public static final String NAME_KEY = "NAME_KEY";
    public static final String LONG_VALUE = "LONG_VALUE";
    public static final String STRING_VALUE = "STRING_VALUE";
    private static ConfigManager instance = null;
    /**
     * Keyed by setting name for both string and long settings. Each name must keep a single value
     * type, because the getters cast the cached object to the type they expect.
     */
    private Map<String, Object> cache = null;

    private ConfigManager() {

        cache = new HashMap<String, Object>();
    }

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ConfigManager getInstance() {
        if(instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public String get(SettingName.StringSetting name) {
        return get(name, null);
    }

    public Long get(SettingName.LongSetting name) {
        return get(name, null);
    }

    public String get(SettingName.StringSetting name, String defaultValue) {

        String value = (String) cache.get(name.getName());
        // A cached null counts as a miss, so a null stored by put is looked up in the database
        // again.
        if(value == null) {
            value = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getStringSetting(name.getName());
        }
        if(value == null) {
            value = defaultValue;
        }

        return value;
    }

    public List<String> get(SettingName.ArraySetting name) {
        return get(name, null);
    }

    public List<String> get(SettingName.ArraySetting name, List<String> defaultValue) {

        // arrays are stored as a comma-separated string
        String string_value = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getStringSetting(name.getName());
        Log.d("LOG_TAG", "array string_value: " + string_value);

        // Example: a stored "a,,b," splits into "a", "", "b"; the blank entry is skipped, giving
        // [a, b], and entries are kept untrimmed. An empty stored string gives an empty list,
        // while a null read returns defaultValue, which may itself be null.
        List<String> value = new ArrayList<String>();
        if(string_value == null) {
            value = defaultValue;
        } else {
            String[] split = string_value.split(",");
            for(String e: split){
                if(e != null && !e.trim().isEmpty()) {
                    value.add(e);
                }
            }
        }
        return value;
    }

    public Long get(SettingName.LongSetting name, Long defaultValue) {

        Long value = (Long) cache.get(name.getName());
        if(value == null) {
            value = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLongSetting(name.getName());
        }
        if(value == null) {
            value = defaultValue;
        }

        return value;
    }

    public String get(SQLiteDatabase db, SettingName.StringSetting name) {
        return get(db, name, null);
    }

    public Long get(SQLiteDatabase db, SettingName.LongSetting name) {
        return get(db, name, null);
    }

    public String get(SQLiteDatabase db, SettingName.StringSetting name, String defaultValue) {

        String value = (String) cache.get(name.getName());
        if(value == null) {
            // Follows the same lookup order as the overload without a database, but reads through
            // the given handle.
            value = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getStringSetting(db, name.getName());
        }
        if(value == null) {
            value = defaultValue;
        }

        return value;
    }

    public Long get(SQLiteDatabase db, SettingName.LongSetting name, Long defaultValue) {

        Long value = (Long) cache.get(name.getName());
        if(value == null) {
            value = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLongSetting(db, name.getName());
        }
        if(value == null) {
            value = defaultValue;
        }

        return value;
    }

    public void refresh() {
    }

    public void put(SettingName.StringSetting name, String value) {

        Log.d("LOG_TAG", "put." + name.getName() + " value: " + value);

        // The database is written before the cache, so if the write throws, the cache keeps its
        // old value.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceSetting(name.getName(), value);
        cache.put(name.getName(), value);

    }

    public void put(SettingName.ArraySetting name, List<String> value) {

        Log.d("LOG_TAG", "put." + name.getName() + " value: " + value);

        // Builds a comma-terminated string, skipping null and blank entries: [a, " ", b] becomes
        // "a,b,". Entries must not contain commas, since get splits on them. A null or empty list
        // stores "", which reads back as an empty list.
        String value_str = "";

        if(value != null && !value.isEmpty()) {
            for (String s : value) {
                if(s != null && !s.trim().isEmpty()) {
                    value_str += s + ",";
                }
            }
        }

        // Array values are not cached, which matches the array get that always reads the database.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceSetting(name.getName(), value_str);
    }

    public void put(SQLiteDatabase db, SettingName.ArraySetting name, List<String> value) {

        Log.d("LOG_TAG", "put." + name.getName() + " value: " + value);

        // Unlike the overload without a database, a null or empty list writes nothing here, so any
        // stored value stays in place.
        if(value != null && !value.isEmpty()) {
            String value_str = "";
            for (String s : value) {
                if(s != null && !s.trim().isEmpty()) {
                    value_str += s + ",";
                }
            }

            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceSetting(db, name.getName(), value_str);
        }
    }

    public void put(SettingName.LongSetting name, Long value) {

        Log.d("LOG_TAG", "put." + name.getName() + " value: " + value);

        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceSetting(name.getName(), value);
        cache.remove(name.getName());
        cache.put(name.getName(), value);
    }

    public void put(SQLiteDatabase db, SettingName.StringSetting name, String value) {

        Log.d("LOG_TAG", "put." + name.getName() + " value: " + value);

        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceSetting(db, name.getName(), value);
        cache.remove(name.getName());
        cache.put(name.getName(), value);
    }

    public void put(SQLiteDatabase db, SettingName.LongSetting name, Long value) {

        Log.d("LOG_TAG", "put." + name.getName() + " value: " + value);

        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceSetting(db, name.getName(), value);
        cache.remove(name.getName());
        cache.put(name.getName(), value);
    }

    /**
     * Deletes the stored row and drops the cached copy, so the next get cannot return the old
     * cached value.
     */
    public void clear(SettingName.StringSetting name) {
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteSetting(name.getName());
        cache.remove(name.getName());
    }

    /**
     * Drops only the in-memory copies; stored values remain and are read from the database on the
     * next get.
     */
    public void clearCachedData() {
        cache.clear();
    }

    public void clear(SQLiteDatabase db, SettingName.StringSetting name) {
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteSetting(db, name.getName());
        cache.remove(name.getName());
    }
}
