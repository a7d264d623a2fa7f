/*
 * Holds an exercise type's id, icon, name, preset key and list of measures, plus the column names
 * of its table. getLocalisedName resolves a display name, falling back to an app string resource
 * looked up through ExTypeNameMapping when no name is stored.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.ArrayList;

import ru.sollenix.gymapplib.AndroidApplication;

public class ExerciseType implements Serializable {

    public static final String TABLE_NAME = "ExerciseType";

    public static final String DB_ID = "id";
    public static final String DB_NAME = "NAME";
    public static final String DB_ICON_RES = "ICON_RES";
    public static final String DB_PRESET_UID = "PRESET_UID";

    private Long id;
    private ExerciseTypeIcon icon;
    private String name;
    private String presetUID;
    /**
     * Null until getMeasures is first called, because neither constructor sets it.
     */
    private ArrayList<Measure> measures;

    /**
     * Creates the list on first call and then returns the same mutable instance, so callers add
     * measures by changing the returned list.
     */
    public ArrayList<Measure> getMeasures() {
        if (measures == null) {
            measures = new ArrayList<>();
        }

        return measures;
    }

    public ExerciseType(Long id, ExerciseTypeIcon icon, String name, String presetUID) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.presetUID = presetUID;
    }

    public String getPresetUID() {
        return presetUID;
    }

    public void setPresetUID(String presetUID) {
        this.presetUID = presetUID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ExerciseTypeIcon getIcon() {
        return icon;
    }

    public void setIcon(ExerciseTypeIcon icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves presetUID null, so getLocalisedName can only return the stored name, even when that
     * is null.
     */
    public ExerciseType(Long id, ExerciseTypeIcon icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    /**
     * A non-null name always wins, even an empty one. Only a null name with a non-empty presetUID
     * triggers the resource lookup, and presetUID must then match an ExTypeNameMapping constant
     * name exactly, or Enum.valueOf throws IllegalArgumentException.
     */
    public String getLocalisedName() {
        if (name == null && presetUID != null && !presetUID.isEmpty()) {
            return  AndroidApplication.getAppContext().getResources().
                    getString(ExTypeNameMapping.valueOf(presetUID).getResId());
        }else{
            return name;
        }
    }

    @Override
    public String toString() {
        return "ExerciseType{" +
                "id=" + id +
                ", icon=" + icon +
                ", name='" + name + '\'' +
                ", presetUID='" + presetUID + '\'' +
                ", measures=" + measures +
                '}';
    }
}
