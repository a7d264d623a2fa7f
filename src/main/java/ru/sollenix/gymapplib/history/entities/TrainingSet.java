/*
 * A mutable holder for one training set's id, count and two text values, filled through setters;
 * every field starts as null. setCount takes a primitive long, so the count is never null once it
 * has been set.
 */
package ru.sollenix.gymapplib.history.entities;

public class TrainingSet {

    private Long id;
    private Long count;
    private String first;
    private String second;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
