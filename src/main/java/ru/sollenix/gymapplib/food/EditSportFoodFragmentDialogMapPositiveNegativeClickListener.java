/*
 * Dialog listener that, on confirm, takes the edited SportFoodValue from the result map under
 * "value", sets its update time to 0, writes it through the database helper's WRITE side and then
 * has the history fragment reload its list; cancel does nothing.
 */
package ru.sollenix.gymapplib.food;

import android.support.annotation.NonNull;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;

public class EditSportFoodFragmentDialogMapPositiveNegativeClickListener implements MapPositiveNegativeClickListener {

    private transient SportFoodHistoryFragment fragment;

    public EditSportFoodFragmentDialogMapPositiveNegativeClickListener(@NonNull SportFoodHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void positiveClick(Map<String,Object> mapa) {
        SportFoodValue ret_value = (SportFoodValue) mapa.get("value");
        ret_value.setUpdateTime(0L);
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateSportFoodValue(ret_value);
        fragment.refreshList();
    }

    @Override
    public void negativeClick() {

    }
}
