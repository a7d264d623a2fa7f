/*
 * Holds one calendar day and the TrainingRepsItem for each training done that day, in the order
 * they were added. Setters return this for chaining, and setTrainings replaces the list that
 * addTraining later appends to.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainingRepsData {
    private Date date = null;
    private List<TrainingRepsItem> trainings = new ArrayList<TrainingRepsItem>();

    public Date getDate() {
        return date;
    }

    public TrainingRepsData setDate(Date date) {
        this.date = date;
        return this;
    }

    public List<TrainingRepsItem> getTrainings() {
        return trainings;
    }

    public TrainingRepsData setTrainings(List<TrainingRepsItem> trainings) {
        this.trainings = trainings;
        return this;
    }

    public TrainingRepsData addTraining(TrainingRepsItem training) {
        this.trainings.add(training);
        return  this;
    }
}
