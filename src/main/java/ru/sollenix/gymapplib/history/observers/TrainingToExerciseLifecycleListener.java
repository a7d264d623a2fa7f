/*
 * Keeps the exercise lists of cached Training entities in step with TrainingToExercise
 * notifications and reports the changed training to the adapter. Each callback filters trainings
 * out of the shared entity list through DbController and edits the matching training's list in
 * place. It then calls onUpdateEntity with that training's index. An added exercise whose training
 * is not cached is read through DBHelper and sent as a new entity. onDelete and onUpdate finish by
 * unsubscribing, while onAdd stays subscribed.
 */
package ru.sollenix.gymapplib.history.observers;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.db.observers.Notificator;
import ru.sollenix.gymapplib.history.controllers.DbController;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.observers.ITrainingToExerciseLifecycleListener;

public class TrainingToExerciseLifecycleListener implements ITrainingToExerciseLifecycleListener {

    private List<Entity> entities = new ArrayList<>();
    // TODO: нарушаем SOLID
    private Notificator notificator = DBHelper.getInstance().WRITE;
    /**
     * Transient, so it is not serialized. A null value fails the first checkNotNull in every
     * callback.
     */
    private transient IHistoryItemAdapter historyItemAdapter;

    public TrainingToExerciseLifecycleListener(@NonNull IHistoryItemAdapter historyItemAdapter, List<Entity> entities) {
        this.historyItemAdapter = historyItemAdapter;
        this.entities = entities;
    }

    @Override
    public void onAdd(TrainingToExercise entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entities, "Expected collection not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        // The training id is required because the owning training is looked up by it, both in the
        // cache and in the database.
        Preconditions.checkNotNull(entity.getTrainingId(), "Expected trainingId not null");

        // FIXIT: сделать более глобально
        if (entity.getTrainingSets() == null) {
            // A null set list becomes an empty one, so the exercise never enters a training's list
            // with null sets.
            entity.setTrainingSets(new ArrayList<>());
        }
        List<Training> trainings = DbController.get(entities, Training.class);
        // Looks up the cached training by id; null means it is not among the shared entities.
        Training training = DbController.get(entity.getTrainingId(), trainings);

        if (training != null) {
            // The index is taken in the full shared list, not the filtered trainings: with
            // [measure, training], the training reports 1.
            int position = entities.indexOf(training);
            // Appends to the cached training object itself, so the adapter receives the same
            // instance, now one exercise longer.
            training.getTrainingToExerciseList().add(entity);
            historyItemAdapter.onUpdateEntity(position, training);
        } else {
            // Not cached, so the training is read by id through DBHelper's READ handle and
            // announced as a new entity.
            training = DBHelper.getInstance().READ.getTrainingById(entity.getTrainingId());
            // FIXIT: не добавляется слушатель на тренировку
            historyItemAdapter.onAddEntity(training);
        }
    }

    @Override
    public void onDelete(TrainingToExercise entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entities, "Expected collection not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        Preconditions.checkNotNull(entity.getId(), "Expected id not null");

        List<Training> trainings = DbController.get(entities, Training.class);
        for (Training training : trainings) {
            // Trainings without an exercise list are skipped rather than dereferenced.
            if (training != null && training.getTrainingToExerciseList() != null) {
                List<TrainingToExercise> exercises = training.getTrainingToExerciseList();

                // Matches by the deleted exercise's id within this training's list.
                TrainingToExercise item = DbController.get(entity.getId(), exercises);
                if (item != null) {
                    exercises.remove(item);
                    historyItemAdapter.onUpdateEntity(entities.indexOf(training), training);
                    // Stops at the first training that held the exercise, so later trainings are
                    // not searched.
                    break;
                }
            }
        }

        // Runs whether or not a match was found, so the listener detaches after every delete.
        unsubscribe();
    }

    @Override
    public void onUpdate(TrainingToExercise entity) {
        Preconditions.checkNotNull(historyItemAdapter, "Expected adapter not null");
        Preconditions.checkNotNull(entities, "Expected collection not null");
        Preconditions.checkNotNull(entity, "Expected entity not null");
        Preconditions.checkNotNull(entity.getId(), "Expected id not null");

        List<Training> trainings = DbController.get(entities, Training.class);
        for (Training training : trainings) {
            if (training != null && training.getTrainingToExerciseList() != null) {
                List<TrainingToExercise> exercises = training.getTrainingToExerciseList();

                TrainingToExercise item = DbController.get(entity.getId(), exercises);
                if (item != null) {
                    // Replaces the stored exercise at its own index with the incoming object,
                    // keeping the list order.
                    exercises.set(exercises.indexOf(item), entity);
                    historyItemAdapter.onUpdateEntity(entities.indexOf(training), training);
                    break;
                }
            }
        }

        // As in onDelete, the listener detaches after every update, matched or not.
        unsubscribe();
    }

    @Override
    public void subscribe() {
        if (!notificator.contains(TrainingToExercise.class, this)) {
            notificator.addEntityListener(TrainingToExercise.class, this);
        }
    }

    @Override
    public void unsubscribe() {
        if (notificator.contains(TrainingToExercise.class, this)) {
            notificator.removeEntityListener(TrainingToExercise.class, this);
        }
    }
}
