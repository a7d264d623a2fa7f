/*
 * Holds a display name and an icon string for a list entry, plus an optional object carried with
 * it. The two-argument constructor leaves that object null, and every field can be replaced later
 * through its setter.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

public class IconNameItem {
    private String stringName;
    private String icon;
    /**
     * Payload attached to the entry; it is null unless the three-argument constructor or setObject
     * supplied one.
     */
    private Object object;

    public String getStringName() {
        return stringName;
    }

    public void setStringName(String stringName) {
        this.stringName = stringName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public IconNameItem(String stringName, String icon) {
        this.stringName = stringName;
        this.icon = icon;
    }

    public IconNameItem(String stringName, String icon, Object object) {
        this.stringName = stringName;
        this.icon = icon;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
