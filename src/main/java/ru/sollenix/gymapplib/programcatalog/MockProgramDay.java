/*
 * Holds one program day record as plain fields, which start empty from the no-argument constructor
 * and are set and read through accessors.
 */
package ru.sollenix.gymapplib.programcatalog;

public class MockProgramDay {

    /**
     * The id, programId and sortId fields are boxed, so each getter returns null until its setter
     * runs. The setters take primitive longs, so none of these fields can be reset to null.
     */
    private Long id;
    private String name;
    private String description;
    private Long programId;
    private Long sortId;
    private boolean deleted;

    public MockProgramDay() {
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public Long getSortId() {
        return sortId;
    }

    public void setSortId(long sortId) {
        this.sortId = sortId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
