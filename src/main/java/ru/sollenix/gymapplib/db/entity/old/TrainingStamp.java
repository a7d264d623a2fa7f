/*
 * Marks one training session with its start and end times, a comment and a status. Only the id can
 * be changed after construction.
 */
package ru.sollenix.gymapplib.db.entity.old;

import java.io.Serializable;
import java.util.Date;

public class TrainingStamp implements Serializable {

    private Long id;
    private Date startDate;
    private Date endDate;
    private String comment;
    /**
     * The status is kept as given and is not checked against the dates; endDate may be null
     * independently of it.
     */
    private TrainingStampStatus status;

    /**
     * The Date arguments are stored as given, not copied, so a caller changing the same Date
     * object later also changes this stamp.
     */
    public TrainingStamp(Long id, Date startDate, Date endDate, String comment, TrainingStampStatus status) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.comment = comment;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive long, so the id can be replaced but not reset to null here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getComment() {
        return comment;
    }

    public TrainingStampStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "TrainingStamp{" +
                "id=" + id +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", comment='" + comment + '\'' +
                ", status=" + status +
                '}';
    }
}
