/*
 * Holds one numbered value of a training set; the position says which slot the value fills.
 */
package ru.sollenix.gymapplib.db.entity.old;

import java.io.Serializable;

public class TrainingSetValue implements Serializable {

    private Long id;
    /**
     * May be null. TrainingSet.getValueByPos skips such entries, so a value without a position can
     * never be found by position.
     */
    private Integer position;
    private Double value;

    /**
     * Every field may be null; only the id can be changed afterwards.
     */
    public TrainingSetValue(Long id, Integer position, Double value) {
        this.id = id;
        this.position = position;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPosition() {
        return position;
    }

    public Double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TrainingSetValue{" +
                "id=" + id +
                ", position=" + position +
                ", value=" + value +
                '}';
    }
}
