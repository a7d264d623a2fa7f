/*
 * Serializable history notification listener fixed to Training entities, adding no members.
 */
package ru.sollenix.gymapplib.history.interfaces.observers;

import java.io.Serializable;

import ru.sollenix.gymapplib.db.entity.Training;

public interface ITrainingLifecycleListener extends HistoryNotificationListener<Training>, Serializable {
}
