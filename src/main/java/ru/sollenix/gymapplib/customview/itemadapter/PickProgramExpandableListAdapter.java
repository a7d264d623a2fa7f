/*
 * Lists workout programs grouped by tag so the user can pick one to take exercises from. Header
 * tags are copied and sorted by the ProgramCategory whose tag ids contain them. Each tag maps to a
 * list of MockProgram catalog entries or user Program records. Binding a child picks its image
 * from a bundled drawable, stored photo bytes or a default picture, and shows a lock on catalog
 * entries in blocked categories for non-pro users. A child click either passes the program to
 * activity.pickExercisesFromDay or, for a blocked catalog entry, opens the pro dialog that leads
 * to a market page.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.training.PickTrainingActivity;
import ru.sollenix.gymapplib.utils.Log;

public class PickProgramExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Both collections are filled once in the constructor. Every header must be a key in
     * listDataChild, since getChild and getChildrenCount call methods on the looked-up list.
     */
    private final List<MockProgramTag> listDataHeader = Lists.newArrayList();
    private final Map<MockProgramTag, List<?>> listDataChild = new HashMap<>();
    private final PickTrainingActivity activity;
    private Typeface typeface;

    public PickProgramExpandableListAdapter(PickTrainingActivity activity, List<MockProgramTag> listDataHeader, Map<MockProgramTag, List<?>> listChildData) {
        this.activity = activity;

        this.listDataHeader.addAll(listDataHeader);
        this.listDataChild.putAll(listChildData);
        // Sorting happens after copying into this adapter's own list, so the caller's header list
        // keeps its order.
        sortTags();

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.program_list_item, null);
        }

        ImageView imageListChild = (ImageView) convertView.findViewById(R.id.programListItemImage);
        ImageView imageMenuClick = (ImageView) convertView.findViewById(R.id.imageMenuClick);
        String childName;
        String childImageUrl = null;
        boolean isCatalog;
        Object childProgram;
        if (this.getChild(groupPosition, childPosition) instanceof MockProgram) {
            childProgram = this.getChild(groupPosition, childPosition);
            childName = ((MockProgram) childProgram).getName();
            childImageUrl = ((MockProgram) childProgram).getPhoto();
            isCatalog = true;
        } else {
            childProgram = this.getChild(groupPosition, childPosition);
            childName = ((Program) childProgram).getLocalisedName();
            isCatalog = false;
        }
        // For catalog entries the drawable name is "i" plus the photo's file name without its
        // extension. For example, "a/b/press.png" gives "press", so the drawable looked up is
        // "ipress".
        if (childImageUrl != null & isCatalog) {
            String t = childImageUrl;
            String fileNameWithoutExtn = t.substring(t.lastIndexOf('/') + 1,
                    t.lastIndexOf('.'));
            int imageRes = this.getResourceId("i" + fileNameWithoutExtn, "drawable", activity.getPackageName());
            RequestOptions requestOptions = new RequestOptions().dontTransform();
            Glide.with(AndroidApplication.getAppContext()).load(imageRes).apply(requestOptions).into(imageListChild);
            imageListChild.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (childProgram instanceof Program && ((Program) childProgram).isPhotoBytesAvailable()) {
            Glide.with(AndroidApplication.getAppContext()).clear(imageListChild);
            byte[] photoBytes = ((Program) childProgram).getPhotoBytes();
            Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            imageListChild.setImageBitmap(bmp);
        } else {
            // This default picture is cropped to fill the view, unlike the catalog images, which
            // are fitted.
            RequestOptions requestOptions = new RequestOptions().dontTransform();
            Glide.with(AndroidApplication.getAppContext()).load(R.drawable.ic_default_training).apply(requestOptions).into(imageListChild);
            imageListChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.programListItem);
        txtListChild.setTypeface(typeface);
        txtListChild.setText(childName);
        // Whether the row is blocked comes from the category of the group's tag id. Pro status is
        // read fresh on each bind.
        boolean isBlocked = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock();
        boolean isPro = AndroidApplication.getInstance().isProVersion();
        // The lock shows only for a catalog entry in a blocked category when the app is not pro.
        // Every branch sets visibility explicitly because rows are recycled.
        if (isCatalog) {
            if (isPro) {
                imageMenuClick.setVisibility(View.GONE);
            } else if (isBlocked) {
                imageMenuClick.setVisibility(View.VISIBLE);
                imageMenuClick.setImageResource(R.drawable.ic_action_pro_lock);
            } else {
                imageMenuClick.setVisibility(View.GONE);
            }
        } else {
            imageMenuClick.setVisibility(View.GONE);
        }
        // The listener is reinstalled on each child bind. It reads the child from the positions
        // passed to the callback, not from this bind's positions, so it acts on whichever row was
        // tapped.
        activity.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object childProgram = PickProgramExpandableListAdapter.this.getChild(groupPosition, childPosition);
                if (childProgram instanceof MockProgram) { // open pro pop up only for programs that not allowed
                    // blocked state of the clicked program's own category
                    boolean clickedIsBlocked = !AndroidApplication.getInstance().isProVersion()
                            && ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock();
                    if (!clickedIsBlocked) {
                        activity.pickExercisesFromDay(childProgram);
                    } else {
                        // The dialog's positive action opens the guide or the app market page,
                        // depending on isGymGuide.
                        AboutProDialog.newInstance(new MapPositiveClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    new GuideProMarketPage().open(activity);
                                } else {
                                    new AppProMarketPage().open(activity);
                                }
                            }
                        }).show(activity.getSupportFragmentManager(), "");
                    }
                } else {
                    // User Program records are never blocked and always go straight to picking
                    // exercises.
                    activity.pickExercisesFromDay(childProgram);
                }

                return true;
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public MockProgramTag getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Resources res = activity.getResources();
        // The header's title string and icon both come from the category named by the tag's id.
        int stringId = ProgramCategory.valueOf(this.getGroup(groupPosition).getId()).getNameResId();
        String headerTitle = res.getString(stringId);
        int imageResource = ProgramCategory.valueOf(this.getGroup(groupPosition).getId()).getImageResId();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.program_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.programListHeader);
        ImageView lblListHeaderImage = (ImageView) convertView.findViewById(R.id.programListHeaderImage);
        lblListHeader.setTypeface(typeface);
        lblListHeader.setText(headerTitle);
        lblListHeaderImage.setImageResource(imageResource);

        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_arrow_up);
        } else {
            indicator.setImageResource(R.drawable.ic_arrow_down);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            // getIdentifier returns 0 when nothing matches. -1 is returned only if the lookup
            // throws.
            return activity.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            Log.e("PickProgram", e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Tags are ordered by their category's enum ordinal. Tags found in no category sort first.
     * Tags in the same category compare equal, and Collections.sort is stable, so they keep their
     * incoming order.
     */
    private void sortTags() {
        Collections.sort(listDataHeader, new Comparator<MockProgramTag>() {
            // order tags by category ordinal
            public int compare(MockProgramTag o1, MockProgramTag o2) {
                ProgramCategory pc1 = searchCategory(o1);
                ProgramCategory pc2 = searchCategory(o2);
                if (pc1 == null && pc2 != null)
                    return -1;
                if (pc1 != null && pc2 == null)
                    return 1;
                if (pc1 == null && pc2 == null)
                    return 0;
                if (pc1.equals(pc2))
                    return 0;
                // By this point the categories are known to differ. A greater ordinal gives 1 and
                // a smaller one gives -1; for example, ordinals 2 and 5 give -1.
                return pc1.ordinal() >= pc2.ordinal() ? pc1.ordinal() > pc2.ordinal() ? 1 : 0 : -1;
            }

            // Returns the first category, in enum declaration order, whose tag id list contains
            // this tag's id, or null if none does.
            private ProgramCategory searchCategory(MockProgramTag tag) {
                for (ProgramCategory category : ProgramCategory.values()) {
                    if (category.getProgramTagIds().contains(tag.getId()))
                        return category;
                }
                return null;
            }
        });
    }
}
