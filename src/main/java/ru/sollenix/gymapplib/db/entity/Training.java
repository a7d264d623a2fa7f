/*
 * Holds one row of the trainings table as a serializable Entity, together with the list of
 * TrainingToExercise rows attached to it. The constants name the table and its columns. fromCursor
 * builds an instance from a Cursor by delegating to CursorUtils. equals and hashCode make any two
 * instances with the same non-null id interchangeable in sets and maps.
 */
package ru.sollenix.gymapplib.db.entity;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import ru.sollenix.gymapplib.db.CursorUtils;
import ru.sollenix.gymapplib.db.observers.Entity;

public class Training implements Serializable, Entity {
	public static final String TABLE_NAME = "trainings";

	public static final String DB_ID = "id";
	public static final String DB_DAY_ID = "day_id";
	public static final String DB_DAY_NAME = "day_name";
	public static final String DB_CREATE_TIME = "create_time";
	public static final String DB_UPDATE_TIME = "update_time";
	public static final String DB_MASTER_ID = "master_id";
	public static final String DB_IS_DELETED = "is_deleted";
	public static final String DB_IS_FINAL_STATUS = "is_final_status";
	public static final String DB_IS_CATALOG_PROGRAM = "is_catalog_program";

	public static final String DEVICE_ID = "device_id";
	public static final String MODIFY_DATE = "modify_date";

	private Long id;
	private Long dayId;
	private String dayName;
	private Long createTime;
	private Long updateTime;
	private Long masterId;
	private Boolean isDeleted;
	private Boolean isCatalogProgram;
	private Boolean isFinalStatus;

	private String deviceId;
	private Long modifyDate;

	/**
	 * Stored as the caller's list reference, not a copy, so later changes to that list show up
	 * here; it may be null.
	 */
	private List<TrainingToExercise> trainingToExerciseList;

	/**
	 * Every field, including the child list, is taken as passed, with no null checks.
	 */
	public Training(Long id, Long dayId, String dayName, Long createTime, Long updateTime,
					Long masterId, Boolean isDeleted, Boolean isCatalogProgram, Boolean isFinalStatus,
					String deviceId, Long modifyDate,
					List<TrainingToExercise> trainingToExerciseList) {
		this.id = id;
		this.dayId = dayId;
		this.dayName = dayName;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.masterId = masterId;
		this.isDeleted = isDeleted;
		this.isCatalogProgram = isCatalogProgram;
		this.isFinalStatus = isFinalStatus;
		this.deviceId = deviceId;
		this.modifyDate = modifyDate;

		this.trainingToExerciseList = trainingToExerciseList;
	}

	/**
	 * Named without the Is prefix used by getIsDeleted and getIsFinalStatus, though it reads the
	 * isCatalogProgram field.
	 */
	public Boolean getCatalogProgram() {
		return isCatalogProgram;
	}

	public void setCatalogProgram(Boolean catalogProgram) {
		isCatalogProgram = catalogProgram;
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

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDayId() {
		return dayId;
	}

	public void setDayId(Long dayId) {
		this.dayId = dayId;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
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

	public Boolean getIsFinalStatus() {
		return isFinalStatus;
	}

	public void setIsFinalStatus(Boolean isFinalStatus) {
		this.isFinalStatus = isFinalStatus;
	}

	public List<TrainingToExercise> getTrainingToExerciseList() {
		return trainingToExerciseList;
	}

	public void setTrainingToExerciseList(List<TrainingToExercise> trainingToExerciseList) {
		this.trainingToExerciseList = trainingToExerciseList;
	}

	/**
	 * Leaves out isCatalogProgram, deviceId and modifyDate, and prints each child
	 * TrainingToExercise through its own toString.
	 */
	@Override
	public String toString() {
		return "Training{" +
				"id=" + id +
				", dayId=" + dayId +
				", dayName='" + dayName + '\'' +
				", createTime=" + createTime +
				", updateTime=" + updateTime +
				", masterId=" + masterId +
				", isDeleted=" + isDeleted +
				", isFinalStatus=" + isFinalStatus +
				", trainingToExerciseList=" + trainingToExerciseList +
				'}';
	}

	/**
	 * Adds no logic of its own: whatever CursorUtils.getTraining returns for this cursor is
	 * returned unchanged.
	 */
	public static Training fromCursor(Cursor c) {
		return CursorUtils.getTraining(c);
	}


	/**
	 * A null argument or one of another type falls through to Object.equals, which gives false.
	 * Otherwise the ids decide, and if the argument's id is null, only the same instance matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Training)) {
			return super.equals(obj);
		} else {
			Long otherId = ((Training) obj).getId();
			return otherId != null ? otherId.equals(this.getId()) : this == obj;
		}

	}

	/**
	 * Without an id, this falls back to Object's identity hash, unlike SportFoodValue, which uses
	 * 0. Giving an instance an id after adding it to a HashSet changes its hash, so it can no
	 * longer be found there.
	 */
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}
}
