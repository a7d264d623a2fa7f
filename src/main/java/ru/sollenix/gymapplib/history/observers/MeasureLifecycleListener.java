/*
 * Forwards BodyParamValue add, delete and update notifications to a history item adapter and calls
 * the adapter's unsubscribeAll before each one. subscribe and unsubscribe register this object
 * with the DBHelper write Notificator for BodyParamValue. The shared entity list is only read, to
 * find the position of an updated entity.
 */
package ru.sollenix.gymapplib.history.observers;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.db.observers.Notificator;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.observers.IMeasureLifecycleListener;

public class MeasureLifecycleListener implements IMeasureLifecycleListener {

    /**
     * Shared by reference with the constructor's caller, and its order gives the positions sent on
     * update.
     */
    private List<Entity> entities = new ArrayList<>();
    // TODO: нарушаем SOLID
    private Notificator notificator = DBHelper.getInstance().WRITE;
    /**
     * Transient, so it is not serialized. If it is null when a callback runs, checkNotNull throws
     * NullPointerException before the adapter is touched.
     */
    private transient IHistoryItemAdapter historyItemAdapter;

    public MeasureLifecycleListener(@NonNull IHistoryItemAdapter historyItemAdapter, @NonNull List<Entity> entities) {
        this.historyItemAdapter = historyItemAdapter;
        this.entities = entities;
    }

    @Override
    public void onAdd(BodyParamValue entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onAddEntity(entity);
    }

    @Override
    public void onDelete(BodyParamValue entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onDeleteEntity(entity);
    }

    @Override
    public void onUpdate(BodyParamValue entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entities, "Expected collection not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");

        // Stays -1 for an entity that is not in the list: with [a, b, c], updating b sends 1 and
        // an unknown value sends -1.
        int position = -1;
        if (entities.contains(entity)) {
            position = entities.indexOf(entity);
        }

        historyItemAdapter.unsubscribeAll();

        historyItemAdapter.onUpdateEntity(position, entity);
    }


    @Override
    public void subscribe() {
        // Adds only when contains reports false, so repeated subscribe calls do not register this
        // listener twice.
        if (!notificator.contains(BodyParamValue.class, this)) {
            notificator.addEntityListener(BodyParamValue.class, this);
        }
    }

    @Override
    public void unsubscribe() {
        // Removes only when registered, so extra unsubscribe calls do nothing.
        if (notificator.contains(BodyParamValue.class, this)) {
            notificator.removeEntityListener(BodyParamValue.class, this);
        }
    }
}
