/*
 * Lists the two measure kinds, each tied to a fixed int code.
 */
package ru.sollenix.gymapplib.db.entity;

public enum MeasureType {
    Numeric(0),
    Temporal(1);

    public final int code;

    MeasureType(int code) {
        this.code = code;
    }

    /**
     * Reverses the code by scanning values(), so 1 gives Temporal. Any code other than 0 or 1
     * throws IllegalArgumentException instead of returning null.
     */
    public static MeasureType getByCode(int code) {
        for (MeasureType measureType : MeasureType.values()) {
            if (measureType.code == code) {
                return measureType;
            }
        }
        throw new IllegalArgumentException("Not found Enum with code: " + code);
    }
}
