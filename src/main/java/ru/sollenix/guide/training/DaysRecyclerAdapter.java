/*
 * Shows a program's training days as small cards in a RecyclerView whose rows can be reordered by
 * dragging. Each bind reads the day's exercise ids through DBHelper to pick the card image, fills
 * in the name and description, and wires three listeners: a whole-card tap that hands the days
 * list and position to StartProgramCallback, a menu-icon tap that sends a map to
 * MapPositiveClickListener, and a touch on the drag handle that starts a drag via
 * OnStartDragListener. During a drag, onItemMove swaps entries in the shared days list and reports
 * each swap to UpdatePositionListener. updateCardPos swaps the menu icon for the drag handle, and
 * the next rebind swaps them back.
 */
package ru.sollenix.guide.training;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

public class DaysRecyclerAdapter extends RecyclerView.Adapter<DaysRecyclerAdapter.MyViewHolder>
        implements ItemTouchHelperAdapter {
    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;
    private final OnStartDragListener mDragStartListener;
    private final UpdatePositionListener updatePositionListener;
    private List<ProgramDay> days = new ArrayList<>();
    /**
     * Set to false when a drag starts from the handle and back to true on every bind; onItemClear
     * rebinds all rows only while it is false, which hides the handles again after a drag.
     */
    private boolean onCard = true;
    private String programDesc;
    private Context context;
    private MapPositiveClickListener mToolClickListener;
    private StartProgramCallback mStartProgramCallback;
    private MockProgramObject mockProgramObject;
    private Typeface robotoMediumTypeface;

    public DaysRecyclerAdapter(MockProgramObject mockProgramObject, List<ProgramDay> days, String programDesc,
                               Context context, OnStartDragListener dragListener,
                               UpdatePositionListener updatePositionListener) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
        mDragStartListener = dragListener;
        this.updatePositionListener = updatePositionListener;
        // Loaded once per adapter and applied to each holder's name view in the MyViewHolder
        // constructor.
        robotoMediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public void setStartProgramCallback(StartProgramCallback startProgramCallback) {
        mStartProgramCallback = startProgramCallback;
    }

    public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
        mToolClickListener = toolsClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is TYPE_CELL, so the switch in onBindViewHolder always takes the cell branch.
        return TYPE_CELL;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (days != null ? days.size() : 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_small, parent, false);
        MyViewHolder smallCartVH = new MyViewHolder(itemView, viewType);
        return smallCartVH;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_CELL:
                bindSmallCart(holder, position);
                break;
        }
    }

    private void bindSmallCart(final MyViewHolder holder, final int position) {
        // Each bind puts the card back in its resting state, with the handle hidden and the menu
        // icon shown; updateCardPos does the reverse.
        holder.dragImage.setVisibility(View.GONE);
        holder.clickImage.setVisibility(View.VISIBLE);
        onCard = true;
        final ProgramDay programDay = days.get(position);
        // A database read on every bind. A day with an empty id list gets the shaker image;
        // otherwise the drawable captured at inflation is restored, because a recycled holder may
        // still show the shaker from another day.
        List<Long> ids = DBHelper.getInstance(context).READ.getExerciseIdsInTraining(programDay.getId());

        if (ids.size() == 0) {
            holder.dayImage.setImageResource(R.drawable.shaker);
        } else {
            holder.dayImage.setImageDrawable(holder.defaultDayImage);
        }
        holder.dayName.setText(programDay.getLocalisedName());

        // TextUtils.isEmpty treats both null and "" as no description, so the view is hidden.
        if (TextUtils.isEmpty(programDay.getDescription())) {
            holder.dayDesc.setVisibility(View.GONE);
        } else {
            holder.dayDesc.setVisibility(View.VISIBLE);
            holder.dayDesc.setText(programDay.getDescription());
        }
        setWholeElementClickListener(holder, position);
        holder.clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolClickListener != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tools_view", holder.clickImage);
                    map.put("program_day", programDay);
                    // The listener receives the keys "tools_view", "program_day" and "position";
                    // position is the index this card had when it was bound.
                    map.put("position", position);
                    mToolClickListener.positiveClick(map);
                }
            }
        });
        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean isConsumed = false;
                int actionMasked = MotionEventCompat.getActionMasked(ev);
                switch (actionMasked) {
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger on the handle rebinds every row, which resets each
                        // card to the menu icon.
                        notifyDataSetChanged();
                        isConsumed = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Marks that a drag began from the handle, so that onItemClear later
                        // rebinds the list.
                        onCard = false;
                        mDragStartListener.onStartDrag(holder);
                        isConsumed = true;
                        break;
                }
                return isConsumed;
            }
        });
    }

    /**
     * The same listener goes on the description's grandparent view (two levels up the layout
     * tree), on the description and on the image, so a tap on any of them starts the program at
     * this day.
     */
    private void setWholeElementClickListener(final MyViewHolder holder, final int position) {
        View.OnClickListener wholeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartProgramCallback.call(mockProgramObject, days, position);
            }
        };
        ((View) holder.dayDesc.getParent().getParent()).setOnClickListener(wholeClickListener);
        holder.dayDesc.setOnClickListener(wholeClickListener);
        holder.dayImage.setOnClickListener(wholeClickListener);
    }

    /**
     * Returns the live list the adapter reorders, so swaps made by onItemMove are visible to the
     * caller.
     */
    public List<ProgramDay> getItems() {
        return days;
    }

    /**
     * Shows the drag handle in place of the menu icon on one card until that card is bound again.
     */
    public void updateCardPos(MyViewHolder holder) {
        holder.dragImage.setVisibility(View.VISIBLE);
        holder.clickImage.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two entries, so a move from 0 to 2 on [A, B, C]
        // gives [C, B, A]; notifyItemMoved animates the row, and the listener gets the same pair
        // of indices.
        Collections.swap(days, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        updatePositionListener.changePosition(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    interface StartProgramCallback {
        void call(MockProgramObject mockProgramObject, List<ProgramDay> days, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView dayImage;
        Drawable defaultDayImage;
        TextView dayName;
        TextView dayDesc;
        ImageView clickImage;
        ImageView dragImage;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            dayImage = (ImageView) itemView.findViewById(R.id.dayImage);
            // Captures the layout's own image before any bind changes it, so bindSmallCart can
            // restore it.
            defaultDayImage = dayImage.getDrawable();

            dayName = (TextView) itemView.findViewById(R.id.dayName);
            dayName.setTypeface(robotoMediumTypeface);

            dayDesc = (TextView) itemView.findViewById(R.id.dayDesc);
            clickImage = (ImageView) itemView.findViewById(R.id.imageMenuClick);
            // The tag points back to this holder, so a receiver that gets only the icon view from
            // the tools map can find its card.
            clickImage.setTag(this);
            dragImage = (ImageView) itemView.findViewById(R.id.imageDragCard);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // After a drag that started on the handle, onCard is false and the whole list is
            // rebound, which resets every card's icons; this card's menu icon is shown in either
            // case.
            if (!onCard) notifyDataSetChanged();
            clickImage.setVisibility(View.VISIBLE);
        }
    }
}
