/*
 * Program days as groups, each with the exercises of the day as children, shown by their
 * localised names.
 */
package ru.sollenix.gymapplib.dialog.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;

public class ExpListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Held by reference, not copied, so the adapter sees changes made to this list by its owner.
     */
    private final List<ProgramDay> groups;

    public ExpListAdapter(Activity activity, List<ProgramDay> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    /**
     * Copies getExercises() into an ArrayList so a child can be taken by index; each getChild call
     * makes a new copy, and the order follows the collection's iteration order.
     */
    private List<Exercise> exercisesOf(int groupPosition) {
        return new ArrayList<Exercise>(groups.get(groupPosition).getExercises());
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts without copying; the count must match the size of the list exercisesOf builds.
        return groups.get(groupPosition).getExercises().size();
    }

    @Override
    public ProgramDay getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Exercise getChild(int groupPosition, int childPosition) {
        return exercisesOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group's first child is 0; ExpandableListView
        // combines them with the group id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused, so the layout is inflated only when none is given.
        if (convertView == null) {
            // A platform layout with one text1 TextView, indented to leave room for the group
            // indicator.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getLocalisedName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Children use the plain one-line list layout, with the same text1 view.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getLocalisedName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that a child-click listener receives their taps.
        return true;
    }
}
