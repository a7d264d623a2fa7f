/*
 * Shows a list of TrainingSet values as TrainingSetItem rows, using one layout and one view type.
 * The row count is the size of the list passed to the constructor, which is kept by reference, so
 * later changes to that list change what is shown.
 */
package ru.sollenix.gymapplib.history.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.history.adapters.items.TrainingSetItem;
import ru.sollenix.gymapplib.history.entities.TrainingSet;
import ru.sollenix.gymapplib.history.interfaces.adapters.ITrainingSetAdapter;

public class TrainingSetAdapter extends RecyclerView.Adapter<TrainingSetItem> implements ITrainingSetAdapter {
    private ArrayList<TrainingSet> entities = new ArrayList<>();
    private ArrayList<TrainingSetItem> items = new ArrayList<>();

    public TrainingSetAdapter(ArrayList<TrainingSet> entities) {
        this.entities = entities;
    }

    @Override
    public TrainingSetItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.training_set, parent, false);
        TrainingSetItem trainingSetItem = new TrainingSetItem(v);
        items.add(trainingSetItem);
        return trainingSetItem;
    }

    @Override
    public void onBindViewHolder(TrainingSetItem holder, int position) {
        // A position at or past the end returns without binding the holder.
        if (entities.isEmpty() || entities.size() <= position) {
            return;
        }

        // The id and the training set are both set before the holder's own onBindViewHolder runs.
        holder.setId(entities.get(position).getId());
        holder.setTrainingSet(entities.get(position));
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
}
