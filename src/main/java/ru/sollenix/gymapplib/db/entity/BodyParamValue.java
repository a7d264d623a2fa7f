/*
 * One recorded value of a body parameter, with the column name constants for BODYPARAMSVALUE. It
 * implements Entity, exposing its id through the overridden getId. Equality and hashing follow the
 * id once one is assigned and fall back to object identity before that. The device id and modify
 * date are not part of the constructor and are filled in only through their setters.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.Date;

import ru.sollenix.gymapplib.db.observers.Entity;

public class BodyParamValue implements Serializable, Entity {


    public static final String TABLE_NAME = "BODYPARAMSVALUE";
    public static final String ID = "ID";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String VALUE = "VALUE";
    public static final String MASTER_ID = "MASTER_ID";
    public static final String BODY_PARAM_ID = "BODY_PARAM_ID";
    public static final String IS_DELETED = "IS_DELETED";

    /**
     * Column names for the device and time fields; no field in this class holds the SYNC_DATE
     * value.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String MODIFY_DATE = "MODIFY_DATE";
    public static final String SYNC_DATE = "SYNC_DATE";

    private Long id;
    private Date create_date;
    private Double value;
    private Long master_id;
    private Long body_param_id;
    private Boolean isDeleted;

    /**
     * Held as a Long rather than a Date like create_date, and null until setModifyDate is called.
     */
    private Long modifyDate;
    private String deviceId;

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

    /**
     * deviceId and modifyDate are left null here.
     */
    public BodyParamValue(Long id, Date create_date, Double value, Long master_id, Long body_param_id, Boolean isDeleted) {
        this.id = id;
        this.create_date = create_date;
        this.value = value;
        this.master_id = master_id;
        this.body_param_id = body_param_id;
        this.isDeleted = isDeleted;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreate_date() {
        return create_date;
    }

    public void setCreate_date(Date create_date) {
        this.create_date = create_date;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Long getMaster_id() {
        return master_id;
    }

    public void setMaster_id(Long master_id) {
        this.master_id = master_id;
    }

    public Long getBody_param_id() {
        return body_param_id;
    }

    public void setBody_param_id(Long body_param_id) {
        this.body_param_id = body_param_id;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Leaves out deviceId and modifyDate.
     */
    @Override
    public String toString() {
        return "BodyParamValue{" +
                "id=" + id +
                ", create_date=" + create_date +
                ", value=" + value +
                ", master_id=" + master_id +
                ", body_param_id=" + body_param_id +
                ", isDeleted=" + isDeleted +
                '}';
    }

    /**
     * When this object has an id, it compares ids only, so two values with id 5 are equal even if
     * their numbers differ. Without an id it uses identity. The result can differ by side: an
     * unsaved a compared with a saved b is false, and b compared with a is false as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof BodyParamValue && getId() != null) {
            return getId().equals(((BodyParamValue) obj).getId());
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Kept consistent with equals: the id's hash once assigned, identity hash before. Assigning an
     * id after the object has been placed in a hash-based collection changes its hash, so that
     * collection would no longer find it.
     */
    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : super.hashCode();
    }
}
