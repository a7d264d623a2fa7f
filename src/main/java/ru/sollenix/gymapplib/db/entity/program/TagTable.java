/*
 * Serializable holder for one value from each of five program tag enums: gender, days per week,
 * main goal, training level and workout type. Each field may be null and stays null after the
 * no-argument constructor until its setter runs.
 */
package ru.sollenix.gymapplib.db.entity.program;

import java.io.Serializable;

/**
 * Java serialization works for this class because all five field types are enums, which Java
 * serializes by name.
 */
public class TagTable implements Serializable {

    private TargetGender targetGender;
    private DaysPerWeek daysPerWeek;
    private MainGoalTag mainGoalTag;
    private TrainingLevel trainingLevel;
    private WorkoutType workoutType;

    public TagTable() {
    }

    /**
     * The parameter order differs from the field order: days per week comes first, target gender
     * third and workout type last.
     */
    public TagTable(DaysPerWeek daysPerWeek, MainGoalTag mainGoalTag, TargetGender targetGender, TrainingLevel trainingLevel, WorkoutType workoutType) {
        this.daysPerWeek = daysPerWeek;
        this.mainGoalTag = mainGoalTag;
        this.targetGender = targetGender;
        this.trainingLevel = trainingLevel;
        this.workoutType = workoutType;
    }

    public TargetGender getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(TargetGender targetGender) {
        this.targetGender = targetGender;
    }

    public DaysPerWeek getDaysPerWeek() {
        return daysPerWeek;
    }

    public void setDaysPerWeek(DaysPerWeek daysPerWeek) {
        this.daysPerWeek = daysPerWeek;
    }

    public MainGoalTag getMainGoalTag() {
        return mainGoalTag;
    }

    public void setMainGoalTag(MainGoalTag mainGoalTag) {
        this.mainGoalTag = mainGoalTag;
    }

    public TrainingLevel getTrainingLevel() {
        return trainingLevel;
    }

    public void setTrainingLevel(TrainingLevel trainingLevel) {
        this.trainingLevel = trainingLevel;
    }

    public WorkoutType getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(WorkoutType workoutType) {
        this.workoutType = workoutType;
    }

}
