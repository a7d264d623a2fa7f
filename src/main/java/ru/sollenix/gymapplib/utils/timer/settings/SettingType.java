package ru.sollenix.gymapplib.utils.timer.settings;

public enum SettingType {
    /** Length of the rest countdown ("set_timer_time"). */
    TIMER_TIME
}
