/*
 * Handles the confirm and cancel buttons of a dialog that edits an existing sport-food record. On
 * confirm, it resets the entity's update time to 0 and writes it with updateSportFoodValue,
 * without scheduling a sync. On cancel, it makes the history adapter unsubscribe all of its
 * listeners.
 */
package ru.sollenix.gymapplib.history.common;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;

public class UpdateNutritionListener implements MapPositiveNegativeClickListener {

    private transient IHistoryItemAdapter historyItemAdapter;

    public UpdateNutritionListener(@NonNull IHistoryItemAdapter historyItemAdapter) {
        this.historyItemAdapter = historyItemAdapter;
    }

    @Override
    public void positiveClick(Map<String, Object> data) {
        SportFoodValue sportFoodValue = (SportFoodValue) data.get("value");

        Preconditions.checkNotNull(sportFoodValue, "expected id not null");
        // This changes the entity object itself, so whoever still holds the map's value sees
        // update time 0 as well.
        sportFoodValue.setUpdateTime(0L);
        DBHelper.getInstance(AndroidApplication.getAppContext())
                .WRITE.updateSportFoodValue(sportFoodValue);
    }

    @Override
    public void negativeClick() {
        Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
        historyItemAdapter.unsubscribeAll();
    }
}
