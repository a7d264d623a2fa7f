package ru.sollenix.gymapplib.history.interfaces.adapters;

/**
 * Используется интерфейсами {@link IHistoryItemAdapter} и {@link ITrainingAdapter} для включения и выключения слушателей.
 */
interface SubscribeHandler {
    /**
     * Включает слушателя изменения данных.
     */
    void subscribeAll();

    /**
     * Выключает слушателя изменения данных.
     */
    void unsubscribeAll();
}
