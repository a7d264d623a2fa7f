/*
 * Handles the confirm and cancel buttons of a dialog that edits an existing body measurement. On
 * confirm, it updates the stored row by id with the new create date and value, then schedules a
 * delayed sync. On cancel, it makes the history adapter unsubscribe all of its data listeners.
 */
package ru.sollenix.gymapplib.history.common;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;

public class UpdateMeasureListener implements MapPositiveNegativeClickListener {

    /**
     * Because the field is transient, Java serialization does not keep it and it is null after
     * deserialization; negativeClick then stops at its null check.
     */
    private transient IHistoryItemAdapter historyItemAdapter;

    public UpdateMeasureListener(@NonNull IHistoryItemAdapter historyItemAdapter) {
        this.historyItemAdapter = historyItemAdapter;
    }

    @Override
    public void positiveClick(Map<String, Object> data) {
        BodyParamValue bodyParamValue = (BodyParamValue) data.get("value");
        // Throws NullPointerException when the map has no "value" entry, before any database
        // write.
        Preconditions.checkNotNull(bodyParamValue, "expected bodyParamValue not null");
        DBHelper.getInstance()
                .WRITE.updateBodyParamValue(bodyParamValue.getId(), null, bodyParamValue.getCreate_date().getTime(), bodyParamValue.getValue(), 0L, null);
        AndroidApplication.getInstance().delayedSync();
    }

    @Override
    public void negativeClick() {
        Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
        historyItemAdapter.unsubscribeAll();
    }
}
