/*
 * History view holder contract that adds a HistoryItemType, a time refresh that may throw
 * NullPointerException, and a resource id lookup by name and package.
 */
package ru.sollenix.gymapplib.history.interfaces.items;

import ru.sollenix.gymapplib.history.HistoryItemType;

public interface IHistoryItem extends IHistoryViewHolder {

    public HistoryItemType getItemType();

    public void setItemType(HistoryItemType historyItemType);

    /**
     * Метод обновления времени
     */
    public void updateTime() throws NullPointerException;

    public int getResourceId(String pVariableName, String pResourcename, String pPackageName);
}
