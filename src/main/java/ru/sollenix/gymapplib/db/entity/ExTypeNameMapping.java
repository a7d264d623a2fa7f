/*
 * Links each exercise type preset to its display string resource, a cardio flag and an equipment
 * master id, with a lookup back from that id.
 */
package ru.sollenix.gymapplib.db.entity;

import ru.sollenix.gymapplib.R;

public enum ExTypeNameMapping {
    DUMBBELL(R.string.dumbbell, false, 1L),
    KETTLEBELL(R.string.kettlebell, false, 3L),
    QUANTITY(R.string.quantity, false, 8L),
    MACHINE(R.string.exerciser, false, 9L),
    BARBELL(R.string.barbell, false, 10L),
    LONG_DISTANCE(R.string.jogging_1, true, 11L),
    SWIMMING(R.string.swimming, true, 12L),
    AEROBICS(R.string.aerobics, true, 13L),
    BICYCLE(R.string.bicycle, true, 14L),
    /**
     * WEIGHT and SIZE share equipment id 0, so a lookup by 0 returns WEIGHT, the first in
     * declaration order.
     */
    WEIGHT(R.string.weight_2, false, 0L), SIZE(R.string.size, false, 0L);

    private int resId;
    private boolean isCardio;
    private long equipMasterId;

    ExTypeNameMapping(int id, boolean isCardio, long equipMasterId) {
        this.resId = id;
        this.isCardio = isCardio;
        this.equipMasterId = equipMasterId;
    }

    public int getResId() {
        return resId;
    }

    public boolean isCardio() {
        return isCardio;
    }

    public long getEquipMasterId() {
        return equipMasterId;
    }


    /**
     * Scans constants in declaration order and returns the first match, or null if none matches.
     * It is an instance method that ignores its receiver, so DUMBBELL.getByEquipMasterId(10)
     * returns BARBELL.
     */
    public ExTypeNameMapping getByEquipMasterId(long id) {
        ExTypeNameMapping nameMapping = null;
        for (ExTypeNameMapping valueOfMapping : values()) {
            if (valueOfMapping.getEquipMasterId() == id) {
                nameMapping = valueOfMapping;
                break;
            }
        }
        return nameMapping;
    }
}
