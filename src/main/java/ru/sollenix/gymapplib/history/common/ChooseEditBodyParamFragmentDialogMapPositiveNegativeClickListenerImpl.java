/*
 * Saves an edited body-parameter value when the dialog is confirmed, and reports a cancel to an
 * optional FAB controller. positiveClick reads the entity stored under the key "value" in the
 * dialog data and replaces its database row. It then asks the application to schedule a delayed
 * sync. negativeClick does nothing when no controller was passed in.
 */
package ru.sollenix.gymapplib.history.common;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.history.interfaces.controllers.IFabController;
import ru.sollenix.gymapplib.utils.Log;

public class ChooseEditBodyParamFragmentDialogMapPositiveNegativeClickListenerImpl implements MapPositiveNegativeClickListener {

    private IFabController fabController;

    /**
     * With this constructor fabController stays null, so negativeClick becomes a no-op.
     */
    public ChooseEditBodyParamFragmentDialogMapPositiveNegativeClickListenerImpl() {
    }

    public ChooseEditBodyParamFragmentDialogMapPositiveNegativeClickListenerImpl(IFabController fabController) {
        this.fabController = fabController;
    }

    @Override
    public void positiveClick(Map<String, Object> data) {
        Log.d("LOG_TAG", "positiveClick: " + data.toString());
        BodyParamValue bodyParamValue = (BodyParamValue) data.get("value");
        // The row is written with the entity's id, parameter id, create date in epoch milliseconds
        // and value; the last three arguments are always 0L, 0L and null here. An absent "value"
        // entry throws NullPointerException at getId.
        DBHelper.getInstance(AndroidApplication.getAppContext())
                .WRITE.replaceBodyParamValue(bodyParamValue.getId(), bodyParamValue.getBody_param_id(),
                bodyParamValue.getCreate_date().getTime(), bodyParamValue.getValue(), 0L, 0L, null);
        AndroidApplication.getInstance().delayedSync();
    }

    @Override
    public void negativeClick() {
        if (fabController != null) {
            fabController.onDismiss();
        }
    }
}
