/*
 * Holds one row that links an exercise to a training, with string constants for its table and
 * column names, a sort value, a program flag, a comment and a list of sets. The constructor fills
 * only the link, ordering, program flag, comment and sets. The deleted flag, update time, master
 * id, device id and modify date stay null until their setters run. Equality rests on the id alone
 * once both sides have one.
 */
package ru.sollenix.gymapplib.db.entity;

import java.util.List;

import ru.sollenix.gymapplib.db.observers.Entity;

public class TrainingToExercise implements Entity {

    /**
     * Table and column names as plain strings; DEVICE_ID and MODIFY_DATE name columns the same way
     * despite lacking the DB_ prefix.
     */
    public static final String TABLE_NAME = "training_to_exercises";
    public static final String DB_ID = "id";
    public static final String DB_EXERCISE_ID = "exercise_id";
    public static final String DB_TRAINING_ID = "training_id";
    public static final String DB_SORT_ID = "sort_id";
    public static final String DB_MASTER_ID = "master_id";
    public static final String DB_UPDATE_TIME = "update_time";
    public static final String DB_IS_DELETED = "is_deleted";
    public static final String DEVICE_ID = "device_id";
    public static final String MODIFY_DATE = "modify_date";
    public static final String DB_COMMENT = "comment";
    public static final String DB_BY_PROGRAM = "by_program";

    private Long id;
    private Long exerciseId;
    private Long trainingId;
    private Long sortId;
    private Long updateTime;
    private Long masterId;
    private Boolean isDeleted;
    private String deviceId;
    private Long modifyDate;
    private String comment;
    private Boolean byProgram;
    /**
     * No column constant names this list, and it is stored by reference exactly as passed to the
     * constructor or setter.
     */
    private List<TrainingExSet> trainingSets;

    /**
     * isDeleted, updateTime, masterId, deviceId and modifyDate are not parameters here, so a
     * freshly built instance has them all null.
     */
    public TrainingToExercise(Long id, Long exerciseId, Long trainingId, Long sortId, Boolean byProgram, String comment, List<TrainingExSet> trainingSets) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.trainingId = trainingId;
        this.sortId = sortId;
        this.byProgram = byProgram;
        this.comment = comment;
        this.trainingSets = trainingSets;
    }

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

    /**
     * Entity's id accessor, also used by equals, so a null id here makes equality fall back to
     * object identity.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public Long getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(Long trainingId) {
        this.trainingId = trainingId;
    }

    public Long getSortId() {
        return sortId;
    }

    public void setSortId(Long sortId) {
        this.sortId = sortId;
    }

    /**
     * Returns the boxed flag, which is null until setIsDeleted runs, so unboxing the result
     * straight into a boolean can throw.
     */
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getByProgram() {
        return byProgram;
    }

    public void setByProgram(Boolean byProgram) {
        this.byProgram = byProgram;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    /**
     * Hands back the same list object the field holds, so adding or removing sets through it
     * changes this instance.
     */
    public List<TrainingExSet> getTrainingSets() {
        return trainingSets;
    }

    public void setTrainingSets(List<TrainingExSet> trainingSets) {
        this.trainingSets = trainingSets;
    }

    /**
     * The text omits deviceId and modifyDate even though both are fields.
     */
    @Override
    public String toString() {
        return "TrainingToExercise{" +
                "id=" + id +
                ", exerciseId=" + exerciseId +
                ", trainingId=" + trainingId +
                ", sortId=" + sortId +
                ", isDeleted=" + isDeleted +
                ", byProgram=" + byProgram +
                ", comment='" + comment + '\'' +
                ", updateTime=" + updateTime +
                ", masterId=" + masterId +
                ", trainingSets=" + trainingSets +
                '}';
    }

    /**
     * Anything that is not a TrainingToExercise, including null, goes to Object.equals, which
     * compares identity and yields false for null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TrainingToExercise)) {
            return super.equals(o);
        }
        TrainingToExercise trEx = (TrainingToExercise) o;
        // If either id is unsaved (null) the comparison drops to identity, so a new row equals
        // only itself.
        if (trEx.getId() == null || this.getId() == null) {
            return super.equals(o);
        }
        // Ids decide alone: two instances with id 5 are equal even when exercise, sort value or
        // comment differ.
        return trEx.getId().equals(this.getId());
    }
}
