/*
 * Entity lifecycle listener for one entity type that can also register and unregister itself, so
 * callers decide when notifications reach it.
 */
package ru.sollenix.gymapplib.history.interfaces.observers;

import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.db.observers.EntityLifecicleNotificationListener;

public interface HistoryNotificationListener<T extends Entity> extends EntityLifecicleNotificationListener<T> {
    /**
     * Подписать
     */
    public void subscribe();

    /**
     * Отписать
     */
    public void unsubscribe();
}
