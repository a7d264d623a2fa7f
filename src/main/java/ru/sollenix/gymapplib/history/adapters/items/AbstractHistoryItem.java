/*
 * Base view holder for history cards in a RecyclerView: it keeps the card's type, id and entity,
 * and attaches a popup action menu to the card's "more" button. Subclasses must assign moreButton
 * before calling initFloatWindow. They also supply the menu's first entry and read or write the
 * card's date. updateTime opens a 24-hour time picker set from the card's create date and keeps
 * the adapter subscribed while the dialog is open. The picked hour and minute go to setDate.
 */
package ru.sollenix.gymapplib.history.adapters.items;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.history.HistoryItemType;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.history.common.TimePickerDialogHolder;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.items.IHistoryItem;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

/**
 * Abstract item for card
 */
public abstract class AbstractHistoryItem<T extends Entity> extends RecyclerView.ViewHolder implements
        IHistoryItem {

    private HistoryItemType itemType;
    private Long id;
    private T entity;
    protected ImageView moreButton;
    protected QuickAction floatWindow;
    /**
     * The pattern gives zero-padded 24-hour time, e.g. 9:05 pm formats as 21:05.
     */
    protected SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    protected IHistoryItemAdapter historyItemAdapter;

    AbstractHistoryItem(@NonNull View itemView, @NonNull HistoryItemType itemType, @NonNull IHistoryItemAdapter historyItemAdapter) {
        super(itemView);
        this.itemType = itemType;
        this.historyItemAdapter = historyItemAdapter;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public HistoryItemType getItemType() {
        return this.itemType;
    }

    @Override
    public void setItemType(HistoryItemType itemType) {
        this.itemType = itemType;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(@NonNull T entity) {
        this.entity = entity;
    }

    @Override
    public int getResourceId(String pVariableName, String pResourceName, String pPackageName) {
        // -1 is returned only when the lookup throws; getIdentifier itself returns 0 when no
        // resource matches, so callers can see either value.
        int result = -1;
        try {
            result = AndroidApplication.getAppContext().getResources().getIdentifier(pVariableName, pResourceName, pPackageName);
        } catch (Exception e) {
            Log.e("ItemType: " + this.itemType.toString(), "Error while getting resource id", e);
        }
        return result;
    }

    @Override
    public String capitalize(@NonNull String str) {
        // Only the first character is upper-cased, e.g. "bench" becomes "Bench"; an empty string
        // makes substring(0, 1) throw.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    protected void initFloatWindow() {
        // The subclass must assign moreButton before this runs, otherwise this throws
        // NullPointerException.
        Preconditions.checkNotNull(moreButton, "expected more button not null");

        floatWindow = QuickActionFactory.getInstance(AndroidApplication.getAppContext());

        ActionItem addWorkoutItem = addFirstItem();

        // Item ids are CardAction ordinals, so reordering the enum constants changes the ids these
        // items carry.
        ActionItem editTimeItem = new ActionItem(CardAction.EDIT_TIME.ordinal(),
                AndroidApplication.getAppContext().getString(R.string.change_time).toUpperCase());

        ActionItem deleteItem = new ActionItem(CardAction.DELETE.ordinal(),
                AndroidApplication.getAppContext().getString(R.string.remove_1).toUpperCase());

        // Entries appear in the order added: the subclass's first item, then change time, then
        // remove.
        floatWindow.addActionItem(addWorkoutItem);
        floatWindow.addActionItem(editTimeItem);
        floatWindow.addActionItem(deleteItem);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the clicked view.
                floatWindow.show(v);
            }
        });
    }

    /**
     * Supplies the menu's leading entry, which each card type defines.
     */
    protected abstract ActionItem addFirstItem();

    @Override
    public void updateTime() {
        Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");

        final Calendar dateAndTime = Calendar.getInstance();
        Date createDate = this.getCreateDate();
        // A card without a create date opens the picker at the current time.
        if (createDate == null) {
            createDate = new Date();
        }
        dateAndTime.setTime(createDate);

        // The subscription lasts while the dialog is open; the dismiss listener below undoes it.
        historyItemAdapter.subscribeAll();
        // The picker starts at the card's hour and minute in 24-hour mode, and on confirm setDate
        // receives the picked values, e.g. 18 and 30 for 6:30 pm.
        TimePickerDialogHolder tpd = new TimePickerDialogHolder(TrainingDayHistoryActivity.activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int pHour, int pMinute) {
                setDate(pHour, pMinute);
            }
        }, dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime.get(Calendar.MINUTE), true);

        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
                historyItemAdapter.unsubscribeAll();
            }
        });
        TrainingDayHistoryActivity.activity.hideDialog(tpd);
        tpd.show();
    }

    @Nullable
    public abstract Date getCreateDate();

    /**
     * Called from the picker with an hour of 0 to 23 and a minute of 0 to 59.
     */
    public abstract void setDate(int pHour, int pMinute);
}
