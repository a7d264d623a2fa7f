/*
 * Shows a program's saved days as small cards in a RecyclerView and lets the user reorder them by
 * dragging. Each bind reads the day's exercise ids from the database to pick an icon, then wires
 * three inputs. A tap on the card goes to the start-program callback, a tap on the menu icon sends
 * a data map to the tools listener, and touching the drag handle asks the drag-start listener to
 * begin a drag. During a drag, onItemMove swaps entries in the caller's day list and reports each
 * move to the position listener. The onCard flag, shared by all holders, records whether the
 * current drag began from a handle, so onItemClear knows whether to rebind the whole list.
 */
package ru.sollenix.gymapplib.training;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

public class DaysRecyclerAdapter extends RecyclerView.Adapter<DaysRecyclerAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;
    /**
     * The constructor replaces this empty default with the caller's list and keeps it by
     * reference, so swaps in onItemMove reorder the caller's list and getItems returns it in its
     * current order.
     */
    private List<ProgramDay> days = new ArrayList<>();
    private Context context;
    private StartProgramCallback mStartProgramCallback;
    private MapPositiveClickListener mToolClickListener;
    private MockProgramObject mockProgramObject;
    /**
     * Set to true on every bind and to false when a drag starts from the handle; onItemClear reads
     * it to decide whether to refresh all rows.
     */
    private boolean onCard = true;

    private String programDesc;

    private final OnStartDragListener mDragStartListener;
    private final UpdatePositionListener updatePositionListener;

    private Typeface robotoMediumTypeface;

    public DaysRecyclerAdapter(MockProgramObject mockProgramObject, List<ProgramDay> days, String programDesc, Context context,
                               OnStartDragListener dragStartListener, UpdatePositionListener updatePositionListener) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
        this.mDragStartListener = dragStartListener;
        this.updatePositionListener = updatePositionListener;
        // Loaded once per adapter from the app assets and applied to each holder's day name in the
        // holder constructor; createFromAsset throws if the font file is missing, so building the
        // adapter needs that asset.
        this.robotoMediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Must be set before any card can be tapped, because the card click handler calls it without a
     * null check.
     */
    public void setStartProgramCallback(StartProgramCallback mStartProgramCallback) {
        this.mStartProgramCallback = mStartProgramCallback;
    }

    /**
     * Optional: while this is null, tapping the menu icon does nothing.
     */
    public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
        this.mToolClickListener = toolsClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to TYPE_CELL, so all rows share the small-card layout.
        switch (position) {
            default:
                return TYPE_CELL;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return days != null ? days.size() : 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case TYPE_CELL:
            default:
                // attachToRoot is false because RecyclerView attaches the view itself; the parent
                // is still passed so the layout params from the XML are applied.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_small, parent, false);
                break;
        }

        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_CELL:
            default:
                bindSmallCart(holder, position);
                break;
        }
    }

    /**
     * Resets the row's look on every bind, because a recycled holder may still show the drag
     * handle set by updateCardPos.
     */
    private void bindSmallCart(final MyViewHolder holder, final int position) {
        holder.dragImage.setVisibility(View.GONE);
        holder.clickImage.setVisibility(View.VISIBLE);
        // Any rebind clears the "drag from handle" state, so after the notifyDataSetChanged on
        // ACTION_UP, onItemClear does not trigger a second full refresh.
        onCard = true;
        final ProgramDay programDay = (ProgramDay) days.get(position);

        // This runs one database query per bind. A day with no exercises gets the shaker icon and
        // any other day the cup icon; both branches set an image, so a recycled holder never keeps
        // the previous day's icon.
        List<Long> ids = DBHelper.getInstance(context).READ.getExerciseIdsInTraining(programDay.getId());
        if (ids.size() == 0) {
            holder.dayImage.setImageResource(R.drawable.shaker);
        } else {
            holder.dayImage.setImageResource(R.drawable.cup_selected);
        }

        holder.dayName.setText(programDay.getLocalisedName());

        // TextUtils.isEmpty treats null and "" the same way, so a day without a description hides
        // the line instead of leaving an empty gap.
        if (TextUtils.isEmpty(programDay.getDescription())) {
            holder.dayDesc.setVisibility(View.GONE);
        } else {
            holder.dayDesc.setVisibility(View.VISIBLE);
            holder.dayDesc.setText(programDay.getDescription());
        }
        setWholeElementClickListener(holder, position);

        holder.clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mToolClickListener != null) {
                    // These map keys are the contract with the tools listener: it receives the
                    // icon as an anchor view, the day and the row position.
                    Map<String, Object> dataSet = new HashMap<>();
                    dataSet.put("tools_view", holder.clickImage);
                    dataSet.put("program_day", programDay);
                    // This is the position captured at bind time; it is refreshed only when the
                    // row is bound again, such as after the full rebind on ACTION_UP.
                    dataSet.put("position", position);
                    mToolClickListener.positiveClick(dataSet);
                }
            }
        });

        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer-index bits, so multi-touch events still match
                // ACTION_DOWN and ACTION_UP.
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // touching the drag handle starts dragging the card
                        onCard = false;
                        mDragStartListener.onStartDrag(holder);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Rebinding all rows on release refreshes each holder's captured position
                        // and resets handle and icon visibility.
                        notifyDataSetChanged();
                        break;
                    // Other actions, such as ACTION_MOVE, return false so this listener does not
                    // consume them.
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * A tap reports the whole day list plus the row's bound position, so the callback learns both
     * the chosen day and its siblings.
     */
    private void setWholeElementClickListener(final MyViewHolder holder, final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartProgramCallback.call(mockProgramObject, days, position);
            }
        };

        holder.rootView.setOnClickListener(onClickListener);
    }

    /**
     * Returns the live list in its current dragged order, not a copy.
     */
    public List<ProgramDay> getItems() {
        return days;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView dayImage;
        TextView dayName;
        TextView dayDesc;
        ImageView clickImage;
        ImageView dragImage;
        RelativeLayout rootView;

        public MyViewHolder(View view, int viewType) {
            super(view);

            dayImage = (ImageView) view.findViewById(R.id.dayImage);
            dayName = (TextView) view.findViewById(R.id.dayName);
            // MyViewHolder is an inner, non-static class so that it can read the adapter's
            // typeface here.
            dayName.setTypeface(robotoMediumTypeface);
            dayDesc = (TextView) view.findViewById(R.id.dayDesc);
            clickImage = (ImageView) view.findViewById(R.id.imageMenuClick);
            // Storing the holder as the icon's tag lets code that has only the view, such as the
            // tools listener receiving it as tools_view, reach this row through getTag.
            clickImage.setTag(this);
            dragImage = (ImageView) view.findViewById(R.id.imageDragCard);
            rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
        }

        @Override
        public void onItemSelected() {
        }

        /**
         * Called when a drag on this row ends. The full refresh happens only if the drag began
         * from the handle; the menu icon is shown again in both cases.
         */
        @Override
        public void onItemClear() {
            if (!onCard) {
                notifyDataSetChanged();
            }
            clickImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The list is updated first, then RecyclerView is told to animate, and only then is the
        // listener told, so the data and the views already agree when it runs. For example, a move
        // from 2 to 3 swaps the days at indexes 2 and 3.
        Collections.swap(days, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        updatePositionListener.changePosition(fromPosition, toPosition);
        // Returning true tells the touch helper that the move was accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Puts a row into reorder mode: the drag handle replaces the menu icon until the next bind
     * resets them.
     */
    public void updateCardPos(MyViewHolder holder) {
        holder.dragImage.setVisibility(View.VISIBLE);
        holder.clickImage.setVisibility(View.GONE);
    }

    /**
     * Implemented by the hosting screen; it receives the program, the full day list and the index
     * of the tapped day.
     */
    interface StartProgramCallback {
        void call(MockProgramObject mockProgramObject, List<ProgramDay> selectedDays, int selectedDay);
    }
}
