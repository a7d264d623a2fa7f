/*
 * Holds a catalog's id, name and master id, which are fixed by the constructor, plus an exercise
 * list that is attached afterwards through setExercises or created empty on first read. toString
 * prints the list as it is held, so it shows null until the list has been set or read.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Catalog implements Serializable {

    private Long id;
    private String name;
    private Long masterId;
    private List<Exercise> exercises;

    public Catalog(Long id, String name, Long masterId) {
        this.id = id;
        this.name = name;
        this.masterId = masterId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getMasterId() {
        return masterId;
    }

    public List<Exercise> getExercises() {
        // Creating the list on first read lets callers add to the returned list and keep the
        // additions in this catalog. A list passed to setExercises is kept as given, not copied.
        if (exercises == null) {
            exercises = new ArrayList<>();
        }
        return exercises;
    }

    public void setExercises(List<Exercise> exercises) {
        this.exercises = exercises;
    }

    @Override
    public String toString() {
        return "Catalog{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", masterId=" + masterId +
                ", exercises=" + exercises +
                '}';
    }
}
