/*
 * Holds one program record as plain fields, which start empty from the no-argument constructor and
 * are set and read through accessors.
 */
package ru.sollenix.gymapplib.programcatalog;

public class MockProgram {

    /**
     * Boxed, so it reads null until setId runs; because setId takes a primitive, it cannot clear
     * the id back to null.
     */
    private Long id;
    private String name;
    private String content;
    private String photo;
    private boolean deleted;

    public MockProgram() {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
