package ru.sollenix.gymapplib.customview.stat;

import ru.sollenix.gymapplib.R;

/**
 * Statistics the main page can show; the first five are shown until the user chooses others.
 */
public enum StatisticEnum {
    TRAININGS_COMPLETED(R.string.stat_trainings_completed),
    TRAININGS_LAST_30_DAYS(R.string.stat_trainings_last_30_days),
    PROGRAMS(R.string.stat_programs),
    EXERCISES(R.string.stat_exercises),
    BODY_MEASUREMENTS(R.string.stat_body_measurements),
    NUTRITION_ENTRIES(R.string.stat_nutrition_entries);

    private final int titleResId;

    StatisticEnum(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
