/*
 * Binds one nutrition record (a SportFoodValue) into a history list row and handles the actions of
 * its popup menu. onBindViewHolder fills in the time, the label and up to two measured values. It
 * then builds the popup through the base class and attaches the click listener. The listener
 * dismisses the popup and calls subscribeAll on the adapter. It then opens a delete confirmation,
 * an edit dialog or the time editor, matching the action ID against CardAction ordinals.
 * Cancelling the delete dialog calls unsubscribeAll, while confirming it removes the record from
 * the database and schedules a sync.
 */
package ru.sollenix.gymapplib.history.adapters.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.time.DateUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveFragmentDialog;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.history.HistoryItemType;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.history.common.UpdateNutritionListener;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.utils.FormatUtils;

/**
 * Row holder for a SportFoodValue. The entity, ID, popup window, moreButton, sdfTime and
 * capitalize used here are inherited from AbstractHistoryItem.
 */
public class NutritionItem extends AbstractHistoryItem<SportFoodValue> {

    private ImageView icon;
    private ImageView iconLeft;
    private ImageView iconRight;
    private LinearLayout layoutRight;
    private FrameLayout dateContainer;
    private TextView time;
    private TextView label;
    private TextView valueLeft;
    private TextView measureLeft;
    private TextView valueRight;
    private TextView measureRight;
    /**
     * The icon drawable and the right-column visibility as inflated. The constructor captures them
     * so that every bind can restore them before applying the current record.
     */
    private Drawable initialIcon;
    private int initialRightVisibility;

    public NutritionItem(@NonNull final View itemView, @NonNull final HistoryItemType itemType, @NonNull IHistoryItemAdapter historyItemAdapter) {
        super(itemView, itemType, historyItemAdapter);
        icon = itemView.findViewById(R.id.icon);
        moreButton = itemView.findViewById(R.id.more_button);
        iconLeft = itemView.findViewById(R.id.icon_left);
        iconRight = itemView.findViewById(R.id.icon_right);
        time = itemView.findViewById(R.id.time);
        label = itemView.findViewById(R.id.label);
        valueLeft = itemView.findViewById(R.id.value_left);
        measureLeft = itemView.findViewById(R.id.measure_left);
        valueRight = itemView.findViewById(R.id.value_right);
        measureRight = itemView.findViewById(R.id.measure_right);
        layoutRight = itemView.findViewById(R.id.layout_right);
        dateContainer = itemView.findViewById(R.id.date_container);
        // These are read after the views are looked up and before any bind has run, so they hold
        // the layout's own defaults.
        initialIcon = icon.getDrawable();
        initialRightVisibility = layoutRight.getVisibility();
    }

    @Override
    @Nullable
    public Date getCreateDate() {
        // Throws NullPointerException with this message if no entity has been set on the holder
        // yet.
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        return getEntity().getCreateDate();
    }

    @Override
    public void setDate(int hour, int millisInSecond) {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        Preconditions.checkNotNull(getId(), "expected id not null");

        // The stored entity and its ID go to the write helper together with hour and
        // millisInSecond, which are passed on unchanged.
        DBHelper.getInstance().WRITE.updateSportFoodValueTime(getEntity(), getId(), hour, millisInSecond);
    }

    @Override
    protected ActionItem addFirstItem() {
        // The action ID is the EDIT ordinal; the click handler below compares against it to open
        // the edit dialog.
        return new ActionItem(CardAction.EDIT.ordinal(), AndroidApplication.getAppContext().getString(R.string.edit).toUpperCase());
    }

