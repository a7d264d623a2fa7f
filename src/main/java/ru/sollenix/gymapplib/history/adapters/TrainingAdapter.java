/*
 * Lists the exercises of one training as ExerciseItem rows, using a single view type and a single
 * layout. Each row receives its TrainingToExercise and id by position and then binds itself.
 * subscribeAll and unsubscribeAll do no listening of their own; they forward to the parent history
 * adapter, so pausing or resuming here affects every listener of the whole history list. Two
 * typefaces are loaded once per adapter and handed out through getters.
 */
package ru.sollenix.gymapplib.history.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.history.adapters.items.ExerciseItem;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.adapters.ITrainingAdapter;

public class TrainingAdapter extends RecyclerView.Adapter<ExerciseItem> implements ITrainingAdapter {
    private List<TrainingToExercise> trainingToExercises = new ArrayList<>();
    private ArrayList<ExerciseItem> items = new ArrayList<>();
    private IHistoryItemAdapter historyItemAdapter;

    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;

    public TrainingAdapter(List<TrainingToExercise> trainingToExercises, @NonNull IHistoryItemAdapter historyItemAdapter) {
        // The list is kept by reference, so its current size is always the row count.
        this.trainingToExercises = trainingToExercises;
        this.historyItemAdapter = historyItemAdapter;

        robotoMediumTypeface = Typeface.createFromAsset(AndroidApplication.getAppContext().getAssets(), "fonts/Roboto-Medium.ttf");
        robotoLightTypeface = Typeface.createFromAsset(AndroidApplication.getAppContext().getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public ExerciseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exercise_item, parent, false);
        // Each row is built with this adapter as its ITrainingAdapter.
        ExerciseItem exerciseItem = new ExerciseItem(v, this);
        items.add(exerciseItem);
        return exerciseItem;
    }

    @Override
    public void onBindViewHolder(ExerciseItem holder, int position) {
        // A position at or past the end leaves the holder untouched.
        if (trainingToExercises.isEmpty() || trainingToExercises.size() <= position) {
            return;
        }

        holder.setTrainingToExercise(trainingToExercises.get(position));
        holder.setId(trainingToExercises.get(position).getId());
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return trainingToExercises.size();
    }

    @Override
    public void subscribeAll() {
        // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
        // parent adapter is null, before anything is forwarded.
        Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
        historyItemAdapter.subscribeAll();
    }

    @Override
    public void unsubscribeAll() {
        Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
        historyItemAdapter.unsubscribeAll();
    }

    @Override
    public Typeface getRobotoMediumTypeface() {
        return robotoMediumTypeface;
    }

    @Override
    public Typeface getRobotoLightTypeface() {
        return robotoLightTypeface;
    }
}
