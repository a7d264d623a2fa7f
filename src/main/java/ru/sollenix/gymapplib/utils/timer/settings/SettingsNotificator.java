/*
 * Keeps, for each setting type, the observers to call and pushes a new value to every observer of
 * that type. Registration, removal and lookup hold the class lock. notifyUpdate copies the type's
 * list under that same lock and calls the observers only after releasing it, so a callback may add
 * or remove observers without disturbing the loop or blocking other threads.
 */
package ru.sollenix.gymapplib.utils.timer.settings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Keeps the observers of each setting and tells them when the settings screen changes it. */
public class SettingsNotificator {

    /**
     * A type's list is created on its first add and stays in the map, possibly empty, after its
     * last observer is removed.
     */
    private static final Map<SettingType, List<SettingsObserver>> OBSERVERS = new EnumMap<>(SettingType.class);

    public static synchronized boolean contains(SettingType type, SettingsObserver observer) {
        List<SettingsObserver> list = OBSERVERS.get(type);
        return list != null && list.contains(observer);
    }

    /**
     * There is no duplicate check: an observer added twice is called twice per update, and one
     * removeListener call drops only one of its entries.
     */
    public static synchronized void addListener(SettingType type, SettingsObserver observer) {
        List<SettingsObserver> list = OBSERVERS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            OBSERVERS.put(type, list);
        }
        list.add(observer);
    }

    public static synchronized void removeListener(SettingType type, SettingsObserver observer) {
        List<SettingsObserver> list = OBSERVERS.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    protected static void notifyUpdate(long value, SettingType type) {
        List<SettingsObserver> copy;
        synchronized (SettingsNotificator.class) {
            List<SettingsObserver> list = OBSERVERS.get(type);
            copy = list == null ? new ArrayList<SettingsObserver>() : new ArrayList<>(list);
        }
        for (SettingsObserver observer : copy) {
            observer.onSettingUpdate(value, type);
        }
    }
}
