/*
 * Shows a catalog program's days as read-only small cards. Each day's exercises are counted from
 * the in-memory program object rather than the database, and both the drag handle and the menu
 * icon are hidden. Tapping a card passes the program, the full day list and the tapped index to
 * the start-program callback, which must be set before the first tap.
 */
package ru.sollenix.gymapplib.training;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;

public class MockDaysRecyclerAdapter extends RecyclerView.Adapter<MockDaysRecyclerAdapter.MyViewHolder> {

    /**
     * The constructor replaces this default with the caller's list and keeps it by reference
     * rather than copying it.
     */
    private List<MockProgramDay> days = new ArrayList<>();
    private Context context;
    private StartProgramCallback mStartProgramCallback;
    private MockProgramObject mockProgramObject;

    private String programDesc;

    public MockDaysRecyclerAdapter(MockProgramObject mockProgramObject, List<MockProgramDay> days, String programDesc, Context context) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
    }

    public void setStartProgramCallback(StartProgramCallback mStartProgramCallback) {
        this.mStartProgramCallback = mStartProgramCallback;
    }

    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports TYPE_HEADER and every other position TYPE_CELL. Both
        // onCreateViewHolder and onBindViewHolder handle any type with the small card, so the
        // first day looks the same as the rest.
        switch (position) {
            case 0:
                return TYPE_HEADER;
            default:
                return TYPE_CELL;
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the constructor must receive a non-null day list.
        return days.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case TYPE_CELL:
            default:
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
     * Each bind scans the program's whole exercise list, so the work per bind grows with the total
     * number of exercises.
     */
    private void bindSmallCart(MyViewHolder holder, final int position) {
        holder.dragImage.setVisibility(View.GONE);
        final MockProgramDay programDay = (MockProgramDay) days.get(position);

        // exercises of the catalog program that belong to this day
        List<MockProgramExercise> mockProgramExerciseList = new ArrayList<>();
        for (MockProgramExercise mockProgramExercise : mockProgramObject.getMockProgramExercisesList()) {
            // The ids are compared with longValue because == on two boxed Long objects compares
            // references and can miss equal ids outside the small cached range.
            if (mockProgramExercise.getDayId().longValue() == programDay.getId().longValue()) {
                mockProgramExerciseList.add(mockProgramExercise);
            }
        }

        // The shaker icon marks a day that has no exercises in the catalog.
        if (mockProgramExerciseList.size() == 0) {
            holder.dayImage.setImageResource(R.drawable.shaker);
        } else {
            holder.dayImage.setImageDrawable(holder.defaultDayImage);
        }

        holder.dayName.setText(programDay.getName());
        // A null or empty description hides the line.
        if (programDay.getDescription() == null || programDay.getDescription().isEmpty()) {
            holder.dayDesc.setVisibility(View.GONE);
        } else {
            holder.dayDesc.setVisibility(View.VISIBLE);
            holder.dayDesc.setText(programDay.getDescription());
        }
        setWholeElementClickListener(holder, position);
        // Catalog days have no tools menu, so the menu icon is hidden on every bind.
        holder.clickImage.setVisibility(View.GONE);
    }

    /**
     * The callback is called without a null check, so setStartProgramCallback must run before the
     * user can tap a card.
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

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView dayImage;
        Drawable defaultDayImage;
        TextView dayName;
        TextView dayDesc;
        ImageView clickImage;
        ImageView dragImage;
        RelativeLayout rootView;

        /**
         * Looks up the same views as the database-backed adapter, without the typeface and without
         * tagging the menu icon.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);

            dayImage = (ImageView) view.findViewById(R.id.dayImage);
            defaultDayImage = dayImage.getDrawable();
            dayName = (TextView) view.findViewById(R.id.dayName);
            dayDesc = (TextView) view.findViewById(R.id.dayDesc);
            clickImage = (ImageView) view.findViewById(R.id.imageMenuClick);
            dragImage = (ImageView) view.findViewById(R.id.imageDragCard);
            rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
        }
    }

    /**
     * Same shape as the other adapter's callback, but it carries catalog days instead of saved
     * ones.
     */
    interface StartProgramCallback {
        void call(MockProgramObject mockProgramObject, List<MockProgramDay> selectedDays, int selectedDay);
    }
}
