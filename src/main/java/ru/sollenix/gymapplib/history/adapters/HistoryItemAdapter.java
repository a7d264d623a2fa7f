/*
 * Feeds a RecyclerView with a mixed history list of trainings, body measurements and sport-food
 * entries, picking a holder type for each entity and binding it by position. The entity list given
 * to the constructor is kept by reference and also handed to four lifecycle listeners, so the
 * adapter and those listeners share one list. The onAddEntity, onUpdateEntity and onDeleteEntity
 * callbacks change that list and redraw every row. Callers start the listeners with subscribeAll,
 * can pause them with unsubscribeAll, and finish with onDestroyAdapter. Two Roboto typefaces are
 * loaded once here and handed out through getters.
 */
package ru.sollenix.gymapplib.history.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.history.HistoryItemType;
import ru.sollenix.gymapplib.history.adapters.items.AbstractHistoryItem;
import ru.sollenix.gymapplib.history.adapters.items.InnerTrainingItem;
import ru.sollenix.gymapplib.history.adapters.items.MeasureItem;
import ru.sollenix.gymapplib.history.adapters.items.NutritionItem;
import ru.sollenix.gymapplib.history.adapters.items.TrainingItem;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.observers.HistoryNotificationListener;
import ru.sollenix.gymapplib.history.observers.MeasureLifecycleListener;
import ru.sollenix.gymapplib.history.observers.NutritionLifecycleListener;
import ru.sollenix.gymapplib.history.observers.TrainingLifecycleListener;
import ru.sollenix.gymapplib.history.observers.TrainingToExerciseLifecycleListener;

public class HistoryItemAdapter extends RecyclerView.Adapter<AbstractHistoryItem<? extends Entity>> implements IHistoryItemAdapter {
    private ArrayList<AbstractHistoryItem<? extends Entity>> items = new ArrayList<>();
    private List<Entity> entities = new ArrayList<>();
    /**
     * Localized label compared with each Training's day name: a match makes the row
     * INNER_TRAINING, and any other day name makes it TRAINING.
     */
    private String inner = AndroidApplication.getAppContext().getResources().getString(R.string.without_routine);
    /**
     * Holds the four listeners built in the constructor; subscribeAll and unsubscribeAll walk it
     * in insertion order.
     */
    private List<HistoryNotificationListener<?>> listeners = new ArrayList<>();

    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;

