/*
 * Holds one measured number together with its SportFoodMapping preset, which supplies the row
 * icon, and its Measure, which supplies the localized unit name. The adapter reads all three to
 * fill a value slot.
 */
package ru.sollenix.gymapplib.food;

import java.io.Serializable;

import ru.sollenix.gymapplib.db.entity.Measure;

public class ValueData implements Serializable {
    /**
     * This is a boxed Double and may be null. The adapter would then display the text "null".
     */
    private Double value;
    private SportFoodMapping presetUID;
    private Measure measure;

    public ValueData(Double value, SportFoodMapping presetUID, Measure measure) {
        this.value = value;
        this.presetUID = presetUID;
        this.measure = measure;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public SportFoodMapping getPresetUID() {
        return presetUID;
    }

    public void setPresetUID(SportFoodMapping presetUID) {
        this.presetUID = presetUID;
    }

    public Measure getMeasure() {
        return measure;
    }

    public void setMeasure(Measure measure) {
        this.measure = measure;
    }
}
