/*
 * Models one day of a training program. It carries identity and ordering fields, a deletion flag
 * and timestamps, and holds the day's exercises and program-to-exercise links as lists. The
 * display name comes from getLocalisedName, which prefers the stored name and otherwise resolves
 * the preset key to a localized string resource through the application context.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.entity.old.ProgramDayNameMapping;

public class ProgramDay implements Serializable {

    private Long id;
    private Long programId;
    private String name;
    private String description;
    private String presetName;
    private Long masterId;
    /**
     * Boxed, so it is null on an instance built with the no-argument constructor; unboxing
     * getIsDeleted() in a condition would then throw NullPointerException.
     */
    private Boolean isDeleted;
    private Long updateTime;
    private Long sortId;
    private String deviceId;
    private Long modifyDate;

    private List<Exercise> exercises;
    private List<ProgramToExercise> programToExerciseList;
    private List<Training> trainings;

    /**
     * Leaves every field null. All getters then return null, except the two list getters, which
     * create empty lists.
     */
    public ProgramDay() {

    }

    /**
     * The three lists are stored as given, not copied, so later changes to the caller's lists show
     * through this object.
     */
    public ProgramDay(Long id, Long programId, String name, String description, String presetName,
                      Long masterId, Boolean isDeleted, Long updateTime, Long sortId,
                      String deviceId, Long modifyDate, List<Exercise> exercises,
                      List<ProgramToExercise> programToExerciseList, List<Training> trainings) {
        this.id = id;
        this.programId = programId;
        this.name = name;
        this.description = description;
        this.presetName = presetName;
        this.masterId = masterId;
        this.isDeleted = isDeleted;
        this.updateTime = updateTime;
        this.sortId = sortId;
        this.deviceId = deviceId;
        this.modifyDate = modifyDate;
        this.exercises = exercises;
        this.programToExerciseList = programToExerciseList;
        this.trainings = trainings;
    }

    /**
     * Custom names take priority, and an empty name "" is returned as is. Only when name is null
     * and presetName is non-empty is presetName looked up with ProgramDayNameMapping.valueOf,
     * which throws IllegalArgumentException for an unknown key. Its resource id is then read from
     * the app context's resources. With both name and presetName null, the result is null.
     */
    public String getLocalisedName() {
        if (name == null && presetName != null && !presetName.isEmpty()) {
            return AndroidApplication.getAppContext().getResources().
                    getString(ProgramDayNameMapping.valueOf(presetName).getResId());
        } else {
            return name;
        }
    }

    public Long getId() {
        return id;
    }

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPresetName() {
        return presetName;
    }

    public Long getMasterId() {
        return masterId;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Long getSortId() {
        return sortId;
    }

    /**
     * Takes a primitive long, so the sort id can be replaced but never reset to null through this
     * setter.
     */
    public void setSortId(long sortId) {
        this.sortId = sortId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getModifyDate() {
        return modifyDate;
    }

    /**
     * Creates an empty list on first read, so callers can add to the returned list and the
     * additions stay in this day.
     */
    public List<Exercise> getExercises() {
        if (exercises == null) {
            exercises = new ArrayList<>();
        }
        return exercises;
    }

    /**
     * Same lazy creation as getExercises: the returned list is the stored one, not a copy.
     */
    public List<ProgramToExercise> getProgramToExerciseList() {
        if (programToExerciseList == null) {
            programToExerciseList = new ArrayList<>();
        }
        return programToExerciseList;
    }

    public void setProgramToExerciseList(List<ProgramToExercise> programToExerciseList) {
        this.programToExerciseList = programToExerciseList;
    }

    /**
     * Prints only a subset of the fields. description, updateTime, deviceId, modifyDate,
     * programToExerciseList and trainings are left out, and exercises shows null until the list
     * has been read or set.
     */
    @Override
    public String toString() {
        return "ProgramDay{" +
                "id=" + id +
                ", programId=" + programId +
                ", name='" + name + '\'' +
                ", presetName='" + presetName + '\'' +
                ", masterId=" + masterId +
                ", isDeleted=" + isDeleted +
                ", sortId=" + sortId +
                ", exercises=" + exercises +
                '}';
    }
}
