/*
 * Holds one program-to-tag record as plain fields set through accessors; programId and tagId read
 * null until their primitive-long setters run.
 */
package ru.sollenix.gymapplib.programcatalog;

public class MockProgramToTag {

    private Long id;
    private Long programId;
    private Long tagId;
    private boolean deleted;

    public MockProgramToTag() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
