/*
 * Holds one tag record as plain fields set through accessors; id and typeId read null until their
 * primitive-long setters run.
 */
package ru.sollenix.gymapplib.programcatalog;

public class MockProgramTag {

    private Long id;
    private String name;
    private Long typeId;
    private boolean deleted;

    public MockProgramTag() {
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

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
