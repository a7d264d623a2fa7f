/*
 * Describes one exercise as a data record and supplies the column names of the EXERCISE table,
 * with nested holders for the EXERCISELANG, LEVEL, EQUIPMENT, TYPE and MECHANICS tables.
 * Constructors and setters fill the fields, and getters hand them back unchanged. The exceptions
 * are getLocalisedName, which picks between the user-entered and the base name, and
 * getAllTechniqueBytes, which packs the filled technique slots into a list. Two instances count as
 * the same exercise only through their ids, and getId implements the Entity interface.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.observers.Entity;

public class Exercise implements Serializable, Entity {

    /**
     * Sole basis of equals and hashCode, so two records that both have a null id never compare
     * equal unless they are the same object.
     */
    private Long id;
    private String deviceId;
    private Long modifyDate;
    private Long updateTime;
    private Long masterId;
    private Boolean is_deleted;

    private ExerciseType type;
    /**
     * Fallback name: getLocalisedName returns it whenever user_name is null or empty.
     */
    private String name;

    private String description;
    /**
     * Preferred display name: getLocalisedName returns it whenever it is non-null and non-empty.
     */
    private String user_name;
    private String level;
    private String technique_1;
    private String technique_2;
    private String technique_3;
    private String technique_4;
    private String video;

    private String mechanics;
    private String equipment;
    private String general_type;
    /**
     * Kept as whatever list reference was passed in, and it may be null when a constructor without
     * it was used.
     */
    private List<Muscle> secondary_muscles;
    private Muscle primary_muscle;

    private Boolean is_striked;

    /**
     * Optional binary payloads for the four technique slots; a null slot is left out by
     * getAllTechniqueBytes, but an empty array is not.
     */
    private byte[] techniqueBytes1;
    private byte[] techniqueBytes2;
    private byte[] techniqueBytes3;
    private byte[] techniqueBytes4;

    public static final String TABLE_NAME = "EXERCISE";

    public static final String ID = "ID";

    public static final String TYPE_ID = "TYPE_ID";
    /**
     * This constant is named USER_NAME, but the column it names is "NAME", the same column name
     * the ExerciseLang table uses.
     */
    public static final String USER_NAME = "NAME";
    public static final String LEGACY_PRESET_UID = "PRESET_UID";

    /**
     * Prefix for the four numbered photo columns; the USER_PHOTO_1..4 constants below append the
     * slot number to it.
     */
    public static final String ABSTRACT_USER_PHOTO_ = "USER_PHOTO_"; //1-4

    public static final String COMMENT = "COMMENT";
    /**
     * This constant is named USER_DESCRIPTION, but the column it names is plain "DESCRIPTION".
     */
    public static final String USER_DESCRIPTION = "DESCRIPTION";
    public static final String TECHNIQUE_1 = "TECHNIQUE_1";
    public static final String TECHNIQUE_2 = "TECHNIQUE_2";
    public static final String TECHNIQUE_3 = "TECHNIQUE_3";
    public static final String TECHNIQUE_4 = "TECHNIQUE_4";
    public static final String VIDEO = "VIDEO";

    public static final String LEVEL_ID = "LEVEL_ID";
    public static final String MECHANICS_ID = "MECHANICS_ID";
    public static final String EQUIPMENT_ID = "EQUIPMENT_ID";
    public static final String GENERAL_TYPE_ID = "GENERAL_TYPE_ID";

    public static final String IS_STRIKED = "IS_STRIKED";

    public static final String IS_DELETED = "IS_DELETED";
    public static final String MASTER_ID = "MASTER_ID";
    public static final String UPDATE_TIME = "UPDATE_TIME";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String MODIFY_DATE = "MODIFY_DATE";
    public static final String CATALOG_ID = "CATALOG_ID";

    /**
     * String plus int concatenation of constants is folded at compile time, giving "USER_PHOTO_1"
     * here and "USER_PHOTO_2".."USER_PHOTO_4" below, so these can be used wherever a constant
     * expression is required.
     */
    public static final String USER_PHOTO_1 = ABSTRACT_USER_PHOTO_ + 1;
    public static final String USER_PHOTO_2 = ABSTRACT_USER_PHOTO_ + 2;
    public static final String USER_PHOTO_3 = ABSTRACT_USER_PHOTO_ + 3;
    public static final String USER_PHOTO_4 = ABSTRACT_USER_PHOTO_ + 4;

    /**
     * The nested table holders are inner classes, but they hold only compile-time constants, so
     * code reads them as Exercise.ExerciseLang.TABLE_NAME without any instance.
     */
    public class ExerciseLang{
        public static final String TABLE_NAME="EXERCISELANG";

        public static final String EXERCISE_ID = "EXERCISE_ID";
        public static final String LANG_ID = "LANG_ID";
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
    }

    public class Level{
        public static final String TABLE_NAME="LEVEL";

        public static final String ID = "ID";
        public static final String NAME = "NAME";
        public static final String LANG_ID = "LANG_ID";
        public static final String MASTER_ID = "MASTER_ID";
    }

    public class Equipment{
        public static final String TABLE_NAME="EQUIPMENT";

        public static final String ID = "ID";
        public static final String NAME = "NAME";
        public static final String LANG_ID = "LANG_ID";
        public static final String MASTER_ID = "MASTER_ID";
    }

    public class GeneralType{
        /**
         * The table name here is "TYPE", not the class name, so queries must use this constant
         * rather than a name built from the class.
         */
        public static final String TABLE_NAME="TYPE";

        public static final String ID = "ID";
        public static final String NAME = "NAME";
        public static final String LANG_ID = "LANG_ID";
        public static final String MASTER_ID = "MASTER_ID";
    }

    public class Mechanics{
        public static final String TABLE_NAME="MECHANICS";

        public static final String ID = "ID";
        public static final String NAME = "NAME";
        public static final String LANG_ID = "LANG_ID";
        public static final String MASTER_ID = "MASTER_ID";
    }

    /**
     * Leaves every field null; the caller must set at least the id before equals can match this
     * record to another.
     */
    public Exercise(){

    }

    public Exercise(Long id) {
        this.id = id;
    }

    public String getPresetUID() {
        return null;
    }

    /**
     * Stores the third argument as user_name and the fourth as name, so getLocalisedName shows the
     * third argument unless it is null or empty.
     */
    public Exercise(Long id, ExerciseType type, String exercise_name, String ex_preset_uid) {
        this.id = id;

        this.type = type;
        this.user_name = exercise_name;
        this.name = ex_preset_uid;
    }

    /**
     * Delegates every field except the four byte slots to the 17-argument constructor, then stores
     * the arrays by reference, without copying them.
     */
    public Exercise(Long id, ExerciseType type, String name, String description, String user_name, String level, String technique_1, String technique_2, String technique_3, String technique_4, String video, String equipment, String mechanics, String general_type, List<Muscle> secondary_muscles, Muscle primary_muscle, Boolean is_striked, byte[] techniqueBytes1, byte[] techniqueBytes2, byte[] techniqueBytes3, byte[] techniqueBytes4) {
        this(id, type, name, description, user_name, level, technique_1, technique_2, technique_3, technique_4, video, equipment, mechanics, general_type, secondary_muscles, primary_muscle, is_striked);

        this.techniqueBytes1 = techniqueBytes1;
        this.techniqueBytes2 = techniqueBytes2;
        this.techniqueBytes3 = techniqueBytes3;
        this.techniqueBytes4 = techniqueBytes4;
    }

    /**
     * Plain field assignment with no validation; the secondary_muscles list and the primary_muscle
     * are shared with the caller, not copied.
     */
    public Exercise(Long id, ExerciseType type, String name, String description, String user_name, String level, String t1, String t2, String t3, String t4, String video, String equipment, String mechanics, String general_type, List<Muscle> secondary_muscles
            , Muscle primary_muscle, Boolean striked) {

        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.user_name = user_name;
        this.level = level;
        this.technique_1 = t1;
        this.technique_2 = t2;
        this.technique_3 = t3;
        this.technique_4 = t4;
        this.video = video;
        this.equipment = equipment;
        this.mechanics = mechanics;
        this.general_type = general_type;
        this.secondary_muscles = secondary_muscles;
        this.primary_muscle = primary_muscle;
        this.is_striked = striked;
    }

    public byte[] getTechniqueBytes1() {
        return techniqueBytes1;
    }

    /**
     * Walks slots 1 to 4 in order and skips nulls, so list positions do not match slot numbers:
     * with only slots 1 and 3 set, the result has size 2 and slot 3 sits at index 1. It returns an
     * empty list when all slots are null, never null.
     */
    public List<byte[]> getAllTechniqueBytes() {
        List<byte[]> techList = new ArrayList<>();

        if (techniqueBytes1 != null) {
            techList.add(techniqueBytes1);
        }

        if (techniqueBytes2 != null) {
            techList.add(techniqueBytes2);
        }

        if (techniqueBytes3 != null) {
            techList.add(techniqueBytes3);
        }

        if (techniqueBytes4 != null) {
            techList.add(techniqueBytes4);
        }

        return techList;
    }

    /**
     * True only for a non-null, non-empty array; a zero-length slot 1 gives false here, yet
     * getAllTechniqueBytes still includes it.
     */
    public boolean isTechniqueBytes1Avaible() {
        return techniqueBytes1 != null && techniqueBytes1.length > 0;
    }

    public byte[] getTechniqueBytes2() {
        return techniqueBytes2;
    }

    public byte[] getTechniqueBytes3() {
        return techniqueBytes3;
    }

    public byte[] getTechniqueBytes4() {
        return techniqueBytes4;
    }

    public Long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ExerciseType getType() {
        return type;
    }

    public void setType(ExerciseType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns user_name unless it is null or empty, else name. For example, user_name "" with name
     * "Squat" yields "Squat", and a result of null is possible when both are null.
     */
    public String getLocalisedName() {
        if (user_name == null || user_name.isEmpty()) {
            return name;
        } else {
            return user_name;
        }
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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTechnique_1() {
        return technique_1;
    }

    public void setTechnique_1(String technique_1) {
        this.technique_1 = technique_1;
    }

    public String getMechanics() {
        return mechanics;
    }

    public void setMechanics(String mechanics) {
        this.mechanics = mechanics;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getGeneral_type() {
        return general_type;
    }

    public void setGeneral_type(String general_type) {
        this.general_type = general_type;
    }

    public List<Muscle> getSecondary_muscles() {
        return secondary_muscles;
    }

    public void setSecondary_muscles(List<Muscle> secondary_muscles) {
        this.secondary_muscles = secondary_muscles;
    }

    public Muscle getPrimary_muscle() {
        return primary_muscle;
    }

    public void setPrimary_muscle(Muscle primary_muscle) {
        this.primary_muscle = primary_muscle;
    }

    public String getTechnique_2() {
        return technique_2;
    }

    public void setTechnique_2(String technique_2) {
        this.technique_2 = technique_2;
    }

    public Boolean getIs_striked() {
        return is_striked;
    }

    public void setIs_striked(Boolean is_striked) {
        this.is_striked = is_striked;
    }

    /**
     * Sets only id, type and name; user_name stays null, so getLocalisedName returns this name.
     */
    public Exercise(Long id, ExerciseType type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getTechnique_3() {
        return technique_3;
    }

    public void setTechnique_3(String technique_3) {
        this.technique_3 = technique_3;
    }

    public String getTechnique_4() {
        return technique_4;
    }

    public String getVideo() {
        return video;
    }

    public void setTechnique_4(String technique_4) {
        this.technique_4 = technique_4;
    }

    /**
     * Leaves out deviceId, modifyDate and the four byte slots, so two records that print the same
     * can still differ in those.
     */
    @Override
    public String toString() {
        return "Exercise{" +
                "id=" + id +
                ", updateTime=" + updateTime +
                ", masterId=" + masterId +
                ", is_deleted=" + is_deleted +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", user_name='" + user_name + '\'' +
                ", level='" + level + '\'' +
                ", technique_1='" + technique_1 + '\'' +
                ", technique_2='" + technique_2 + '\'' +
                ", technique_3='" + technique_3 + '\'' +
                ", technique_4='" + technique_4 + '\'' +
                ", video='" + video + '\'' +
                ", equipment='" + equipment + '\'' +
                ", mechanics='" + mechanics + '\'' +
                ", general_type='" + general_type + '\'' +
                ", secondary_muscles=" + secondary_muscles +
                ", primary_muscle=" + primary_muscle +
                ", is_striked=" + is_striked +
                '}';
    }

    /**
     * Equality is by id value alone, so records with different names or contents but the same id
     * are equal, which keeps it consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        Exercise exercise = (Exercise) o;

        // Both ids must be non-null; it compares the long values, so two distinct Long objects
        // holding 5 are equal.
        return (id != null && exercise.id != null) && (id.longValue() == exercise.id.longValue());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching equals, which never pairs a null-id record with any
        // other object.
        return id != null ? id.hashCode() : 0;
    }
}
