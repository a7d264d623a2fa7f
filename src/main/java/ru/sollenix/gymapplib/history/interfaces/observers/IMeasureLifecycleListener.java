/*
 * Serializable history notification listener fixed to BodyParamValue entities, with no members of
 * its own.
 */
package ru.sollenix.gymapplib.history.interfaces.observers;

import java.io.Serializable;

import ru.sollenix.gymapplib.db.entity.BodyParamValue;

public interface IMeasureLifecycleListener extends HistoryNotificationListener<BodyParamValue>, Serializable {

}
