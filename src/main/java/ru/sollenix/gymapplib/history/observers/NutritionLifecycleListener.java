/*
 * Passes SportFoodValue lifecycle events on to a history item adapter and calls the adapter's
 * unsubscribeAll before each forward. Registration goes through the DBHelper write Notificator,
 * keyed by SportFoodValue.class. The entity list supplied by the caller is consulted only on
 * update, to turn the changed value into a list position.
 */
package ru.sollenix.gymapplib.history.observers;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.db.observers.Notificator;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.observers.INutritionLifecycleListener;

public class NutritionLifecycleListener implements INutritionLifecycleListener {

    /**
     * Same list instance the caller holds; positions reported to the adapter are indexes into it.
     */
    private List<Entity> entities = new ArrayList<>();
    // TODO: нарушаем SOLID
    private Notificator notificator = DBHelper.getInstance().WRITE;
    /**
     * Transient and therefore skipped by serialization. A null here makes every callback fail at
     * its first checkNotNull with NullPointerException.
     */
    private transient IHistoryItemAdapter historyItemAdapter;

    public NutritionLifecycleListener(@NonNull IHistoryItemAdapter historyItemAdapter, @NonNull List<Entity> entities) {
        this.historyItemAdapter = historyItemAdapter;
        this.entities = entities;
    }

    @Override
    public void onAdd(SportFoodValue entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onAddEntity(entity);
    }

    @Override
    public void onDelete(SportFoodValue entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onDeleteEntity(entity);
    }

    @Override
    public void onUpdate(SportFoodValue entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entities, "Expected collection not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");

        // -1 marks a value absent from the list; with [x, y], an update of x reports 0.
        int position = -1;
        if (entities.contains(entity)) {
            position = entities.indexOf(entity);
        }

        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onUpdateEntity(position, entity);
    }


    @Override
    public void subscribe() {
        // The contains guard keeps a second subscribe from adding a duplicate registration.
        if (!notificator.contains(SportFoodValue.class, this)) {
            notificator.addEntityListener(SportFoodValue.class, this);
        }
    }

    @Override
    public void unsubscribe() {
        // Guarded by contains, so unsubscribing an unregistered listener is a no-op.
        if (notificator.contains(SportFoodValue.class, this)) {
            notificator.removeEntityListener(SportFoodValue.class, this);
        }
    }
}
