/*
 * Package-private base for history view holders: Long id, binding, floating-window listener setup
 * and capitalization.
 */
package ru.sollenix.gymapplib.history.interfaces.items;

import android.support.annotation.NonNull;

interface IHistoryViewHolder {
    Long getId();

    void setId(Long id);

    void onBindViewHolder();

    void initFloatingWindowListeners();

    String capitalize(@NonNull String s);
}
