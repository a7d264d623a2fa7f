/*
 * Stores a sport-food value from a confirmed dialog and reports a cancel to an optional FAB
 * controller. positiveClick inserts the entity found under the key "value" through the database
 * writer. Unlike the body-parameter listener, it schedules no sync afterwards. negativeClick
 * forwards to fabController only when one was given.
 */
package ru.sollenix.gymapplib.history.common;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.history.interfaces.controllers.IFabController;

public class EditSportFoodFragmentDialogMapPositiveClickListenerImpl implements MapPositiveNegativeClickListener {

    private IFabController fabController;

    /**
     * Leaves fabController null, so a cancel click is ignored.
     */
    public EditSportFoodFragmentDialogMapPositiveClickListenerImpl() {
    }

    public EditSportFoodFragmentDialogMapPositiveClickListenerImpl(IFabController fabController) {
        this.fabController = fabController;
    }

    @Override
    public void positiveClick(Map<String, Object> data) {
        SportFoodValue sportFoodValue = (SportFoodValue) data.get("value");
        DBHelper.getInstance(AndroidApplication.getAppContext())
                .WRITE.insertSportFoodValue(sportFoodValue);
    }

    @Override
    public void negativeClick() {
        if (fabController != null)
            fabController.onDismiss();
    }
}
