/*
 * Drives an expandable list in which each group is a Catalog and each child is one of its
 * exercises with a checkbox. getGroupView draws the catalog name, an icon chosen by master id and
 * an arrow. getChildView builds one cached row per group-child position, restores its tick from
 * checkedID and hands the checkbox to setCheckboxState, whose listener keeps checkedID,
 * checkedCount and the per-group flag arrays in step and reports the count to OnItemClickListener.
 * The second constructor subscribes to Exercise events so onAdd can widen a group's flag array,
 * and destroyAdapter removes that subscription.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.observers.EntityLifecicleNotificationListener;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class AddExerciseExpListCatalogAdapter extends BaseExpandableListAdapter implements EntityLifecicleNotificationListener<Exercise> {

    /**
     * Maps a catalog master id to a group icon; getGroupView falls back to a generic drawable for
     * any id missing here.
     */
    private static Map<Long, Integer> categoryIconMap = new HashMap<Long, Integer>();
    /**
     * Backing list, kept by reference, so clear and addAll change the caller's list in place.
     */
    private List<Catalog> groups;
    private long tr_id = -1;
    /**
     * View кэш
     */
    private Map<String, View> groupChildViews = new HashMap<String, View>();
    /**
     * One flag per child, keyed by group position; setCheckboxState creates the array lazily and
     * onAdd widens it.
     */
    private HashMap<Integer, boolean[]> checkboxStates = new HashMap<Integer, boolean[]>();
    /**
     * Ids of ticked exercises; getChildView restores every checkbox from this set because rows are
     * rebuilt and the flag arrays are only position based.
     */
    private HashSet<Long> checkedID = new HashSet<>();

    static {
        categoryIconMap.put(347L, R.drawable.neck_muscle_category);
        categoryIconMap.put(329L, R.drawable.deltas_muscle_category);
        categoryIconMap.put(330L, R.drawable.back_muscle_category);
        categoryIconMap.put(321L, R.drawable.chest_muscle_category);
        categoryIconMap.put(328L, R.drawable.triceps_muscle_category);
        categoryIconMap.put(327L, R.drawable.biceps_muscle_category);
        categoryIconMap.put(332L, R.drawable.forearm_muscle_category);
        categoryIconMap.put(331L, R.drawable.abs_muscle_category);
        categoryIconMap.put(326L, R.drawable.hips_muscle_category);
        categoryIconMap.put(382L, R.drawable.calves_muscle_category);
    }

    private Context context;
    private OnItemClickListener mListener;
    private final DBHelper dbHelper;
    private MapPositiveClickListener toolClickListener;
    private Long trainingId;
    /**
     * Running tick count, raised or lowered on every checkbox change and passed to
     * checkedItemCount.
     */
    int checkedCount = 0;

    public AddExerciseExpListCatalogAdapter(long tr_id, OnItemClickListener listener, Context context, List<Catalog> groups, MapPositiveClickListener toolClickListener) {
        this.context = context;
        this.mListener = listener;
        this.tr_id = tr_id;
        this.toolClickListener = toolClickListener;
        this.groups = groups;
        dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
    }

    public AddExerciseExpListCatalogAdapter(Long trainingId, long tr_id, OnItemClickListener listener, Context context, List<Catalog> groups, MapPositiveClickListener toolClickListener) {
        this.context = context;
        this.mListener = listener;
        this.tr_id = tr_id;
        this.toolClickListener = toolClickListener;
        this.groups = groups;
        this.trainingId = trainingId;
        dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        // Only this constructor subscribes to Exercise writes, and only destroyAdapter removes
        // that subscription.
        DBHelper.getInstance().WRITE.addEntityListener(Exercise.class, this);
    }

    public void destroyAdapter() {
        DBHelper.getInstance().WRITE.removeEntityListener(Exercise.class, this);
    }

    /**
     * Empties the groups list itself and the cached row views; checkedID, checkedCount and
     * checkboxStates are left as they are, so a selection survives a reload.
     */
    public void clear() {
        groups.clear();
        groupChildViews.clear();
    }

    public void addAll(List<Catalog> groups) {
        // With no list yet, the given list is adopted as is rather than copied, so a later clear
        // empties it too.
        if (this.groups == null) {
            this.groups = groups;
        } else {
            this.groups.addAll(groups);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getExercises().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getExercises().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so an id only names a row while the groups list stays
        // unchanged.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        View v = convertView;

        // Inflates only when no recycled view is supplied; the name, icon and arrow are rebound on
        // every call.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.catalog_row, null);
            v.setClickable(false);
        }
        TextView text = (TextView) v.findViewById(R.id.name);
        text.setText(groups.get(groupPosition).getName());
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        Long reName = groups.get(groupPosition).getMasterId();
        Integer resourceIcon = null;
        // A null master id, or one absent from categoryIconMap, leaves resourceIcon null and
        // selects the generic icon below.
        if (reName != null) {
            resourceIcon = categoryIconMap.get(reName);
        }

        // Asks Glide to show the drawable without applying any transformation.
        RequestOptions requestOptions = new RequestOptions().dontTransform();

        if (resourceIcon != null) {
            Glide.with(v).load(resourceIcon).apply(requestOptions).into(icon);
        } else {
            Glide.with(v).load(R.drawable.no_category_category).apply(requestOptions).into(icon);
        }
        icon.setVisibility(View.VISIBLE);
        ImageView indicator = (ImageView) v.findViewById(R.id.indicator);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_arrow_up);
        } else {
            indicator.setImageResource(R.drawable.ic_arrow_down);
            // Only the collapsed state sets a white background; an expanded row keeps whatever
            // background the view already has.
            v.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        return v;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Cache key for this position, for example "2-5" for group 2, child 5.
        final String index = groupPosition + "-" + childPosition;
        // A row is inflated when the list passes no view or this position has none cached;
        // otherwise the cached view for this position is returned instead of the recycled one, so
        // each position keeps its own view and checkbox.
        if (view == null || !this.groupChildViews.containsKey(index)) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.catalog_exercise_row_checkbox, null);
            view.setClickable(false);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            this.groupChildViews.put(index, view);
        }
        View cachedView = this.groupChildViews.get(index);
        CheckBox chbox = (CheckBox) cachedView.findViewById(R.id.exercise_select);
        // The old listener is removed first so that restoring the tick from checkedID does not run
        // the change handler and shift checkedCount.
        chbox.setOnCheckedChangeListener(null);
        chbox.setChecked(checkedID.contains(((Exercise) getChild(groupPosition, childPosition)).getId()));

        // Attaches a fresh listener bound to this group and child position.
        setCheckboxState(chbox, groupPosition, childPosition);
        ((CheckBox) cachedView.findViewById(R.id.exercise_select)).setFocusable(false);

        Exercise exercise = (Exercise) groups.get(groupPosition).getExercises().get(childPosition);
        // The exercise is reloaded by id so the row shows current database data; if none is found
        // the row keeps the icon and label it already had.
        exercise = dbHelper.READ.getExerciseById(exercise.getId());
        if (exercise != null) {

            Log.d("LOG_TAG", "exercise: " + exercise);
            Log.d("LOG_TAG", "exercise.getType(): " + exercise.getType());

            // Icon priority: a drawable named "i" plus technique_2 when that value is set and not
            // "0" (for "12" the name is "i12"), then the stored image bytes, then the icon of the
            // exercise type.
            if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
                String uid = exercise.getTechnique_2();
                int imageResourceId = 0;
                try {
                    // getIdentifier returns 0 when no drawable has that name, and that 0 is passed
                    // on to setImageResource.
                    imageResourceId = context.getResources().getIdentifier("i" + uid, "drawable", context.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageView v = cachedView.findViewById(R.id.icon);
                v.setImageResource(imageResourceId);
            } else if (exercise.isTechniqueBytes1Avaible()) {
                Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
                ImageView v = cachedView.findViewById(R.id.icon);
                v.setImageBitmap(bmp);
            } else {
                int imageResourceId = context.getResources().getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable", context.getPackageName());
                ImageView v = cachedView.findViewById(R.id.icon);
                v.setImageResource(imageResourceId);
            }
            TextView text = (TextView) cachedView.findViewById(R.id.label);
            text.setText(exercise.getLocalisedName());
        }
        return cachedView;
    }

    /**
     * Receives the current tick count after each checkbox change.
     */
    public interface OnItemClickListener {
        void checkedItemCount(int size);
    }

    /**
     * Toggles the checkbox in a row view the caller holds; the toggle runs the listener already
     * attached, which updates the selection, then a new listener is attached and the list is
     * redrawn.
     */
    public void selectCheckBox(View v, int groupPosition, int childPosition) {
        CheckBox chbox = (CheckBox) v.findViewById(R.id.exercise_select);
        chbox.setChecked(!chbox.isChecked());
        setCheckboxState(chbox, groupPosition, childPosition);
        this.notifyDataSetChanged();
        Log.d("NOTIFY_PROBLEM", "view.setOnClickListener.notifyDataSetChanged");
    }

    @Override
    public void onAdd(Exercise entity) {
        int groupPosition;

        // An exercise without a primary muscle goes to group position 10, the same default that
        // getGroupPositionByMuscleId uses.
        if (entity.getPrimary_muscle() == null) {
            groupPosition = 10;
        } else {
            groupPosition = getGroupPositionByMuscleId(entity.getPrimary_muscle().getId().intValue());
        }

        boolean[] getChecked = checkboxStates.get(groupPosition);

        if (getChecked != null) {
            // An existing array gets one more false slot, so 4 flags become 5; a group with no
            // array yet gets one sized to its current child count plus one.
            getChecked = Arrays.copyOf(getChecked, getChecked.length + 1);
        } else {
            getChecked = new boolean[getChildrenCount(groupPosition) + 1];
        }
        checkboxStates.put(groupPosition, getChecked);
    }

    @Override
    public void onUpdate(Exercise entity) {
    }

    @Override
    public void onDelete(Exercise entity) {
    }

    // наименование таблицы с мышцами( IDs) ==> наименование таблицы каталоги(позиция)
    private int getGroupPositionByMuscleId(int id) {
        // Maps a muscle id to a catalog group position; several ids share a group, so 8, 11, 12
        // and 15 all give 2, and an id not listed, such as 20, keeps the default 10.
        int groupPosition = 10;

        switch (id) {
            case 1:
                groupPosition = 5;
                break;
            case 2:
            case 3:
            case 7:
            case 16:
                groupPosition = 8;
                break;
            case 4:
                groupPosition = 9;
                break;
            case 5:
                groupPosition = 3;
                break;
            case 6:
                groupPosition = 1;
                break;
            case 8:
            case 11:
            case 12:
            case 15:
                groupPosition = 2;
                break;
            case 9:
                groupPosition = 6;
                break;
            case 10:
                groupPosition = 7;
                break;
            case 13:
                groupPosition = 4;
                break;
            case 14:
                groupPosition = 0;
                break;


        }
        return groupPosition;

    }

    /**
     * Ensures the group has a flag array sized to its current child count, then installs a change
     * listener that records ticks for this exact exercise and position.
     */
    private void setCheckboxState(CheckBox chbox, final int groupPosition,
                                  final int childPosition) {

        // Captured for the listener below, which adds or removes this exercise's id in checkedID.
        final Exercise exercise = (Exercise) groups.get(groupPosition).getExercises().get(childPosition);

        if (!checkboxStates.containsKey(groupPosition)) {
            // boolean array for storing
            // the checkbox values
            boolean[] getChecked = new boolean[getChildrenCount(groupPosition)];
            // added it to the hash map
            checkboxStates.put(groupPosition, getChecked);

        }

        chbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Both branches update the flag at childPosition, checkedID and checkedCount the
                // same way, differing only in direction, and write the array back under the same
                // key.
                if (isChecked) {
                    checkedCount++;

                    boolean[] getChecked = checkboxStates
                            .get(groupPosition);
                    getChecked[childPosition] = isChecked;

                    checkedID.add(exercise.getId());

                    checkboxStates.put(groupPosition, getChecked);
                } else {
                    checkedCount--;
                    boolean[] getChecked = checkboxStates
                            .get(groupPosition);
                    getChecked[childPosition] = isChecked;

                    checkedID.remove(exercise.getId());

                    checkboxStates.put(groupPosition, getChecked);

                }
                // The listener learns the new count after every change, including changes fired by
                // selectCheckBox.
                mListener.checkedItemCount(checkedCount);
                Log.d("NOTIFY_PROBLEM", "PROBLEM.notifyDataSetChanged");

            }
        });

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public HashSet<Long> getCheckedID() {
        return checkedID;
    }

}
