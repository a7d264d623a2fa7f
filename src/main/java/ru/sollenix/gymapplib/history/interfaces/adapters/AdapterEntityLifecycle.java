/*
 * Package-private callbacks an adapter receives when an entity is added, updated at a list
 * position or deleted, and when the adapter itself is destroyed.
 */
package ru.sollenix.gymapplib.history.interfaces.adapters;

import android.support.annotation.NonNull;

import ru.sollenix.gymapplib.db.observers.Entity;

interface AdapterEntityLifecycle {
    void onAddEntity(@NonNull Entity entity);

    void onUpdateEntity(int position, @NonNull Entity entity);

    void onDeleteEntity(@NonNull Entity entity);

    void onDestroyAdapter();
}
