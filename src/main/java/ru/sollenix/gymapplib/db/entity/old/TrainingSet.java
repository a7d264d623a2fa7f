/*
 * Records one performed set of an exercise: when it happened, the stamp, exercise and training it
 * belongs to, and a list of values that getValueByPos finds by position.
 */
package ru.sollenix.gymapplib.db.entity.old;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainingSet implements Serializable {

    private Long id;
    private Date date;
    private Long trainingStampId;
    private Long exerciseId;
    private Long trainingId;
    private List<TrainingSetValue> values;

    /**
     * values is kept as given and may be null; getValues replaces a null list with an empty one on
     * first access.
     */
    public TrainingSet(Long id, Date date, Long trainingStampId, Long exerciseId, Long trainingId, List<TrainingSetValue> values) {
        this.id = id;
        this.date = date;
        this.trainingStampId = trainingStampId;
        this.exerciseId = exerciseId;
        this.trainingId = trainingId;
        this.values = values;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive long, so an id once cleared cannot be set back to null here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public Long getTrainingStampId() {
        return trainingStampId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public Long getTrainingId() {
        return trainingId;
    }

    public List<TrainingSetValue> getValues() {
        if (values == null) {
            values = new ArrayList<>();
        }
        return values;
    }

    /**
     * Scans linearly and returns the first value whose position equals the argument, so a
     * duplicate position yields the earliest entry. Null positions are skipped rather than
     * unboxed. For example, with values at positions 0 and 2, getValueByPos(1) returns null.
     */
    public TrainingSetValue getValueByPos(long position) {
        for (TrainingSetValue value : getValues()) {
            if (value.getPosition() != null && value.getPosition() == position) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "TrainingSet{" +
                "id=" + id +
                ", date=" + date +
                ", trainingStampId=" + trainingStampId +
                ", exerciseId=" + exerciseId +
                ", trainingId=" + trainingId +
                ", values=" + values +
                '}';
    }
}
