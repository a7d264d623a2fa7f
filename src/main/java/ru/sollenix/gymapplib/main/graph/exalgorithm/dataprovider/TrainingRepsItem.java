/*
 * Holds the sets of one training for one exercise in insertion order. setReps replaces the list
 * that addReps appends to, and both return this for chaining.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;

public class TrainingRepsItem {
    private List<TrainingExSet> reps = new ArrayList<TrainingExSet>();

    public List<TrainingExSet> getReps() {
        return reps;
    }

    public TrainingRepsItem setReps(List<TrainingExSet> reps) {
        this.reps = reps;
        return this;
    }

    public TrainingRepsItem addReps(TrainingExSet reps) {
        this.reps.add(reps);
        return this;
    }
}
