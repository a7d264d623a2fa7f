/*
 * Holds one set of a training exercise as a training_sets row with two numeric values, and turns
 * such a value into display text. getStringValue reads the Measure's type, step and max to choose
 * the format. Numeric types give plain or rounded numbers, and Temporal types give a colon-joined
 * clock reading, with the value taken as milliseconds.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TrainingExSet implements Serializable {

	public static final String TABLE_NAME = "training_sets";
	public static final String DB_ID = "id";
	public static final String DB_TRAINING_TO_EXERCISES_ID = "training_to_exercises_id";
	public static final String DB_VALUE_1 = "VALUE_1";
	public static final String DB_VALUE_2 = "VALUE_2";
	public static final String DB_CREATE_TIME = "create_time";
	public static final String DB_UPDATE_TIME = "update_time";
	public static final String DB_MASTER_ID = "master_id";
	public static final String DB_IS_DELETED = "is_deleted";

	public static final String DEVICE_ID = "device_id";
	public static final String MODIFY_DATE = "modify_date";

	private Long id;
	private Long trainingToExercisesId;
	private Long createTime;
	private Long updateTime;
	private Long masterId;
	private Boolean isDeleted;
	private Double value1;
	private Double value2;

	private String deviceId;
	private Long modifyDate;

	/**
	 * Sets only id, the parent link, createTime and the two values; updateTime, masterId,
	 * isDeleted, deviceId and modifyDate stay null until set.
	 */
	public TrainingExSet(Long id, Long trainingToExercisesId, Long createTime,
						 Double value1, Double value2) {
		this.id = id;
		this.trainingToExercisesId = trainingToExercisesId;
		this.createTime = createTime;
		this.value1 = value1;
		this.value2 = value2;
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

	public Long getTrainingToExercisesId() {
		return trainingToExercisesId;
	}

	public void setTrainingToExercisesId(Long trainingToExercisesId) {
		this.trainingToExercisesId = trainingToExercisesId;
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

	public Double getValue1() {
		return value1;
	}

	public void setValue1(Double value1) {
		this.value1 = value1;
	}

	public Double getValue2() {
		return value2;
	}

	public void setValue2(Double value2) {
		this.value2 = value2;
	}

	/**
	 * Takes the value to format as an argument rather than reading value1 or value2, so callers
	 * pass whichever one they need. For Numeric and Temporal types, a null value fails when it is
	 * unboxed.
	 */
	public String getStringValue(Double value, Measure measure) {
		String result;
		if (measure == null)
			result = "measure is null";
		else if (measure.getType() == null)
			result = "measure.getType() is null";
		else
			switch (measure.getType()) {
				case Numeric:
					// Steps below 1 keep up to four decimals; for example, 2.123456 becomes
					// round(21234.56) / 10000 = 2.1235. Otherwise the fraction is cut off, so 7.9
					// gives "7".
					if (measure.getStep() < 1) {
						result = String.valueOf(Math.round(value * 10000d) / 10000d);
					} else {
						result = String.valueOf(value.longValue());
					}
					break;
				case Temporal:
					// time units from max down to step: 3 hours, 2 minutes, 1 seconds, 0 milliseconds
					result = "";
					// UTC keeps the device time zone from shifting the millisecond value, so
					// 3723000 reads as 1 h 2 min 3 s everywhere.
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					c.setTime(new Date(value.longValue()));
					// Walks from max down to step; for example, max 3 and step 1 turn 3723000 into
					// "1:2:3". Numbers are not zero-padded, so 3605000 gives "1:0:5".
					for (int i = measure.getMax(); i >= measure.getStep().intValue(); i--) {
						// A colon goes before every unit except the first one that has added text.
						if (result != null && !result.equals("")
								&& !result.equals("null")
								) {
							result += ":";
						}
						switch (i) {
							case 3:
								result += c.get(Calendar.HOUR_OF_DAY);
								break;
							case 2:
								result += c.get(Calendar.MINUTE);
								break;
							case 1:
								result += c.get(Calendar.SECOND);
								break;
							case 0:
								result += c.get(Calendar.MILLISECOND);
								break;
						}
					}
					break;
				// Any other measure type yields null rather than text.
				default:
					result = null;
			}
		return result;
	}

	@Override
	public String toString() {
		return "TrainingExSet{" +
				"id=" + id +
				", trainingToExercisesId=" + trainingToExercisesId +
				", createTime=" + createTime +
				", updateTime=" + updateTime +
				", masterId=" + masterId +
				", isDeleted=" + isDeleted +
				", value1=" + value1 +
				", value2=" + value2 +
				'}';
	}
}
