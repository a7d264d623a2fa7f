/*
 * Holds a muscle's id, name and master id. Only the name can be changed after construction.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;

public class Muscle implements Serializable {

    private Long id;
    private String name;
    private Long masterId;

    /**
     * The primitive parameters mean a null id or master id cannot be passed, so getId never
     * returns null for an instance built here.
     */
    public Muscle(long id, String name, long masterId) {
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Muscle{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", masterId=" + masterId +
                '}';
    }
}
