/*
 * Describes a training program: its id, names, sync fields, days, tag table and optional photo
 * bytes, plus the column names of the "programs" table. Constructors and setters fill the fields,
 * and getters return them unchanged. getLocalisedName resolves the display name, turning to
 * ProgramNameMapping string resources when no user name is stored, and isPhotoBytesAvailable
 * checks for a non-empty photo.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.entity.program.TagTable;

public class Program implements Serializable {

    private Long id;
    private String name;
    private String presetName;
    private Long masterId;
    private Boolean isDeleted;
    private Boolean isStriked;
    private Long updateTime;
    private String deviceId;
    private Long modifyDate;
    /**
     * Set only by the full constructor or by setTagTable; the shorter constructor leaves it null.
     */
    private TagTable tagTable;

    /**
     * The list reference passed to a constructor or setDays is kept and exposed as is, so changes
     * through getDays affect this program.
     */
    private List<ProgramDay> days;
    private byte[] photoBytes;

    /**
     * Sets photoBytes and tagTable to null explicitly, so a program built here reports no photo
     * until it is rebuilt with the full constructor.
     */
    public Program(Long id, String name, String presetName, Long masterId, Boolean isDeleted, Boolean isStriked, Long updateTime, String deviceId, Long modifyDate, List<ProgramDay> days) {
        this.id = id;
        this.name = name;
        this.presetName = presetName;
        this.masterId = masterId;
        this.isDeleted = isDeleted;
        this.isStriked = isStriked;
        this.updateTime = updateTime;
        this.deviceId = deviceId;
        this.modifyDate = modifyDate;
        this.days = days;
        this.photoBytes = null;
        this.tagTable = null;
    }

    /**
     * Same as the shorter constructor, but also stores the tag table and photo array by reference.
     */
    public Program(Long id, String name, String presetName, Long masterId, Boolean isDeleted, Boolean isStriked, Long updateTime, String deviceId, Long modifyDate, List<ProgramDay> days, TagTable tagTable,
            byte[] photoBytes) {
        this.id = id;
        this.name = name;
        this.presetName = presetName;
        this.masterId = masterId;
        this.isDeleted = isDeleted;
        this.isStriked = isStriked;
        this.updateTime = updateTime;
        this.deviceId = deviceId;
        this.modifyDate = modifyDate;
        this.days = days;
        this.photoBytes = photoBytes;
        this.tagTable = tagTable;
    }

    /**
     * Leaves every field null; there is no setter for photoBytes, so a program built here never
     * has a photo.
     */
    public Program() {

    }

    /**
     * A stored name always wins. Only a null name with a non-empty presetName looks up
     * ProgramNameMapping, whose only constant is MY_PROGRAM, so presetName "MY_PROGRAM" yields the
     * R.string.my_routine text and any other value throws IllegalArgumentException from valueOf.
     */
    public String getLocalisedName() {
        if (name == null && presetName != null && !presetName.isEmpty()) {
            return AndroidApplication.getAppContext().getResources().
                    getString(ProgramNameMapping.valueOf(presetName).getResId());
        } else {
            return name;
        }
    }

    /**
     * Prints the days list but leaves out deviceId, modifyDate, tagTable and photoBytes.
     */
    @Override
    public String toString() {
        return "Program{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", presetName='" + presetName + '\'' +
                ", masterId=" + masterId +
                ", isDeleted=" + isDeleted +
                ", isStriked=" + isStriked +
                ", updateTime=" + updateTime +
                ", days=" + days +
                '}';
    }

    public byte[] getPhotoBytes() {
        return photoBytes;
    }

    /**
     * True only for a non-null array with at least one byte.
     */
    public boolean isPhotoBytesAvailable() {
        return photoBytes != null && photoBytes.length > 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsStriked() {
        return isStriked;
    }

    public void setIsStriked(Boolean isStriked) {
        this.isStriked = isStriked;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public List<ProgramDay> getDays() {
        return days;
    }

    public void setDays(List<ProgramDay> days) {
        this.days = days;
    }

    public TagTable getTagTable() {
        return tagTable;
    }

    public void setTagTable(TagTable tagTable) {
        this.tagTable = tagTable;
    }

    /**
     * This table and its columns use lowercase names, while DB_USER_PHOTO below is uppercase;
     * queries must use the constants exactly as written.
     */
    public static final String TABLE_NAME = "programs";

    public static final String DB_ID = "id";
    public static final String DB_NAME = "name";
    public static final String DB_PRESET_NAME = "preset_name";
    public static final String DB_MASTER_ID = "master_id";
    public static final String DB_IS_DELETED = "is_deleted";
    public static final String DB_IS_STRIKED = "is_striked";
    public static final String DB_UPDATE_TIME = "update_time";
    public static final String DB_DEVICE_ID = "device_id";
    public static final String DB_MODIFY_DATE = "modify_date";

    public static final String DB_TAG_TABLE = "tag_table";
    public static final String DB_USER_PHOTO = "USER_PHOTO";
}
