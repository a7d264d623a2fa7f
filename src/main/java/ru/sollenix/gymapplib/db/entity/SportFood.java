/*
 * Holds one row of the SPORTFOOD table as a mutable, serializable object whose settings come in
 * two parallel sets, first and second. Each set has a measure id, daily rate, preset name, max
 * wheel value and wheel step. The upper-case constants name the table and its columns, one per
 * field, and the fields carry the values in nullable wrapper types. The class only stores and
 * prints these values. It does not override equals or hashCode, so two instances with the same id
 * are still different objects in a set or map.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;

public class SportFood implements Serializable {

    /**
     * Table and column names here are all upper case, while ProgramToExercise and Training use
     * lower case, so take each name from its constant rather than typing it.
     */
    public static final String TABLE_NAME = "SPORTFOOD";
    public static final String ID = "ID";
    public static final String MASTER_ID = "MASTER_ID";
    /**
     * Each FIRST_ constant has a SECOND_ twin, so adding a setting to one set means adding the
     * column, field, constructor argument, accessors and toString entry for both.
     */
    public static final String FIRST_VALUE_MEASURE_ID = "FIRST_VALUE_MEASURE_ID";
    public static final String SECOND_VALUE_MEASURE_ID = "SECOND_VALUE_MEASURE_ID";
    public static final String FIRST_VALUE_DAILY_RATE = "FIRST_VALUE_DAILY_RATE";
    public static final String SECOND_VALUE_DAILY_RATE = "SECOND_VALUE_DAILY_RATE";
    public static final String FIRST_VALUE_PRESET_NAME = "FIRST_VALUE_PRESET_NAME";
    public static final String SECOND_VALUE_PRESET_NAME = "SECOND_VALUE_PRESET_NAME";
    public static final String FIRST_VALUE_MAX_WHEEL_VALUE = "FIRST_VALUE_MAX_WHEEL_VALUE";
    public static final String SECOND_VALUE_MAX_WHEEL_VALUE = "SECOND_VALUE_MAX_WHEEL_VALUE";
    public static final String FIRST_VALUE_WHEEL_STEP = "FIRST_VALUE_WHEEL_STEP";
    public static final String SECOND_VALUE_WHEEL_STEP = "SECOND_VALUE_WHEEL_STEP";

    /**
     * Every field is a wrapper type and may be null, including those the constructor receives,
     * since no argument is checked.
     */
    private Long id;
    private Long masterId;
    private Long firstValueMeasureId;
    private Long secondValueMeasureId;
    /**
     * Daily rates and wheel steps are Double, so fractions such as 0.5 are kept, while the max
     * wheel values below are Integer and hold whole numbers only.
     */
    private Double firstValueDailyRate;
    private Double secondValueDailyRate;
    private String firstValuePresetName;
    private String secondValuePresetName;
    private Integer firstValueMaxWheelValue;
    private Integer secondValueMaxWheelValue;
    private Double firstValueWheelStep;
    private Double secondValueWheelStep;

    /**
     * After id and masterId, the arguments run in pairs, first value then second value, for
     * measure id, daily rate, preset name, max wheel value and wheel step. Swapping two neighbours
     * of the same type still compiles, so check the order when calling.
     */
    public SportFood(Long id, Long masterId, Long firstValueMeasureId, Long secondValueMeasureId,
                     Double firstValueDailyRate, Double secondValueDailyRate,
                     String firstValuePresetName, String secondValuePresetName,
                     Integer firstValueMaxWheelValue, Integer secondValueMaxWheelValue,
                     Double firstValueWheelStep, Double secondValueWheelStep) {
        this.id = id;
        this.masterId = masterId;
        this.firstValueMeasureId = firstValueMeasureId;
        this.secondValueMeasureId = secondValueMeasureId;
        this.firstValueDailyRate = firstValueDailyRate;
        this.secondValueDailyRate = secondValueDailyRate;
        this.firstValuePresetName = firstValuePresetName;
        this.secondValuePresetName = secondValuePresetName;
        this.firstValueMaxWheelValue = firstValueMaxWheelValue;
        this.secondValueMaxWheelValue = secondValueMaxWheelValue;
        this.firstValueWheelStep = firstValueWheelStep;
        this.secondValueWheelStep = secondValueWheelStep;
    }

    /**
     * The accessors below return and store each field exactly as held, with no copying, defaults
     * or range checks.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Long getFirstValueMeasureId() {
        return firstValueMeasureId;
    }

    public void setFirstValueMeasureId(Long firstValueMeasureId) {
        this.firstValueMeasureId = firstValueMeasureId;
    }

    public Long getSecondValueMeasureId() {
        return secondValueMeasureId;
    }

    public void setSecondValueMeasureId(Long secondValueMeasureId) {
        this.secondValueMeasureId = secondValueMeasureId;
    }

    public Double getFirstValueDailyRate() {
        return firstValueDailyRate;
    }

    public void setFirstValueDailyRate(Double firstValueDailyRate) {
        this.firstValueDailyRate = firstValueDailyRate;
    }

    public Double getSecondValueDailyRate() {
        return secondValueDailyRate;
    }

    public void setSecondValueDailyRate(Double secondValueDailyRate) {
        this.secondValueDailyRate = secondValueDailyRate;
    }

    public String getFirstValuePresetName() {
        return firstValuePresetName;
    }

    public void setFirstValuePresetName(String firstValuePresetName) {
        this.firstValuePresetName = firstValuePresetName;
    }

    public String getSecondValuePresetName() {
        return secondValuePresetName;
    }

    public void setSecondValuePresetName(String secondValuePresetName) {
        this.secondValuePresetName = secondValuePresetName;
    }

    public Integer getFirstValueMaxWheelValue() {
        return firstValueMaxWheelValue;
    }

    public void setFirstValueMaxWheelValue(Integer firstValueMaxWheelValue) {
        this.firstValueMaxWheelValue = firstValueMaxWheelValue;
    }

    public Integer getSecondValueMaxWheelValue() {
        return secondValueMaxWheelValue;
    }

    public void setSecondValueMaxWheelValue(Integer secondValueMaxWheelValue) {
        this.secondValueMaxWheelValue = secondValueMaxWheelValue;
    }

    public Double getFirstValueWheelStep() {
        return firstValueWheelStep;
    }

    public void setFirstValueWheelStep(Double firstValueWheelStep) {
        this.firstValueWheelStep = firstValueWheelStep;
    }

    public Double getSecondValueWheelStep() {
        return secondValueWheelStep;
    }

    public void setSecondValueWheelStep(Double secondValueWheelStep) {
        this.secondValueWheelStep = secondValueWheelStep;
    }

    /**
     * Lists every field. The two preset names are wrapped in single quotes, so an empty name shows
     * as '' and a null one as 'null'.
     */
    @Override
    public String toString() {
        return "SportFood{" +
                "id=" + id +
                ", masterId=" + masterId +
                ", firstValueMeasureId=" + firstValueMeasureId +
                ", secondValueMeasureId=" + secondValueMeasureId +
                ", firstValueDailyRate=" + firstValueDailyRate +
                ", secondValueDailyRate=" + secondValueDailyRate +
                ", firstValuePresetName='" + firstValuePresetName + '\'' +
                ", secondValuePresetName='" + secondValuePresetName + '\'' +
                ", firstValueMaxWheelValue=" + firstValueMaxWheelValue +
                ", secondValueMaxWheelValue=" + secondValueMaxWheelValue +
                ", firstValueWheelStep=" + firstValueWheelStep +
                ", secondValueWheelStep=" + secondValueWheelStep +
                '}';
    }
}
