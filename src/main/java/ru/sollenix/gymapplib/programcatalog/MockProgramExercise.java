/*
 * Holds one program exercise record as plain fields, which start empty from the no-argument
 * constructor and are set and read through accessors.
 */
package ru.sollenix.gymapplib.programcatalog;

public class MockProgramExercise {

    /**
     * The four Long fields read null until they are set. Their setters take primitive longs, so
     * once set, a field cannot be cleared back to null.
     */
    private Long id;
    private Long dayId;
    private Long exerciseId;
    private Long sortId;
    private String comment;
    private boolean deleted;

    public MockProgramExercise() {
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(long dayId) {
        this.dayId = dayId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public Long getSortId() {
        return sortId;
    }

    public void setSortId(long sortId) {
        this.sortId = sortId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
