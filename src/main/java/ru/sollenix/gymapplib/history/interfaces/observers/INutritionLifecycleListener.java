/*
 * Serializable history notification listener fixed to SportFoodValue entities, with no members of
 * its own.
 */
package ru.sollenix.gymapplib.history.interfaces.observers;

import java.io.Serializable;

import ru.sollenix.gymapplib.db.entity.SportFoodValue;

public interface INutritionLifecycleListener extends HistoryNotificationListener<SportFoodValue>, Serializable {
}
