/*
 * Shows a two-level checklist of workout days and their exercises so the user can tick which
 * exercises to pick. Groups are MockProgramDay or ProgramDay objects, and children are Exercise or
 * MockProgramExercise items; the latter are resolved to an Exercise through the DBHelper catalog
 * on each bind. Tick state lives only in checks, which is built with the same shape as data and
 * starts all false. Child boxes set one cell, group boxes set a whole row, and the group box state
 * is derived from its children. Every change goes through notifyDataSetChanged, which shows the
 * activity's enter menu item only while something is ticked and then redraws the list.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.training.PickTrainingActivity;
import ru.sollenix.gymapplib.utils.Log;

public class PickExercisesExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * checks.get(i).get(j) holds the tick for data.get(i).second.get(j). It is built once in init,
     * so it matches data only as it was shaped at construction.
     */
    public ArrayList<ArrayList<Boolean>> checks; // in this arraylist we will store data which note is checked
    private final PickTrainingActivity activity;
    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;
    /**
     * Each Pair holds a group object and its list of child objects. getGroup returns first and
     * getChild reads from second.
     */
    public ArrayList<Pair<Object, ArrayList<Object>>> data;

    public PickExercisesExpandableListAdapter(PickTrainingActivity activity, ArrayList<Pair<Object, ArrayList<Object>>> data) {
        this.activity = activity;
        this.data = data;
        // init has to run before any view is requested, because getChildView and getGroupView
        // index into checks.
        this.init();
        robotoMediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        robotoLightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
    }

    private void init() {
        this.checks = new ArrayList<ArrayList<Boolean>>();
        for (int i = 0; i < this.data.size(); i++) {
            ArrayList<Boolean> val = new ArrayList<Boolean>();
            // Adds one false per child, so a group with 3 exercises gets [false, false, false].
            for (int j = 0; j < this.data.get(i).second.size(); j++) {// for filling all data by false value
                val.add(false);
            }
            this.checks.add(val);
        }
    }

    /**
     * A group counts as checked only when every child is ticked. An empty group yields true,
     * because the loop never runs.
     */
    private boolean isParentChecked(int groupPosition) {
        boolean result = true;
        for (int i = 0; i < this.checks.get(groupPosition).size(); i++) {
            if (!this.checks.get(groupPosition).get(i)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void setParentChecked(int groupPosition, boolean isChecked) {
        // The row is rewritten only when the requested state differs from the derived one.
        // Unchecking a fully ticked group clears every child, and checking a partly ticked group
        // ticks them all. Unchecking a partly ticked group changes nothing: for [true, false] with
        // isChecked false, both halves of the condition are false.
        if ((this.isParentChecked(groupPosition) && !isChecked) || (!this.isParentChecked(groupPosition) && isChecked)) {
            for (int i = 0; i < this.checks.get(groupPosition).size(); i++) {
                checks.get(groupPosition).set(i, isChecked);
            }
        }
    }

    /**
     * The break leaves only the inner loop, so the outer loop keeps scanning, but result stays
     * true once any cell is ticked.
     */
    private boolean isSthChecked() {
        boolean result = false;
        for (int i = 0; i < this.data.size(); i++) {
            for (int j = 0; j < this.data.get(i).second.size(); j++) {
                if (this.checks.get(i).get(j)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.data.get(groupPosition).second.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.training_set_row_check, null);
        }
        Exercise exercise;
        MockProgramExercise mockProgramExercise = null;
        // A catalog entry carries only an exercise id, so the full Exercise is read from the
        // database catalog by master id on every bind of that row.
        if (getChild(groupPosition, childPosition) instanceof Exercise) {
            exercise = (Exercise) getChild(groupPosition, childPosition);
        } else {
            mockProgramExercise = (MockProgramExercise) getChild(groupPosition, childPosition);
            exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(mockProgramExercise.getExerciseId());
        }
        ImageView imageListChild = convertView.findViewById(R.id.icon);
        setImageForExercise(exercise, imageListChild);
        final CheckBox cBox = convertView.findViewById(R.id.check);
        TextView txtListChild1 = convertView.findViewById(R.id.exercise_name);
        TextView txtListChild2 = convertView.findViewById(R.id.tfComment);
        txtListChild1.setTypeface(robotoMediumTypeface);
        txtListChild2.setTypeface(robotoLightTypeface);
        txtListChild1.setText(exercise.getLocalisedName());
        // Only catalog entries have a comment line. For a plain Exercise the comment view is
        // hidden and the data container is centred vertically.
        if (mockProgramExercise != null) {
            txtListChild2.setText(mockProgramExercise.getComment());
        } else {
            txtListChild2.setVisibility(View.GONE);
            ((LinearLayout) convertView.findViewById(R.id.data_container)).setGravity(Gravity.CENTER_VERTICAL);
        }
        // The old listener is removed before setChecked. Otherwise, on a recycled row, setChecked
        // would fire the previous row's listener and write this row's state into another
        // position's cell.
        cBox.setOnCheckedChangeListener(null);
        cBox.setChecked(checks.get(groupPosition).get(childPosition));
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// if row checkbox is checked - set true value into checks array
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored and then notifyDataSetChanged runs, which redraws the
                // group box derived from it and updates the enter menu item.
                checks.get(groupPosition).set(childPosition, isChecked);
                notifyDataSetChanged();
            }
        });
        // The list-wide child click listener is replaced on every child bind. A tap anywhere on a
        // row flips that row's checkbox, which then goes through the checkbox listener above.
        // Returning true marks the click as handled.
        activity.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CheckBox checkBox = v.findViewById(R.id.check);
                checkBox.setChecked(!checkBox.isChecked());
                return true;
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).second.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition).first;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_day_row, null);
        }
        CheckBox cBox = convertView.findViewById(R.id.check);
        TextView dayNameTv = convertView.findViewById(R.id.dayName);
        TextView dayDescTv = convertView.findViewById(R.id.dayDesc);
        dayNameTv.setTypeface(robotoMediumTypeface);
        dayDescTv.setTypeface(robotoLightTypeface);
        // For MockProgramDay the description shows only when non-empty. VISIBLE is set explicitly
        // because a recycled header may have been hidden before.
        if (getGroup(groupPosition) instanceof MockProgramDay) {
            MockProgramDay day = (MockProgramDay) getGroup(groupPosition);
            dayNameTv.setText(day.getName());
            if (day.getDescription() == null || day.getDescription().isEmpty()) {
                dayDescTv.setVisibility(View.GONE);
            } else {
                dayDescTv.setVisibility(View.VISIBLE);
                dayDescTv.setText(day.getDescription());
            }
        } else {
            ProgramDay day = (ProgramDay) getGroup(groupPosition);
            dayNameTv.setText(day.getLocalisedName());
            dayDescTv.setVisibility(View.GONE);
        }
        cBox.setOnCheckedChangeListener(null);
        // The group box is recomputed from its children on each bind rather than stored. The
        // listener is detached first so this setChecked does not rewrite the children.
        cBox.setChecked(isParentChecked(groupPosition));
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// group checkbox sets all its children in checks array
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setParentChecked updates the children, and notifyDataSetChanged redraws their
                // boxes and the enter item.
                setParentChecked(groupPosition, isChecked);
                notifyDataSetChanged();
            }
        });
        ImageView indicator = convertView.findViewById(R.id.indicator);
        // The arrow mirrors the expansion state passed in by the list on each bind.
        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_arrow_up);
        } else {
            indicator.setImageResource(R.drawable.ic_arrow_down);
        }

        return convertView;
    }

    /**
     * Picks the first of the four technique values that is non-null, non-empty and not "0". It
     * loads the bundled drawable named "i" plus that value. Failing that, it loads a remote jpg
     * named by the same value through Glide. With no usable value it uses the exercise type's icon
     * drawable, looked up by name.
     */
    private void setImageForExercise(Exercise exercise, ImageView imageListChild) {
        String exerciseTeh = null;
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            exerciseTeh = exercise.getTechnique_1();
        } else if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            exerciseTeh = exercise.getTechnique_2();
        } else if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            exerciseTeh = exercise.getTechnique_3();
        } else if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            exerciseTeh = exercise.getTechnique_4();
        }
        if (exerciseTeh != null) {
            RequestOptions requestOptions = new RequestOptions().dontTransform();
            try {
                int imageRes = activity.getResources().getIdentifier("i" + exerciseTeh, "drawable", activity.getPackageName());
                // getIdentifier returns 0 when no such drawable exists, so this throw routes that
                // case into the remote-image fallback.
                if (imageRes == 0) throw new IllegalStateException("No drawable for i" + exerciseTeh);
                Glide.with(AndroidApplication.getAppContext()).load(imageRes).apply(requestOptions).into(imageListChild);
            } catch (Exception ex) {
                Log.e("PickExercisesExpandableListAdapter", ex.getMessage());
                try {
                    String imgUrl = "http://gymapp.example/img/origs/" + exerciseTeh + ".jpg";
                    Glide.with(AndroidApplication.getAppContext()).load(imgUrl).apply(requestOptions).into(imageListChild);
                } catch (Exception error) {
                    Log.e("PickExercisesExpandableListAdapter", error.getMessage());
                }
            }
        } else {
            // Only this branch sets a scale type, so Glide-loaded rows keep whatever scale type
            // the view already had.
            imageListChild.setImageResource(activity.getResources().getIdentifier(exercise.getType().getIcon().getIconResName(),
                    "drawable", activity.getPackageName()));
            imageListChild.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }

    /**
     * Every state change passes through here, so the enter item tracks isSthChecked. activity.menu
     * must already exist, because the checkbox listeners call this.
     */
    @Override
    public void notifyDataSetChanged() {// for hide/view 'next' button mostly
        MenuItem nextActionItem = activity.menu.findItem(R.id.action_enter);
        nextActionItem.setVisible(this.isSthChecked());
        super.notifyDataSetChanged();
    }
}
