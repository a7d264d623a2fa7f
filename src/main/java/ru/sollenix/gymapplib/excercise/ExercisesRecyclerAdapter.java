/*
 * Shows a program day's exercises in a RecyclerView, optionally preceded by one header card
 * holding the day's description or a rest-day text. Items are either mock exercises backed by the
 * catalog or stored Exercise entities, and each cell bind looks up its name, comment and image
 * through the DBHelper singleton. Adapter positions are shifted by headerCount to index the list.
 * Drag reordering starts from a touch on a cell's drag handle, swaps list entries in onItemMove
 * and reports the list indices to an UpdatePositionListener. The onCard flag lets the holder
 * redraw the list once such a drag ends.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

public class ExercisesRecyclerAdapter extends RecyclerView.Adapter<ExercisesRecyclerAdapter.MyViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * View type for exercise rows; TYPE_HEADER marks the optional description card at position 0.
     */
    final static int TYPE_CELL = 1;
    final static int TYPE_HEADER = 0;
    private final OnStartDragListener mDragStartListener;
    private final UpdatePositionListener updatePositionListener;
    private final Object mDay;
    /**
     * Either 0 or 1: the number of header rows before the exercises, subtracted from every adapter
     * position to get a list index.
     */
    private int headerCount;
    /**
     * Holds MockProgramExercise or Exercise items; onItemMove reorders it in place, so it must be
     * a mutable list or Collections.swap throws.
     */
    private List<?> exercises;
    private Context context;
    private StartResultActivityCallback mStartResultActivityCallback;
    private MapPositiveClickListener mToolClickListener;
    /**
     * False while a drag begun on a drag handle is in progress; each cell bind sets it back to
     * true, and onItemClear reads it to decide whether to redraw.
     */
    private boolean onCard = true;
    private String dayDesc;
    private Typeface robotoLightTypeface;
    private Typeface robotoMediumTypeface;

    public ExercisesRecyclerAdapter(Context context, List<?> exercises, Object day, OnStartDragListener dragStartListener, UpdatePositionListener updatePositionListener) {
        this.context = context;
        this.exercises = exercises;
        this.mDay = day;
        String description;
        // Any day that is not a MockProgramDay is cast to ProgramDay, so a day of another type
        // fails here.
        if (day instanceof MockProgramDay) {
            description = ((MockProgramDay) day).getDescription();
        } else {
            description = ((ProgramDay) day).getDescription();
        }
        // A day with no exercises and no description becomes a rest day, and the header then shows
        // the day_of_rest string.
        if (exercises.isEmpty() && TextUtils.isEmpty(description)) {
            this.dayDesc = context.getResources().getString(R.string.day_of_rest);
            this.headerCount = 1;
        } else {
            this.dayDesc = description;
            if (TextUtils.isEmpty(dayDesc)) {
                this.headerCount = 0;
            }
        }
        // Final header decision: a header exists only when dayDesc is non-empty. Example: three
        // exercises with an empty description give headerCount 0 and three items; no exercises and
        // no description give the rest text, headerCount 1 and one item.
        this.headerCount = (!TextUtils.isEmpty(dayDesc)) ? 1 : 0;
        mDragStartListener = dragStartListener;
        this.updatePositionListener = updatePositionListener;

        // Fonts are loaded once here and shared by every bind instead of per cell.
        robotoLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        robotoMediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public void setStartProgramCallback(StartResultActivityCallback startProgramCallback) {
        mStartResultActivityCallback = startProgramCallback;
    }

    public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
        mToolClickListener = toolsClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_CELL;
        switch (position) {
            case 0: {
                // Position 0 is a header only when one exists; otherwise it is the first exercise.
                viewType = headerCount == 0 ? TYPE_CELL : TYPE_HEADER;
            }
            break;
            default: {
                viewType = TYPE_CELL;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return exercises.size() + headerCount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        MyViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_card_big_with_desc, parent, false);
                holder = new MyViewHolder(view, viewType);
                break;
            }
            case TYPE_CELL: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_exercise_small, parent, false);
                holder = new MyViewHolder(view, viewType);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // настраиваем внешний вид ячейки
        // configuring the appearance of the cell
        switch (getItemViewType(position)) {
            case TYPE_HEADER: {
                holder.dayHeaderDesc.setTypeface(robotoLightTypeface);
                String text = headerCount != 0 ? dayDesc :
                        context.getResources().getString(R.string.day_of_rest);
                holder.dayHeaderDesc.setText(text);
            }
            break;
            case TYPE_CELL:
                bindSmallCart(holder, position);
                break;
        }
    }

    /**
     * Binds one exercise row: the mock branch reads catalog data by master id, and the other
     * branch reads the entity plus its comment for this day.
     */
    private void bindSmallCart(final MyViewHolder holder, int position) {
        String exerciseName = "";
        String exerciseDesc = "";
        holder.dayDesc.setVisibility(View.GONE);
        // position - headerCount maps to the list index; with a header, adapter position 3 reads
        // exercises[2].
        if (exercises.get(position - headerCount) instanceof MockProgramExercise) {
            MockProgramExercise exercise = (MockProgramExercise) exercises.get(position - headerCount);

            Exercise ex = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                    .getExerciseFromCatalogByMasterId(exercise.getExerciseId());
            // With no catalog match, the name and comment stay empty, the image is hidden and a
            // null exercise reaches both listeners.
            if (ex != null) {
                exerciseName = ex.getLocalisedName();
                exerciseDesc = exercise.getComment();
                setImageResource(holder.dayImage, ex);
            } else {
                holder.dayImage.setVisibility(View.GONE);
            }

            // The drag handle starts hidden in both branches; only updateCardPos shows it.
            holder.dragImage.setVisibility(View.GONE);

            setToolListenersForHolder(holder, position, ex);
            setStartResultActivityListener(holder, ex);
        } else {
            Exercise exercise = (Exercise) exercises.get(position - headerCount);

            if (mDay != null) {
                // The comment is stored on the link between this day and the exercise, so mDay is
                // treated as a ProgramDay here.
                ProgramToExercise programToExercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                        .getProgramToExerciseByDayAndExerciseId(((ProgramDay) mDay).getId(), exercise.getId());
                exerciseDesc = programToExercise.getComment();
            }

            exerciseName = exercise.getLocalisedName();
            holder.dragImage.setVisibility(View.GONE);

            setStartResultActivityListener(holder, (Exercise) exercises.get(position - headerCount));

            setMoveListenersForHolder(holder, position, (Exercise) exercises.get(position - headerCount));
            setToolListenersForHolder(holder, position, exercise);
            setImageResource(holder.dayImage, exercise);
        }
        holder.dayName.setText(exerciseName);
        // The comment line is collapsed when empty, so the row shows only the name.
        holder.dayDesc.setVisibility(TextUtils.isEmpty(exerciseDesc) ? View.GONE : View.VISIBLE);
        holder.dayDesc.setText(exerciseDesc);
        if (holder.clickImage != null) {
            // The tools menu icon is hidden in gym guide mode and shown otherwise.
            if (AndroidApplication.getInstance().isGymGuide()) {
                holder.clickImage.setVisibility(View.GONE);
            } else {
                holder.clickImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the image in this order: a bundled or remote image by technique uid, then the embedded
     * technique bytes, then the icon of the exercise type.
     */
    private void setImageResource(ImageView dayImage, Exercise exercise) {
        // An empty uid or "0" skips the uid path.
        if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty()
                && !exercise.getTechnique_2().equals("0")) {
            Log.d("LONG_EX_LOAD_PROBLEM", "exercise.getTechnique_2(): " + exercise.getTechnique_2());
            String uid = exercise.getTechnique_2();
            RequestOptions requestOptions = new RequestOptions().dontTransform();
            try {
                // getIdentifier returns 0 for a missing name, so uid 123 looks up drawable i123,
                // and the throw below sends a miss into the catch.
                int id = context.getResources().getIdentifier("i" + uid, "drawable", context.getPackageName());
                if (id == 0) {
                    throw new Resources.NotFoundException("i" + uid);
                }
                // dontTransform stops Glide from applying transformations such as cropping to the
                // loaded image.
                Glide.with(AndroidApplication.getAppContext()).load(id).apply(requestOptions).into(dayImage);
            } catch (Exception e) {
                Log.e("ExerciseRecyclerAdapter", e.getMessage());
                // Fallback for a missing drawable or any other failure: the same uid is loaded as
                // a jpg from the remote image path.
                Glide.with(AndroidApplication.getAppContext()).load("http://gymapp.example/img/origs/" + uid + ".jpg").apply(requestOptions).into(dayImage);
            }
        } else if (exercise.isTechniqueBytes1Avaible()) {
            Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
            dayImage.setImageBitmap(bmp);
        } else {
            dayImage.setImageResource(context.getResources().
                    getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable", context.getPackageName()));
        }
    }

    /**
     * Tapping the row passes its Exercise to the callback, which is null for an unmatched mock.
     * setStartProgramCallback must be called before any tap, since the field is used without a
     * check.
     */
    private void setStartResultActivityListener(MyViewHolder holder, final Exercise exercise) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartResultActivityCallback.call(exercise);
            }
        });
    }

    /**
     * A menu click sends a map holding the icon view, the list item and the adapter position. For
     * mock rows the item is the MockProgramExercise itself, not the catalog Exercise passed in.
     */
    private void setToolListenersForHolder(final MyViewHolder holder, final int position, Exercise ex) {
        onCard = true;
        if (ex != null) {
            ex.getType().getPresetUID();
        }

        holder.clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolClickListener != null) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("tools_view", holder.clickImage);
                    // Uses the position captured at bind time, converted to a list index when the
                    // click happens.
                    args.put("exercise", exercises.get(position - headerCount));
                    args.put("position", position);
                    mToolClickListener.positiveClick(args);
                }
            }
        });
    }

    private void setMoveListenersForHolder(final MyViewHolder holder, int position,
                                           Exercise exercise) {
        onCard = true;

        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean res = false;
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    // Touching the handle marks a drag in progress and hands this holder to the
                    // drag listener.
                    case MotionEvent.ACTION_DOWN: {
                        onCard = false;
                        mDragStartListener.onStartDrag(holder);
                        res = true;
                        break;
                    }
                    // Lifting the finger on the handle redraws the whole list; returning true
                    // consumes both events.
                    case MotionEvent.ACTION_UP: {
                        notifyDataSetChanged();
                        res = true;
                        break;
                    }
                }
                return res;
            }
        });
    }

    /**
     * Switches a row to reorder mode with the drag handle shown and the tools menu hidden; the
     * next bind hides the handle again.
     */
    public void updateCardPos(MyViewHolder holder) {
        holder.dragImage.setVisibility(View.VISIBLE);
        holder.clickImage.setVisibility(View.GONE);
    }

    /**
     * Returns the resource id, 0 when the name is not found, or -1 if the lookup throws.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(exercises, fromPosition - headerCount, toPosition - headerCount);
        notifyItemMoved(fromPosition, toPosition);
        updatePositionListener.changePosition(fromPosition - headerCount, toPosition - headerCount);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Returns the live list, including any reordering done by drags.
     */
    public List<?> getItems() {
        return exercises;
    }

    /**
     * Receives the Exercise of a tapped row.
     */
    interface StartResultActivityCallback {
        void call(Exercise programType);
    }

    /**
     * Inner, non-static class, so it can use the adapter's typeface, its onCard flag and its
     * notify methods.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        boolean moveable = false;

        // большая карточка / big card
        TextView dayHeaderDesc;

        // маленькая карточка/ small card
        ImageView dayImage;
        TextView dayName;
        TextView dayDesc;
        ImageView clickImage;
        ImageView dragImage;
        RelativeLayout rootView;


        /**
         * Header holders bind only the description text, and any other view type binds the cell
         * views. The clickImage tag points back to this holder.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case TYPE_HEADER: {
                    dayHeaderDesc = (TextView) view.findViewById(R.id.headerDesc);
                }
                break;
                default: {
                    dayImage = (ImageView) view.findViewById(R.id.dayImage);
                    dayName = (TextView) view.findViewById(R.id.dayName);
                    dayName.setTypeface(robotoMediumTypeface);
                    dayDesc = (TextView) view.findViewById(R.id.dayDesc);
                    clickImage = (ImageView) view.findViewById(R.id.imageMenuClick);
                    clickImage.setTag(this);
                    dragImage = (ImageView) view.findViewById(R.id.imageDragCard);
                    rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
                }
            }
        }

        @Override
        public void onItemSelected() {
        }

        /**
         * Redraws the whole list only if a handle drag has cleared onCard, then sets the menu icon
         * visibility as binding does.
         */
        @Override
        public void onItemClear() {
            if (!onCard) {
                notifyDataSetChanged();
            }
            if (clickImage != null) {
                if (AndroidApplication.getInstance().isGymGuide()) {
                    clickImage.setVisibility(View.GONE);
                } else {
                    clickImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
