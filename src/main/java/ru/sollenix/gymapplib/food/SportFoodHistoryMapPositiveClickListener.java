/*
 * Handles a dialog's positive click by inserting the SportFoodValue under "value" through
 * DBHelper's WRITE helper and then calling the PositiveCallback. A negative click does nothing.
 */
package ru.sollenix.gymapplib.food;

import java.io.Serializable;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;

public class SportFoodHistoryMapPositiveClickListener implements Serializable, MapPositiveNegativeClickListener {

    /**
     * Being transient, the callback is not serialized. After deserialization it is null, so
     * positiveClick would throw after the insert.
     */
    private transient PositiveCallback positiveCallback;


    public SportFoodHistoryMapPositiveClickListener(PositiveCallback positiveCallback) {
        this.positiveCallback = positiveCallback;
    }

    @Override
    public void positiveClick(Map<String, Object> params) {
        SportFoodValue value = (SportFoodValue) params.get("value");
        // The insert runs before the callback, so the callback sees the new record.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertSportFoodValue(value);
        positiveCallback.onPositiveClick();
    }

    @Override
    public void negativeClick() {

    }



}
