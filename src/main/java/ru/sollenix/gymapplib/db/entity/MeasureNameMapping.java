/*
 * Maps each measure to a metric and an imperial Android string resource plus a fixed master id,
 * and picks the unit label from the user's unit-system preference.
 */
package ru.sollenix.gymapplib.db.entity;

import android.preference.PreferenceManager;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;

public enum MeasureNameMapping {
    WEIGHT(R.string.kilos, R.string.lbs, 2),
    REPEAT(R.string.reps, R.string.reps, 1),
    DISTANCE_LONG(R.string.km_dot, R.string.miles, 0),
    DISTANCE_SHORT(R.string.meters, R.string.ft_dot, 3),
    TIME(R.string.time_min_sec, R.string.time_min_sec, 4),
    SIZE(R.string.cm_dot, R.string.in_dot,8),
    SWIMMINGPOOL(R.string.pools, R.string.pools,0),
    KCAL(R.string.kcal, R.string.kcal,7),
    GRAM(R.string.g_dot, R.string.g_dot,6),
    INTENSITY(R.string.intensity, R.string.intensity,5)
    ;

    private int metricResId;
    private int imperialResId;
    /**
     * Two constants share master id 0, so this value alone does not identify a single constant.
     */
    private long masterId;

    MeasureNameMapping(int metricId, int imperialId, long masterId) {
        this.metricResId = metricId;
        this.imperialResId = imperialId;
        this.masterId = masterId;
    }

    public int getMetricResId() {
        return metricResId;
    }

    public int getImperialResId() {
        return imperialResId;
    }

    public long getMasterId() {
        return masterId;
    }

    /**
     * Reads the "measure_system" default preference, falling back to "M". Only the exact value "I"
     * selects the imperial label; any other value, null included, selects the metric one. For
     * example, WEIGHT gives R.string.lbs under "I" and R.string.kilos otherwise.
     */
    public String getMeasurementTypeString(){
        String unitSystem = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).getString("measure_system", "M");

        if ("I".equals(unitSystem)) {
            return AndroidApplication.getAppContext().getResources().getString(getImperialResId());
        } else {
            return AndroidApplication.getAppContext().getResources().getString(getMetricResId());
        }
    }
}
