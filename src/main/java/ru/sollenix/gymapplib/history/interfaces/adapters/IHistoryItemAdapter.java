/*
 * Contract for a history list adapter. It combines listener subscription, entity lifecycle
 * callbacks and typeface access. It must also return a non-null view item for each of four entry
 * kinds (training, inner training, measure and nutrition) from a parent view group and a view
 * type.
 */
package ru.sollenix.gymapplib.history.interfaces.adapters;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import ru.sollenix.gymapplib.history.adapters.items.InnerTrainingItem;
import ru.sollenix.gymapplib.history.adapters.items.MeasureItem;
import ru.sollenix.gymapplib.history.adapters.items.NutritionItem;
import ru.sollenix.gymapplib.history.adapters.items.TrainingItem;

public interface IHistoryItemAdapter extends SubscribeHandler, AdapterEntityLifecycle, TypefaceHolder {
    @NonNull
    TrainingItem createTrainingItem(ViewGroup parent, int viewType);

    @NonNull
    InnerTrainingItem createInnerTrainingItem(ViewGroup parent, int viewType);

    @NonNull
    MeasureItem createMeasureItem(ViewGroup parent, int viewType);

    @NonNull
    NutritionItem createNutritionItem(ViewGroup parent, int viewType);
}
