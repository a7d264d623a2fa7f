/*
 * Backs an expandable catalog list in which each Catalog is a group and its exercises are the
 * children. Group rows show the catalog name, an icon looked up by the catalog's master id, and an
 * expand arrow. Child rows reload the exercise from the database and take its picture from a
 * bundled drawable, a remote image, stored bytes or a type or default icon. In search mode every
 * group is expanded and its header is swapped for an empty placeholder, and setSearch(false)
 * collapses all groups again.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class ExpListCatalogAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The caller's list is stored directly without copying, so clear and addAll modify that same
	 * list.
	 */
	private List<Catalog> groups;
    private boolean isSearch = false;
    private Typeface face;
    private MapPositiveClickListener toolClickListener;

    /**
     * Fixed icons keyed by master id; a group whose master id is null or absent from this map gets
     * the generic category icon.
     */
    private static Map<Long, Integer> categoryIconMap = new HashMap<>();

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

    public ExpListCatalogAdapter(Context context, List<Catalog> groups, MapPositiveClickListener toolClickListener) {
		this.context = context;
        this.toolClickListener = toolClickListener;
		this.groups = groups;

        face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
	}
	
	public void clear() {
		groups.clear();
	}
	
	/**
	 * If the adapter has no list yet it adopts the given one; otherwise the catalogs are appended
	 * to the existing list.
	 */
	public void addAll(List<Catalog> groups) {
		if (this.groups == null)
			this.groups = groups;
		else
		this.groups.addAll(groups);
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

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A header left over as the search placeholder lacks the name, icon and arrow views, so it
        // is inflated anew instead of reused.
        if (convertView == null || (convertView.getTag() != null && convertView.getTag().equals("empty"))) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.catalog_row, null);
        }
        TextView text = (TextView)convertView.findViewById(R.id.name);
        text.setText(groups.get(groupPosition).getName());
        text.setTypeface(face);
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

        Long masterId = groups.get(groupPosition).getMasterId();

        Integer resourceIcon = null;

        if (masterId!=null) resourceIcon = categoryIconMap.get(masterId);

        RequestOptions requestOptions = new RequestOptions()
            .dontTransform();
        if (resourceIcon != null) {
            Glide
                .with(convertView)
                .load(resourceIcon)
                .apply(requestOptions)
                .into(icon);
        } else {
            Glide
                .with(convertView)
                .load(R.drawable.no_category_category)
                .apply(requestOptions)
                .into(icon);
        }
        icon.setVisibility(View.VISIBLE);
        ImageView indicator = (ImageView)convertView.findViewById(R.id.indicator);
        if (isExpanded) indicator.setImageResource(R.drawable.ic_arrow_up);
        else indicator.setImageResource(R.drawable.ic_arrow_down);

        // While searching, every group is expanded and its header is replaced by an empty placeholder
        if (isSearch) {
            // parent must be an ExpandableListView here; expanding each group as it is drawn keeps
            // search results visible without the user opening groups.
            ExpandableListView mExpandableListView = (ExpandableListView) parent;
            mExpandableListView.expandGroup(groupPosition);
            convertView = new FrameLayout(context);
            convertView.setTag("empty");
        }

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.catalog_exercise_row, null);
		}
		
		Exercise exercise = (Exercise)groups.get(groupPosition).getExercises().get(childPosition);

		// The child is re-read from the database by id before display; if that lookup returns
		// null, the row is returned without being filled.
		exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(exercise.getId());
        if (exercise != null) {

            Log.d("LOG_TAG", "exercise.getType(): " + exercise.getType());

            // Picture source order is a technique_2 uid that is neither empty nor "0", then stored
            // bytes, then a type icon or the default icon.
            if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
                String uid = exercise.getTechnique_2();

                ImageView imageView = (ImageView) view.findViewById(R.id.icon);

                RequestOptions requestOptions = new RequestOptions()
                        .dontTransform();

                try {
                    // getIdentifier returns 0 when no drawable named "i" plus the uid is bundled;
                    // that case is thrown so the catch branch loads the image remotely by the same
                    // uid.
                    int imageResourceId = context.getResources().getIdentifier("i"+uid, "drawable", context.getPackageName());
                    if (imageResourceId == 0) throw new IllegalStateException("No drawable for i" + uid);

                    Glide
                            .with(context)
                            .load(imageResourceId)
                            .apply(requestOptions)
                            .into(imageView);
                } catch (Exception e) {
                    Log.e("ExpListCatalogAdapter", e.getMessage());
                    Glide
                            .with(context)
                            .load("http://workouts.example/img/origs/" + uid + ".jpg")
                            .apply(requestOptions)
                            .into(imageView);
                }
            } else if (exercise.isTechniqueBytes1Avaible()) {
                Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
                ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(bmp);
            } else {
                // Exercises with the is_striked flag set use the drawable named by their type's
                // icon; all others get the default training icon.
                if (!exercise.getIs_striked()) {
                    ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(
                        AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_default_training)
                    );
                } else {
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(context.getResources().getIdentifier(
                        exercise.getType().getIcon().getIconResName(),
                        "drawable",
                        context.getPackageName())
                    );
                }
            }

            TextView labelView = (TextView) view.findViewById(R.id.label);
            labelView.setTypeface(face);

            labelView.setText(exercise.getLocalisedName());

            final long ex_id = exercise.getId();

            View ex_tools = view.findViewById(R.id.ex_tools);
            // Without a listener the tool button is hidden; with one, each click sends
            // positiveClick a map holding the keys "ex_id" and "view".
            if (toolClickListener != null) {
                if (ex_tools != null) {
                    exercise.getType().getPresetUID();

                    ex_tools.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("LOG_TAG", "ex tool click");
                            Map<String, Object> map = new HashMap<>();
                            map.put("ex_id", ex_id);
                            map.put("view", v);
                            toolClickListener.positiveClick(map);
                        }
                    });
                }
            } else ex_tools.setVisibility(View.GONE);
        }

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Turning search off collapses every group that search mode expanded; in both cases the list
     * is redrawn.
     */
    public void setSearch(ExpandableListView expandableListView, boolean search) {
        isSearch = search;
        if (!search) for (int i = 0; i < getGroupCount(); i++) {
            expandableListView.collapseGroup(i);
        }

        notifyDataSetChanged();
    }

	/**
	 * Flattens all groups' exercises into one new list, in group order.
	 */
	public List<Exercise> getChildrens() {
		List<Exercise> result = Lists.newArrayList();
		
		for (Catalog catalog : groups) {
			result.addAll(catalog.getExercises());
		}
		
		return result;
	}
}
