/*
 * Describes one measurement an exercise records: its kind (numeric or temporal), an upper bound
 * and a step size. It is named either by a user-given name or by a preset key that
 * getLocalisedName turns into display text.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;

public class Measure implements Serializable {


    private Long id;
    private String name;
    private String presetUID;
    private Long masterId;
    private Integer max;
    private Double step;
    private MeasureType type;

    /**
     * presetUID and masterId stay null here. The primitive max and step are boxed, so they are
     * non-null until a setter passes null.
     */
    public Measure(Long id, String name, int max, double step, MeasureType type) {
        this.id = id;
        this.name = name;
        this.max = max;
        this.step = step;
        this.type = type;
    }

    /**
     * Delegates the shared fields first, then adds the preset key that getLocalisedName falls back
     * on.
     */
    public Measure(Long id, String name, String presetUID, int max, double step, MeasureType type) {
        this(id, name, max, step, type);
        this.presetUID = presetUID;
    }

    /**
     * An explicit name always wins, even an empty one. The preset is used only when name is null
     * and presetUID is non-empty. MeasureNameMapping.valueOf throws IllegalArgumentException if
     * presetUID matches no constant, and returns null when both are missing.
     */
    public String getLocalisedName() {
        if (name == null && presetUID != null && !presetUID.isEmpty()) {
            return MeasureNameMapping.valueOf(presetUID).getMeasurementTypeString();
        } else {
            return name;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPresetUID() {
        return presetUID;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Double getStep() {
        return step;
    }

    public void setStep(Double step) {
        this.step = step;
    }

    public MeasureType getType() {
        return type;
    }

    public void setType(MeasureType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Measure{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", presetUID='" + presetUID + '\'' +
                ", masterId=" + masterId +
                ", max=" + max +
                ", step=" + step +
                ", type=" + type +
                '}';
    }
}
