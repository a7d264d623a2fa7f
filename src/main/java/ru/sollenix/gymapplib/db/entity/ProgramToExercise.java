/*
 * Holds one row of the program_to_exercises table as a mutable, serializable object. The string
 * constants name the table and its columns, and the private fields hold the same values in Java
 * wrapper types, so any of them can be null. No field is checked or derived from another. In
 * particular, exerciseId and the embedded exercise are stored separately, so whoever changes one
 * has to keep the other in step.
 */
package ru.sollenix.gymapplib.db.entity;

public class ProgramToExercise implements java.io.Serializable {
    public static final String TABLE_NAME = "program_to_exercises";

    public static final String DB_ID = "id";
    public static final String DB_DAY_ID = "day_id";
    public static final String DB_EXERCISE_ID  = "exercise_id";
    public static final String DB_SORT_ID = "sort_id";
    public static final String DB_MASTER_ID = "master_id";
    public static final String DB_IS_DELETED = "is_deleted";
    public static final String DB_UPDATE_TIME = "update_time";
    public static final String DB_COMMENT = "comment";

    /**
     * Column names for deviceId and modifyDate are declared apart from the DB_ group and without
     * its prefix, so a scan for DB_ constants misses them.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String MODIFY_DATE = "modify_date";

    /**
     * Takes every field in one call, in the order id, dayId, exerciseId, sortId, masterId,
     * isDeleted, updateTime, deviceId, modifyDate, comment, exercise; nothing is validated, so
     * nulls are stored as given.
     */
    public ProgramToExercise(Long id, Long dayId, Long exerciseId, Long sortId,
                             Long masterId, Boolean isDeleted, Long updateTime, String deviceId,
                             Long modifyDate, String comment, Exercise exercise) {
        this.id = id;
        this.dayId = dayId;
        this.exerciseId = exerciseId;
        this.sortId = sortId;
        this.masterId = masterId;
        this.isDeleted = isDeleted;
        this.updateTime = updateTime;
        this.deviceId = deviceId;
        this.modifyDate = modifyDate;
        this.comment = comment;
        this.exercise = exercise;
    }

    private Long id;
    private Long dayId;
    private Long exerciseId;
    private Long sortId;
    private Long masterId;
    /**
     * Boxed, so it can be true, false or null, and callers that unbox it need a null check first.
     */
    private Boolean isDeleted;
    private Long updateTime;
    private String deviceId;
    private Long modifyDate;
    private String comment;
    /**
     * Object form of the exercise; setExercise and setExerciseId never touch each other's field.
     */
    private Exercise exercise;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public Long getSortId() {
        return sortId;
    }

    public void setSortId(Long sortId) {
        this.sortId = sortId;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

}