    public HistoryItemAdapter(@NonNull List<Entity> entities) {
        // The list is stored by reference, not copied, so changes made through the listeners or
        // the onAdd/onUpdate/onDelete methods are exactly what getItemCount and binding see.
        this.entities = entities;

        TrainingLifecycleListener trainingLifecycleListener = new TrainingLifecycleListener(this, entities);
        TrainingToExerciseLifecycleListener trainingToExerciseLifecycleListener = new TrainingToExerciseLifecycleListener(this, entities);
        MeasureLifecycleListener measureLifecycleListener = new MeasureLifecycleListener(this, entities);
        NutritionLifecycleListener nutritionLifecycleListener = new NutritionLifecycleListener(this, entities);

        listeners.add(trainingLifecycleListener);
        listeners.add(trainingToExerciseLifecycleListener);
        listeners.add(measureLifecycleListener);
        listeners.add(nutritionLifecycleListener);

        // Typefaces are created from assets once per adapter rather than once per row, and are
        // shared through getRobotoMediumTypeface and getRobotoLightTypeface.
        robotoMediumTypeface = Typeface.createFromAsset(AndroidApplication.getAppContext().getAssets(), "fonts/Roboto-Medium.ttf");
        robotoLightTypeface = Typeface.createFromAsset(AndroidApplication.getAppContext().getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getItemViewType(int position) {
        // Gives -1 for a position at or past the end of the list, and also falls through to -1
        // when the entity is none of the four known kinds.
        if (entities.isEmpty() || entities.size() <= position) {
            return -1;
        }

        Entity entity = entities.get(position);
        // The result is the enum ordinal, which onCreateViewHolder switches on. A Training whose
        // day name differs from inner becomes TRAINING, and one whose day name equals inner is
        // caught by the next check.
        if (entity instanceof Training && !((Training) entity).getDayName().equals(inner)) {
            return HistoryItemType.TRAINING.ordinal();
        }

        if (entity instanceof Training && ((Training) entity).getDayName().equals(inner)) {
            return HistoryItemType.INNER_TRAINING.ordinal();
        }

        if (entity instanceof BodyParamValue) {
            return HistoryItemType.MEASURE.ordinal();
        }

        if (entity instanceof SportFoodValue) {
            return HistoryItemType.NUTRITION.ordinal();
        }

        return -1;
    }

    @Override
    public AbstractHistoryItem<? extends Entity> onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractHistoryItem abstractHistoryItem = null;
        // viewType is the ordinal from getItemViewType, and each create method turns it back into
        // a HistoryItemType with values()[viewType], so these case numbers must stay in step with
        // the enum's order.
        switch (viewType) {
            case 0:
                abstractHistoryItem = createTrainingItem(parent, viewType);
                break;
            case 1:
                abstractHistoryItem = createInnerTrainingItem(parent, viewType);
                break;
            case 2:
                abstractHistoryItem = createMeasureItem(parent, viewType);
                break;
            case 3:
                abstractHistoryItem = createNutritionItem(parent, viewType);
                break;
        }
        return abstractHistoryItem;
    }

    @Override
    public void onBindViewHolder(AbstractHistoryItem historyItem, int position) {
        // A position at or past the end leaves the holder as it was instead of throwing.
        if (entities.isEmpty() || entities.size() <= position) {
            return;
        }

        // The entity and its id go into the holder first, and then the holder's own
        // onBindViewHolder runs with both already set.
        historyItem.setEntity(entities.get(position));
        historyItem.setId(entities.get(position).getId());
        historyItem.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @NonNull
    @Override
    public TrainingItem createTrainingItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.training_title_item, parent, false);

        TrainingItem trainingItem = new TrainingItem(v, HistoryItemType.values()[viewType], this);
        // Every holder the RecyclerView asks for is also appended to items, so the list grows with
        // each holder created.
        items.add(trainingItem);
        return trainingItem;
    }

    @NonNull
    @Override
    public InnerTrainingItem createInnerTrainingItem(ViewGroup parent, int viewType) {
        // Inner-training rows inflate the same layout as training rows; only the holder class and
        // its HistoryItemType differ.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.training_title_item, parent, false);

        InnerTrainingItem innerTrainingItem = new InnerTrainingItem(v, HistoryItemType.values()[viewType], this);
        items.add(innerTrainingItem);
        return innerTrainingItem;
    }

    @NonNull
    @Override
    public MeasureItem createMeasureItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.measure_item, parent, false);

        MeasureItem measureItem =  new MeasureItem(v, HistoryItemType.values()[viewType], this);
        items.add(measureItem);
        return measureItem;
    }

    @NonNull
    @Override
    public NutritionItem createNutritionItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nutrition_item, parent, false);

        NutritionItem nutritionItem = new NutritionItem(v, HistoryItemType.values()[viewType], this);
        items.add(nutritionItem);
        return nutritionItem;
    }

    @Override
    public void subscribeAll() {
        for (HistoryNotificationListener listener: listeners) {
            listener.subscribe();
        }
    }

    @Override
    public void unsubscribeAll() {
        for (HistoryNotificationListener listener: listeners) {
            listener.unsubscribe();
        }
    }

    @Override
    public void onDestroyAdapter() {
        // Listeners are unsubscribed before the list is cleared, so after this call subscribeAll
        // and unsubscribeAll loop over nothing.
        unsubscribeAll();
        listeners.clear();
    }

    @Override
    public void onAddEntity(@NonNull Entity entity) {
        // Appends to the end and redraws every row with notifyDataSetChanged rather than a
        // single-item notification.
        entities.add(entity);
        notifyDataSetChanged();
    }

    @Override
    public void onUpdateEntity(int position, @NonNull Entity entity) {
        // A position of -1, or one at or past the end, changes nothing and triggers no redraw.
        if (position != -1 && !entities.isEmpty() && entities.size() > position) {
            entities.set(position, entity);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteEntity(@NonNull Entity entity) {
        // List.remove(Object) drops only the first element equal to entity; if nothing matches,
        // the list is left alone and nothing is redrawn.
        if (!entities.isEmpty() && entities.contains(entity)) {
            entities.remove(entity);
            notifyDataSetChanged();
        }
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
