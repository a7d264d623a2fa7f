/*
 * Binds one body-measurement value in the history list. The row shows an icon chosen by the
 * parameter's master id, the capitalized parameter name, the value, and a time that is hidden when
 * the timestamp is exactly 00:00. The popup menu's first item is EDIT. The click handler reacts to
 * DELETE, EDIT and EDIT_TIME: delete asks for confirmation through RemoveFragmentDialog, edit
 * opens EditBodyParamFragmentDialog with UpdateMeasureListener, and edit-time goes through the
 * base updateTime and then setDate. As in the training item, onBindViewHolder builds the popup
 * before attaching its click listener.
 */
package ru.sollenix.gymapplib.history.adapters.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.time.DateUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamIcon;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.EditBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveFragmentDialog;
import ru.sollenix.gymapplib.history.HistoryItemType;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.history.common.UpdateMeasureListener;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;

public class MeasureItem extends AbstractHistoryItem<BodyParamValue> {

    private ImageView icon;
    private TextView time, measureName, measureValue;
    private FrameLayout dateContainer;

    public MeasureItem(@NonNull View itemView,
                       @NonNull HistoryItemType itemType,
                       @NonNull IHistoryItemAdapter historyItemAdapter) {
        super(itemView, itemType, historyItemAdapter);

        icon = (ImageView) itemView.findViewById(R.id.icon);
        moreButton = (ImageView) itemView.findViewById(R.id.more_button);
        time = (TextView) itemView.findViewById(R.id.time);
        measureName = (TextView) itemView.findViewById(R.id.measure_name);
        measureValue = (TextView) itemView.findViewById(R.id.measure_value);
        // Holds the time text; it is hidden or shown as a whole depending on whether the value
        // carries a time of day.
        dateContainer = (FrameLayout) itemView.findViewById(R.id.date_container);
    }

    @Nullable
    @Override
    public Date getCreateDate() {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        // Returns the stored Date as is; the precondition makes a missing entity throw rather than
        // return null.
        return getEntity().getCreate_date();
    }

    @Override
    public void setDate(int h, int m) {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        Preconditions.checkNotNull(getId(), "expected id not null");
        // Writes the new hour and minute for this value by its id; the date part is left to the
        // database method.
        DBHelper.getInstance().WRITE.updateBodyParamValueTime(getEntity(), getId(), h, m);
    }

    @Override
    protected ActionItem addFirstItem() {
        // The action id is CardAction.EDIT's ordinal, matched against actionId in the click
        // handler.
        return new ActionItem(CardAction.EDIT.ordinal(), AndroidApplication.getAppContext().getString(R.string.edit).toUpperCase());
    }


    @Override
    public void onBindViewHolder() {
        final BodyParamValue measure = getEntity();
        final DBHelper dbHelper = DBHelper.getInstance();

        // Assumes the value's body parameter exists; bodyParamById is dereferenced without a null
        // check.
        BodyParam bodyParamById = dbHelper.READ.getBodyParamById(measure.getBody_param_id());
        // BodyParamIcon maps the parameter's master id to a drawable name, and getIdentifier
        // resolves that name in the app package. getIdentifier returns 0 when no drawable has that
        // name.
        icon.setImageResource(
                AndroidApplication.getAppContext()
                        .getResources()
                        .getIdentifier(BodyParamIcon.getByMasterId(bodyParamById.getMasterId()).getIconResName(), "drawable",
                                AndroidApplication.getAppContext()
                                        .getPackageName()));

        measureValue.setText(String.valueOf(measure.getValue()));
        measureName.setText(capitalize(bodyParamById.getName()));


        // A time of exactly 00:00 counts as no time of day. For example, 00:00 hides the container
        // with INVISIBLE, which keeps its space in the layout, while 14:05 shows the formatted
        // "14:05" text.
        Calendar calendar = DateUtils.toCalendar(measure.getCreate_date());
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        if (h == 0 && m == 0) {
            dateContainer.setVisibility(View.INVISIBLE);
        } else {
            dateContainer.setVisibility(View.VISIBLE);
            time.setText(sdfTime.format(measure.getCreate_date()));
        }

        super.initFloatWindow();

        initFloatingWindowListeners();
    }

    @Override
    public void initFloatingWindowListeners() {
        super.floatWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
                Preconditions.checkNotNull(floatWindow, "expected floatWindow not null");
                Preconditions.checkNotNull(getEntity(), "expected entity not null");
                Preconditions.checkNotNull(getId(), "expected id not null");
                floatWindow.dismiss();
                historyItemAdapter.subscribeAll();

                if (actionId == CardAction.DELETE.ordinal()) {
                    // The localized confirmation text has the measurement value inserted through
                    // String.format.
                    final String deleteMessage = String.format(AndroidApplication.getInstance().getResources()
                            .getString(R.string.are_you_sure_you_want_to_delete_the_record), String.valueOf(getEntity().getValue()));

                    RemoveFragmentDialog removeFragmentDialog =
                            RemoveFragmentDialog.newInstance(new RemoveMeasureListener(),
                                    AndroidApplication.getInstance()
                                            .getResources()
                                            .getString(R.string.delete_value),
                                    deleteMessage
                            );
                    TrainingDayHistoryActivity.activity.hideDialog(removeFragmentDialog);
                    removeFragmentDialog.show(TrainingDayHistoryActivity.activity.getSupportFragmentManager(),
                            "removeMeasureItem");
                }
                if (actionId == CardAction.EDIT.ordinal()) {
                    // The body parameter is read again on each click so the edit dialog gets its
                    // current state from the database.
                    BodyParam bodyParam = DBHelper.getInstance().READ.getBodyParamById(getEntity().getBody_param_id());
                    EditBodyParamFragmentDialog editBodyParamFragmentDialog =
                            EditBodyParamFragmentDialog.newEditInstance(new UpdateMeasureListener(historyItemAdapter),
                                    bodyParam, getEntity(), false);
                    TrainingDayHistoryActivity.activity.hideDialog(editBodyParamFragmentDialog);
                    editBodyParamFragmentDialog.show(TrainingDayHistoryActivity.activity.getSupportFragmentManager(),
                            "updateMeasureItem");
                }

                if (actionId == CardAction.EDIT_TIME.ordinal()) {
                    updateTime();
                }
            }
        });
    }

    /**
     * Answers the delete confirmation. Yes removes the value row by id and schedules a delayed
     * sync; no reverses the subscribeAll made when the menu item was clicked.
     */
    private class RemoveMeasureListener implements MapPositiveNegativeClickListener {
        @Override
        public void positiveClick(Map<String, Object> resultSetMap) {
            Preconditions.checkNotNull(getId(), "expected id not null");
            // Unlike the training listener, only the id is checked here, because the entity is not
            // used.
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeBodyParamValue(getId());
            AndroidApplication.getInstance().delayedSync();
        }

        @Override
        public void negativeClick() {
            Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
            historyItemAdapter.unsubscribeAll();
        }
    }
}
