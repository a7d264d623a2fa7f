package ru.sollenix.gymapplib.utils.timer.settings;

/** Told by SettingsNotificator when a setting it listens to changes. */
public interface SettingsObserver {

    void onSettingUpdate(long value, SettingType type);
}
