/*
 * Holds one read-only statistic entry: a value kept as a string, tied to an exercise and a
 * training, with two dates.
 */
package ru.sollenix.gymapplib.db.entity.old;

import java.io.Serializable;
import java.util.Date;

public class TrainingStat implements Serializable {

    private Date date;
    private Date trainingDate;
    private Long exerciseId;
    private String value;
    private Long trainingId;

    /**
     * No field can be changed after construction. There is no toString, so printing an instance
     * shows Object's default form.
     */
    public TrainingStat(Date date, Date trainingDate, Long exerciseId, String value, Long trainingId) {
        this.date = date;
        this.trainingDate = trainingDate;
        this.exerciseId = exerciseId;
        this.value = value;
        this.trainingId = trainingId;
    }

    public Date getDate() {
        return date;
    }

    public Date getTrainingDate() {
        return trainingDate;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public String getValue() {
        return value;
    }

    public Long getTrainingId() {
        return trainingId;
    }
}
