/*
 * Reacts to Training notifications from the DBHelper write Notificator. An added training only
 * detaches this listener. A deleted one detaches it and goes to the adapter's onDeleteEntity. An
 * updated one triggers the adapter's unsubscribeAll and is sent with its position in the shared
 * entity list.
 */
package ru.sollenix.gymapplib.history.observers;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.db.observers.Notificator;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.observers.ITrainingLifecycleListener;

public class TrainingLifecycleListener implements ITrainingLifecycleListener {

    /**
     * Shared with the caller and only read, to map an updated training to its position.
     */
    private List<Entity> entities = new ArrayList<>();
    // TODO: нарушаем SOLID
    private Notificator notificator = DBHelper.getInstance().WRITE;
    /**
     * Transient, so it is not serialized. A null value makes the checks in onDelete and onUpdate
     * throw NullPointerException.
     */
    private transient IHistoryItemAdapter historyItemAdapter;

    public TrainingLifecycleListener(@NonNull IHistoryItemAdapter historyItemAdapter, @NonNull List<Entity> entities) {
        this.historyItemAdapter = historyItemAdapter;
        this.entities = entities;
    }

    @Override
    public void onAdd(Training entity) {
        // No null checks and no adapter call here: an added training only detaches this listener.
        unsubscribe();
    }

    @Override
    public void onDelete(Training entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        // Detaches only this listener, unlike onUpdate, which calls the adapter's unsubscribeAll.
        unsubscribe();

        historyItemAdapter.onDeleteEntity(entity);
    }

    @Override
    public void onUpdate(Training entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entities, "Expected collection not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");

        // -1 means the training is not in the shared list; otherwise it is its index, for example
        // 0 for the first item.
        int position = -1;
        if (entities.contains(entity)) {
            position = entities.indexOf(entity);
        }
        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onUpdateEntity(position, entity);
    }


    @Override
    public void subscribe() {
        if (!notificator.contains(Training.class, this)) {
            notificator.addEntityListener(Training.class, this);
        }
    }

    @Override
    public void unsubscribe() {
        if (notificator.contains(Training.class, this)) {
            notificator.removeEntityListener(Training.class, this);
        }
    }
}
