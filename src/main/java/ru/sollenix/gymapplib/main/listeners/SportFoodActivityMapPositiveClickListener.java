/*
 * Dialog confirm handler that takes the SportFood object from the dialog's parameter map, logs it,
 * and writes it back through the shared DBHelper's WRITE updater.
 */
package ru.sollenix.gymapplib.main.listeners;

import java.io.Serializable;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class SportFoodActivityMapPositiveClickListener implements MapPositiveClickListener, Serializable {
    @Override
    public void positiveClick(Map<String, Object> editTextDialogParams) {
        // The entry under "sportFood" must be a SportFood or the cast throws ClassCastException; a
        // missing key gives null, which is passed on as is.
        SportFood item = (SportFood) editTextDialogParams.get("sportFood");
        Log.d("LOG_TAG", "sportFood: " + item);
        // Fetches the DBHelper singleton from the application context rather than holding one,
        // which keeps this listener free of non-serializable fields.
        DBHelper.getInstance(AndroidApplication.getAppContext())
                .WRITE.updateSportFood(item);
    }
}
