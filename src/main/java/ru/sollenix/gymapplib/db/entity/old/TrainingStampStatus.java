/*
 * Two states a training stamp can take: open or closed.
 */
package ru.sollenix.gymapplib.db.entity.old;

public enum TrainingStampStatus {
    OPEN,
    CLOSED
}