    @Override
    public void onBindViewHolder() {
        SportFoodValue sportFoodValue = this.getEntity();

        Calendar calender = DateUtils.toCalendar(sportFoodValue.getCreateDate());
        int hourOfDay = calender.get(Calendar.HOUR_OF_DAY);
        int minutes = calender.get(Calendar.MINUTE);
        // A create time of exactly 00:00 hides the time, while 00:30 or 09:00 shows it. INVISIBLE,
        // unlike GONE, keeps the container's space in the layout.
        if ((hourOfDay != 0) || (minutes != 0)) {
            time.setText(sdfTime.format(sportFoodValue.getCreateDate()));
            dateContainer.setVisibility(View.VISIBLE);
        } else {
            dateContainer.setVisibility(View.INVISIBLE);
        }
        if (label != null) {
            String nutritionLabel = sportFoodValue.getComment();
            // A null or empty comment falls back to the generic nutrition string before it is
            // capitalized.
            if ((nutritionLabel == null) || (nutritionLabel.isEmpty())) {
                nutritionLabel = AndroidApplication.getAppContext().getString(R.string.nutrition);
            }
            label.setText(capitalize(nutritionLabel));
        }
        List<ValueData> list = sportFoodValue.getValues();
        // Holders are reused, so the icon and the right column go back to their inflated state
        // here. Without this, a record with one value would still show the right column and icon
        // left over from an earlier two-value record.
        icon.setImageDrawable(initialIcon);
        layoutRight.setVisibility(initialRightVisibility);
        // Only indexes 0 and 1 are drawn; any further values in the list are ignored.
        for (int i = 0; i < list.size(); i++) {
            switch (i) {
                case 0:
                    ValueData val1 = list.get(i);
                    String value1 = String.valueOf(val1.getValue());
                    // A trailing .0 is cut at the dot, so 150.0 shows as 150, while 150.5 is kept
                    // as it is.
                    if (value1.endsWith(".0")) {
                        value1 = value1.substring(0, value1.indexOf('.'));
                    }
                    valueLeft.setText(value1);
                    measureLeft.setText(String.valueOf(val1.getMeasure().getLocalisedName()));
                    iconLeft.setImageResource(val1.getPresetUID().getIconResId());

                    break;
                case 1:
                    ValueData val2 = list.get(i);
                    String value2 = String.valueOf(val2.getValue());
                    if (value2.endsWith(".0")) {
                        value2 = value2.substring(0, value2.indexOf('.'));
                    }
                    valueRight.setText(value2);
                    measureRight.setText(String.valueOf(val2.getMeasure().getLocalisedName()));
                    iconRight.setImageResource(val2.getPresetUID().getIconResId());
                    // The second value's preset icon also replaces the main row icon.
                    icon.setImageResource(val2.getPresetUID().getIconResId());
                    layoutRight.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // initFloatWindow runs first, and the click listener is then set on floatWindow.
        super.initFloatWindow();
        this.initFloatingWindowListeners();
    }


    @Override
    public void initFloatingWindowListeners() {
        floatWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
                Preconditions.checkNotNull(floatWindow, "expected floatWindow not null");
                Preconditions.checkNotNull(getEntity(), "expected entity not null");
                Preconditions.checkNotNull(getId(), "expected id not null");

                // Every action first dismisses the popup and calls subscribeAll. The dialogs'
                // cancel callbacks call unsubscribeAll to pair with it.
                floatWindow.dismiss();
                historyItemAdapter.subscribeAll();
                if (actionId == CardAction.DELETE.ordinal()) {
                    // The confirmation text is the localized template filled with the record's
                    // values, as formatted by FormatUtils.getPrettyValues.
                    String sb = String.format(AndroidApplication.getInstance().getResources().getString(R.string.are_you_sure_you_want_to_delete_the_record_1), FormatUtils.getPrettyValues(getEntity().getValues()));
                    RemoveFragmentDialog removeNutritionItemFragmentDialog = RemoveFragmentDialog.newInstance(new RemoveNutritionListener(), AndroidApplication.getInstance().getResources().getString(R.string.delete_value), sb);
                    // hideDialog is called with the new dialog before that dialog is shown through
                    // the activity's fragment manager.
                    TrainingDayHistoryActivity.activity.hideDialog(removeNutritionItemFragmentDialog);
                    removeNutritionItemFragmentDialog.show(TrainingDayHistoryActivity.activity.getSupportFragmentManager(), "removeNutritionItem");
                }
                if (actionId == CardAction.EDIT.ordinal()) {

                    // A SportFood is loaded by master ID 1 and passed as the preset to the edit
                    // dialog, along with the record being edited. The edit result goes to an
                    // UpdateNutritionListener bound to the adapter.
                    SportFood presetSportFood = DBHelper.getInstance().READ.getSportFoodByMasterId(1L);

                    EditSportFoodFragmentDialog dialog = EditSportFoodFragmentDialog.newEditInstance(new UpdateNutritionListener(historyItemAdapter), presetSportFood, getEntity(), false);
                    TrainingDayHistoryActivity.activity.hideDialog(dialog);
                    dialog.show(TrainingDayHistoryActivity.activity.getSupportFragmentManager(), "removeNutritionItem");
                }
                if (actionId == CardAction.EDIT_TIME.ordinal()) {
                    updateTime();
                }
            }
        });
    }

    /**
     * Callbacks for the delete confirmation of this row, reading the holder's ID at click time.
     */
    private class RemoveNutritionListener implements MapPositiveNegativeClickListener {

        @Override
        public void positiveClick(Map<String, Object> param) {
            Preconditions.checkNotNull(getId(), "expected id not null");
            // Confirming removes the record by ID and requests a delayed sync; unsubscribeAll is
            // called only on the cancel path.
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeSportFoodValue(getId());
            AndroidApplication.getInstance().delayedSync();
        }

        @Override
        public void negativeClick() {
            Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
            historyItemAdapter.unsubscribeAll();
        }
    }
}
