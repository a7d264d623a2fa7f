/*
 * Holds one SPORTFOODVALUE record as a serializable Entity: a list of ValueData, a comment, the
 * owning sport food id and a creation Date, plus master, deletion and sync fields. Identity for
 * equals and hashCode comes from id alone. Two instances built separately with the same id count
 * as equal, while records without an id are equal only to themselves.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.food.ValueData;

public class SportFoodValue implements Serializable, Entity{

    /**
     * SYNC_DATE has no matching field, and updateTime has no column constant here.
     */
    public static final String TABLE_NAME = "SPORTFOODVALUE";
    public static final String ID = "ID";
    public static final String SPORT_FOOD_ID = "SPORT_FOOD_ID";
    public static final String FIRST_VALUE = "FIRST_VALUE";
    public static final String SECOND_VALUE = "SECOND_VALUE";
    public static final String COMMENT = "COMMENT";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String MASTER_ID = "MASTER_ID";
    public static final String IS_DELETED = "IS_DELETED";

    public static final String SYNC_DATE = "SYNC_DATE";
    public static final String MODIFY_DATE = "MODIFY_DATE";
    public static final String DEVICE_ID = "DEVICE_ID";


    private Long modifyDate;
    private String deviceId;
    private List<ValueData> values;
    private String comment;
    private Long id;
    private Long sportFoodId;
    private Date createDate;
    private Long masterId;
    private Long updateTime;
    /**
     * This is a Long here, while Training, TrainingExSet and ProgramToExercise hold their deletion
     * flag as a Boolean.
     */
    private Long isDeleted;

    /**
     * Sets only id, values, comment, sportFoodId and createDate; modifyDate, deviceId, masterId,
     * updateTime and isDeleted start as null until their setters run.
     */
    public SportFoodValue(Long id, List<ValueData> values, String comment, Long sportFoodId, Date createDate) {
        this.values = values;
        this.comment = comment;
        this.id = id;
        this.sportFoodId = sportFoodId;
        this.createDate = createDate;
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

    public List<ValueData> getValues() {
        return values;
    }

    public void setValues(List<ValueData> values) {
        this.values = values;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSportFoodId() {
        return sportFoodId;
    }

    public void setSportFoodId(Long sportFoodId) {
        this.sportFoodId = sportFoodId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Long isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Omits modifyDate, deviceId, updateTime and isDeleted, so two records differing only in those
     * print the same.
     */
    @Override
    public String toString() {
        return "SportFoodValue{" +
                "values=" + values +
                ", comment='" + comment + '\'' +
                ", id=" + id +
                ", sportFoodId=" + sportFoodId +
                ", createDate=" + createDate +
                ", masterId=" + masterId +
                '}';
    }

    /**
     * A null argument or one of another type falls through to Object.equals, which gives false.
     * Otherwise the ids decide: for example, two objects with id 5 are equal, and if the
     * argument's id is null, only the same instance matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SportFoodValue)) {
            return super.equals(obj);
        } else {
            Long otherId = ((SportFoodValue) obj).getId();
            return otherId != null ? otherId.equals(this.getId()) : this == obj;
        }

    }

    /**
     * Agrees with equals: equal ids give equal hashes, and every record without an id hashes to 0.
     * Changing id while the object sits in a HashSet or as a HashMap key leaves it in the wrong
     * bucket.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
