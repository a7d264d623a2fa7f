/*
 * Read-only variant of the day list that is built from a MockProgramObject instead of the
 * database. Each card is filled from a MockProgramDay, its image is chosen by whether any of the
 * object's exercises belong to that day, and a tap passes the object, the list and the position to
 * StartProgramCallback. The drag handle and the menu icon are both hidden on every bind, so cards
 * here cannot be reordered and offer no menu.
 */
package ru.sollenix.guide.training;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;

public class MockDaysRecyclerAdapter extends RecyclerView.Adapter<MockDaysRecyclerAdapter.MyViewHolder> {
    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;
    private List<MockProgramDay> days = new ArrayList<>();
    private String programDesc;
    private Context context;
    private StartProgramCallback mStartProgramCallback;
    private MockProgramObject mockProgramObject;

    public MockDaysRecyclerAdapter(MockProgramObject mockProgramObject, List<MockProgramDay> days, String programDesc, Context context) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
    }

    public void setStartProgramCallback(StartProgramCallback startProgramCallback) {
        mStartProgramCallback = startProgramCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports TYPE_HEADER and every other position reports TYPE_CELL;
        // onCreateViewHolder inflates the same layout for both types, and onBindViewHolder binds
        // every position the same way.
        int type = 1;
        switch (position) {
            case 0:
                type = TYPE_HEADER;
                break;
            default:
                type = TYPE_CELL;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return days.size();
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
        bindSmallCart(holder, position);
    }

    private void bindSmallCart(final MyViewHolder holder, final int position) {
        holder.dragImage.setVisibility(View.GONE);
        final MockProgramDay programDay = days.get(position);
        List<MockProgramExercise> programExercises = new ArrayList<>();
        // Scans all of the program's exercises on each bind. Day ids are compared as long values,
        // so two separately boxed Long objects holding 1000 count as equal, which == on the
        // objects would not guarantee.
        for (MockProgramExercise programExercise : mockProgramObject.getMockProgramExercisesList()) {
            if (programExercise.getDayId().longValue() == programDay.getId().longValue()) {
                programExercises.add(programExercise);
            }
        }

        // A day with no matching exercise gets the shaker image; otherwise the layout's original
        // drawable is restored, because a recycled holder may still show the shaker.
        if (programExercises.size() == 0) {
            holder.dayImage.setImageResource(R.drawable.shaker);
        } else {
            holder.dayImage.setImageDrawable(holder.defaultDayImage);
        }
        holder.dayName.setText(programDay.getName());

        // A null or empty description hides the view; otherwise the view is shown again, since a
        // recycled holder may have hidden it.
        if (programDay.getDescription() == null || programDay.getDescription().isEmpty()) {
            holder.dayDesc.setVisibility(View.GONE);
        } else {
            holder.dayDesc.setVisibility(View.VISIBLE);
            holder.dayDesc.setText(programDay.getDescription());
        }
        setWholeElementClickListener(holder, position);
        // The menu icon is hidden and gets no listener in this adapter.
        holder.clickImage.setVisibility(View.GONE);
    }

    /**
     * Taps on the description's grandparent view, the description or the image all start the
     * program at this day's position.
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

    interface StartProgramCallback {
        void call(MockProgramObject mockProgramObject, List<MockProgramDay> days, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView dayImage;
        TextView dayName;
        TextView dayDesc;
        ImageView clickImage;
        ImageView dragImage;
        Drawable defaultDayImage;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            dayImage = (ImageView) itemView.findViewById(R.id.dayImage);
            // Taken at inflation, before any bind, so bindSmallCart has the layout's own image to
            // restore.
            defaultDayImage = dayImage.getDrawable();
            dayName = (TextView) itemView.findViewById(R.id.dayName);
            dayDesc = (TextView) itemView.findViewById(R.id.dayDesc);
            clickImage = (ImageView) itemView.findViewById(R.id.imageMenuClick);
            dragImage = (ImageView) itemView.findViewById(R.id.imageDragCard);
        }
    }
}
