/*
 * Plain RecyclerView holder for one training set row, showing a count and one or two values. The
 * caller sets the entity with setTrainingSet, and the ID with setId, before onBindViewHolder,
 * which reads the entity directly.
 */
package ru.sollenix.gymapplib.history.adapters.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.history.entities.TrainingSet;
import ru.sollenix.gymapplib.history.interfaces.items.ITrainingSetItem;

public class TrainingSetItem extends RecyclerView.ViewHolder implements ITrainingSetItem {

    /**
     * Set from outside through setTrainingSet and null until then; onBindViewHolder dereferences
     * it.
     */
    private TrainingSet entity;
    private Long id;
    private TextView count;
    private TextView first;
    private TextView second;

    public TrainingSetItem(View itemView) {
        super(itemView);
        count = itemView.findViewById(R.id.count);
        first = itemView.findViewById(R.id.first);
        second = itemView.findViewById(R.id.second);
    }

    @Override
    public Long getId() {

        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void onBindViewHolder() {
        count.setText(String.valueOf(entity.getCount()));
        first.setText(String.valueOf(entity.getFirst()));
        // A null second value clears the text, so a reused row shows no value from an earlier
        // binding.
        if (entity.getSecond() != null) {
            second.setText(String.valueOf(entity.getSecond()));
        } else {
            second.setText("");
        }
    }

    /**
     * Set rows have no popup, so no listener is attached.
     */
    @Override
    public void initFloatingWindowListeners() {
        // Do nothing
    }

    @Override
    @Deprecated
    public String capitalize(@NonNull String str) {

        return null;
    }

    @Override
    public TrainingSet getTrainingSet() {

        return entity;
    }

    @Override
    public void setTrainingSet(TrainingSet entity) {

        this.entity = entity;
    }
}
