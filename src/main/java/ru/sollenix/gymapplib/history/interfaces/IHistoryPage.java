package ru.sollenix.gymapplib.history.interfaces;

import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.observers.Entity;

public interface IHistoryPage {
    List<Entity> loadData();

    Date getDate();

    /**
     * Включает слушателей изменения данных на странице
     */
    void subscribeAll();

    /**
     * Выключает слушателей изменения данных на странице
     */
    void unsubscribeAll();
}
