/*
 * Binds an ExpandableListView whose groups are program tags and whose children are either catalog
 * MockProgram entries or stored Program records. The constructor copies the headers and the child
 * map, sorts the headers by ProgramCategory order, and registers click and long-click listeners on
 * the given ItemClickEventsProvider. Child clicks resolve the tag's category and name, then hand
 * everything to ChildInfoReturnCallback, while fillProgramView sets up each row's text, image,
 * menu icon or checkbox. Clicks call the callback and the tools listener directly, so both setters
 * run before the list is used. Search mode expands every group and swaps headers for empty frames.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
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
import ru.sollenix.gymapplib.customview.itemadapter.item.ItemClickEventsProvider;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;

/**
 * Group order lives in listDataHeader and child data in listDataChild. Both are only changed by
 * the constructor, addAll and clear, and each change is followed by a re-sort.
 */
public class ProgramExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Headers in display order. sortTags reorders it after every addition, so group positions
     * follow ProgramCategory order, not insertion order.
     */
    private final List<MockProgramTag> listDataHeader = Lists.newArrayList();
    /**
     * Children per tag; a list may hold MockProgram or Program objects. Every tag in
     * listDataHeader needs a key here, because getChild and getChildrenCount use the lookup result
     * directly.
     */
    private final Map<MockProgramTag, List<?>> listDataChild = new HashMap<>();

    private final Context context;
    private final ItemClickEventsProvider onclickProvider;
    private MapPositiveClickListener mToolClickListener;
    /**
     * Receives child selections from both the provider's child-click listener and the row click
     * listener used in change-program mode.
     */
    public ChildInfoReturnCallback mChildInfoReturnCallback;

    public interface ChildInfoReturnCallback {
        /**
         * The row's child position is passed as dayId. The category's block flag is passed as
         * isCatalog, and isMockProgram tells the receiver which of the two child types it gets.
         */
        void callIntent(List<?> program, Object clickedProgram, int programId, int dayId, boolean isCatalog, String programTag, boolean isMockProgram);
    }

    private Typeface face;
    /**
     * Set by setSearch and read in getGroupView, where it expands groups and hides the header
     * views.
     */
    private boolean isSearch = false;
    /**
     * Switches rows into selection mode with a checkbox. Only setThatIsChangeProgram sets it, and
     * nothing resets it.
     */
    private boolean isThatChangeProgram = false;
    /**
     * The id of the one program whose checkbox is ticked; -1 means none. It is shared by all rows,
     * so at most one matching row shows as checked.
     */
    private long checkedProgramId = -1;

    /**
     * Both inputs are copied into the adapter's own collections, so later changes to the caller's
     * list don't reorder the groups. The font is loaded from assets once and reused for every
     * header and row.
     */
    public ProgramExpandableListAdapter(Context context, List<MockProgramTag> listDataHeader, Map<MockProgramTag, List<?>> listChildData,
                                        ItemClickEventsProvider itemClickEventsProvider) {
        this.context = context;
        this.listDataHeader.addAll(listDataHeader);
        listDataChild.putAll(listChildData);
        sortTags();
        this.onclickProvider = itemClickEventsProvider;
        initOnclick();
        face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public void setChildInfoReturnCallback(ChildInfoReturnCallback mChildInfoReturnCallback) {
        this.mChildInfoReturnCallback = mChildInfoReturnCallback;
    }

    public void setToolsClickListener(final MapPositiveClickListener toolsClickListener) {
        this.mToolClickListener = toolsClickListener;
    }

    /**
     * Installs the listeners only when a provider was given; without one, the provider's clicks
     * are not handled here.
     */
    private void initOnclick() {

        if (onclickProvider != null) {
            onclickProvider.setExpandableChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    MockProgramTag tag = listDataHeader.get(groupPosition);
                    // In the guide build the reported group index is shifted by one, so group 0 is
                    // sent as 1 and group 2 as 3.
                    int finalGroupPosition = groupPosition;
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        finalGroupPosition = groupPosition + 1;
                    }

                    String tagName = context.getResources().getString(
                            ProgramCategory.valueOf(tag.getId()).getNameResId());

                    // The unchecked cast only affects the declared type; the list may still
                    // contain Program objects.
                    List<MockProgram> program = (List<MockProgram>) listDataChild.get(listDataHeader
                            .get(groupPosition));
                    // Returning true consumes the click, so the list's default child-click
                    // handling does not run.
                    mChildInfoReturnCallback.callIntent(program, ProgramExpandableListAdapter.this.getChild(groupPosition, childPosition), finalGroupPosition, childPosition, ProgramCategory.valueOf(ProgramExpandableListAdapter.this.getGroup(groupPosition).getId()).getBlock(), tagName, ProgramExpandableListAdapter.this.getChild(groupPosition, childPosition) instanceof MockProgram);
                    return true;
                }
            });
            // A long press on a child row acts like tapping its menu icon, but only while the icon
            // is visible. Group rows, or rows whose icon is hidden, return false so normal
            // long-press handling continues.
            onclickProvider.setAdapterViewLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean handled = false;
                    ImageView imageMenuClick = (ImageView) view.findViewById(R.id.imageMenuClick);
                    // The code treats the id as a packed position to tell child rows from group
                    // rows.
                    int type = ExpandableListView.getPackedPositionType(id);
                    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        if (imageMenuClick != null && imageMenuClick.getVisibility() == View.VISIBLE) {
                            imageMenuClick.performClick();
                            handled = true;
                        }
                    }
                    return handled;
                }
            });
        }

    }

    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        // Looks up the group's tag first, then indexes its list; an out-of-range position throws
        // IndexOutOfBoundsException.
        return listDataChild.get(listDataHeader.get(groupPosititon)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just its position and is not unique across groups, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    /**
     * One-way switch; call it before rows are bound so every row gets the selection-mode listener
     * and checkbox.
     */
    public void setThatIsChangeProgram() {
        isThatChangeProgram = true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's own root layout parameters are not
            // applied by a parent.
            convertView = infalInflater.inflate(R.layout.program_list_item, null);
        }

        // This does the same work as the provider's child-click listener, but it is attached to
        // the row view itself, so it also fires when the list's click handling doesn't. Because
        // the mode never turns off, recycled rows keep a listener for their current position.
        if (isThatChangeProgram)
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MockProgramTag tag = listDataHeader.get(groupPosition);
                    int finalGroupPosition = groupPosition;
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        finalGroupPosition = groupPosition + 1;
                    }

                    String tagName = context.getResources().getString(
                            ProgramCategory.valueOf(tag.getId()).getNameResId());

                    List<MockProgram> program = (List<MockProgram>) listDataChild.get(listDataHeader
                            .get(groupPosition));
                    mChildInfoReturnCallback.callIntent(program, ProgramExpandableListAdapter.this.getChild(groupPosition, childPosition), finalGroupPosition, childPosition, ProgramCategory.valueOf(ProgramExpandableListAdapter.this.getGroup(groupPosition).getId()).getBlock(), tagName, ProgramExpandableListAdapter.this.getChild(groupPosition, childPosition) instanceof MockProgram);
                }
            });

        final Object program = getChild(groupPosition, childPosition);
        // A row's block status comes from its group's category, so every child in a group shares
        // it.
        final Boolean isBlock = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock();
        // Missing entries fall back to a fixed catalog program
        Object data = program == null ? CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(9459L) : program;
        // isStartProgram and isItemClickable are always false here. The start icon is never shown,
        // and fillProgramView never sets its row-level click listeners from this path.
        fillProgramView(convertView, data, isBlock, mToolClickListener, context, false, false);

        return convertView;
    }

    /**
     * Binds one child row: the name, the image, the menu icon's listener, and then the
     * mode-specific icon or checkbox. Later steps may override the icon set in the earlier
     * branches.
     */
    private void fillProgramView(View convertView, final Object program, final Boolean isBlock, final MapPositiveClickListener mToolClickListener, final Context context, boolean isStartProgram, boolean isItemClickable) {
        ImageView imageListChild = (ImageView) convertView.findViewById(R.id.programListItemImage);
        final ImageView imageMenuClick = (ImageView) convertView.findViewById(R.id.imageMenuClick);
        String childText;
        String childImage = null;
        final boolean isCatalog;
        if (program instanceof MockProgram) {
            isCatalog = true;
            final View.OnClickListener clickListener;
            childText = ((MockProgram) program).getName();
            childImage = ((MockProgram) program).getPhoto();
            imageMenuClick.setVisibility(View.VISIBLE);
            // The "mock" key marks a catalog program for the tools listener. Program rows leave
            // the key out, so receivers can tell the two apart by whether it is present.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("tools_view", imageMenuClick);
                    map.put("mock", true);
                    map.put("program_day", program);
                    mToolClickListener.positiveClick(map);
                }
            };
            imageMenuClick.setOnClickListener(clickListener);
            if (isItemClickable) {
                convertView.setOnClickListener(clickListener);
            }
        } else {
            isCatalog = false;
            childText = ((Program) program).getLocalisedName();
            imageMenuClick.setVisibility(View.VISIBLE);
            final View.OnClickListener clickListener;
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("tools_view", imageMenuClick);
                    map.put("program_day", program);
                    mToolClickListener.positiveClick(map);
                }
            };
            imageMenuClick.setOnClickListener(clickListener);
            if (isItemClickable) {
                convertView.setOnClickListener(clickListener);
            }
        }
        // Only catalog programs with a photo path use a bundled drawable. Every other case goes to
        // the byte or default-image path.
        if (childImage != null & isCatalog) {
            // The resource name is the file name without folder or extension, prefixed with "i":
            // "img/push.png" becomes "ipush". The path needs a '.' after its last '/', or
            // substring throws.
            String fileNameWithoutExtn = childImage.substring(childImage.lastIndexOf('/') + 1, childImage.lastIndexOf('.'));
            // getIdentifier returns 0 when no such drawable exists.
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", context.getPackageName(), context);
            RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();

            Glide.with(AndroidApplication.getAppContext()).load(imageRes).apply(requestOptions).into(imageListChild);

        } else {
            if (program instanceof Program && ((Program) program).isPhotoBytesAvailable()) {
                // Clears any earlier Glide request for this recycled ImageView so a pending load
                // can't replace the bitmap set below.
                Glide.with(AndroidApplication.getAppContext()).clear(imageListChild);
                // Decodes the stored bytes every time the row is bound; this result is not cached.
                Bitmap bmp = BitmapFactory.decodeByteArray(((Program) program).getPhotoBytes(), 0,
                        ((Program) program).getPhotoBytes().length);
                imageListChild.setImageBitmap(bmp);
            } else {
                RequestOptions requestOptions = new RequestOptions()
                        .dontTransform();

                Glide.with(AndroidApplication.getAppContext()).load(R.drawable.ic_default_training).apply(requestOptions).into(imageListChild);
            }
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.programListItem);
        txtListChild.setTypeface(face);
        txtListChild.setText(childText);

        // In selection mode, rows in a blocked category show a lock that opens the pro dialog. All
        // other rows hide the menu icon and show a checkbox.
        if (isThatChangeProgram) {
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkExercise);
            if (isBlock) {
                imageMenuClick.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                imageMenuClick.setImageResource(isStartProgram ? R.drawable.start_program : R.drawable.ic_action_pro_lock);
                final View.OnClickListener clickListener;
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's positive action opens the guide or app market page
                        // depending on the build. The context must be a FragmentActivity for the
                        // cast used with show().
                        AboutProDialog.newInstance(new MapPositiveClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    new GuideProMarketPage().open(context);
                                } else {
                                    new AppProMarketPage().open(context);
                                }
                            }
                        }).show((((FragmentActivity) (context))).getSupportFragmentManager(), "");
                    }
                };
                imageMenuClick.setOnClickListener(clickListener);
                if (isItemClickable) {
                    convertView.setOnClickListener(clickListener);
                }
            } else {
                imageMenuClick.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                // The id is taken from whichever type the row holds and captured for the checkbox
                // listener below.
                final long id = program instanceof MockProgram ? ((MockProgram) program).getId() : ((Program) program).getId();
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the new selection and then redraws every row, so the previously
                        // checked box is unticked. This gives the rows radio-button behaviour.
                        checkedProgramId = id;
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("tools_view", imageMenuClick);
                        if (program instanceof MockProgram)
                            map.put("mock", true);
                        map.put("program_day", program);
                        mToolClickListener.positiveClick(map);
                        notifyDataSetChanged();
                    }
                });
                // The checked state is set on every bind because recycled checkboxes keep their
                // last state.
                checkBox.setChecked(id == checkedProgramId);
            }
        } else {
            // Outside selection mode, pro users and unblocked catalog rows get the overflow icon.
            // Non-pro users see a lock on blocked catalog rows, and stored Program rows always get
            // the overflow icon.
            final boolean isPro = AndroidApplication.getInstance().isProVersion();
            if (isCatalog) {
                // Pro rows keep the menu listener set in the catalog branch above, so the tap
                // opens tools, not the pro dialog.
                if (isPro) {
                    imageMenuClick.setImageResource(isStartProgram ? R.drawable.start_program : R.drawable.icon_more_vert_black_36dp);
                    imageMenuClick.setVisibility(View.VISIBLE);
                } else if (isBlock) {
                    imageMenuClick.setVisibility(View.VISIBLE);
                    imageMenuClick.setImageResource(isStartProgram ? R.drawable.start_program : R.drawable.ic_action_pro_lock);
                    final View.OnClickListener clickListener;
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AboutProDialog.newInstance(new MapPositiveClickListener() {
                                @Override
                                public void positiveClick(Map<String, Object> map) {
                                    if (AndroidApplication.getInstance().isGymGuide()) {
                                        new GuideProMarketPage().open(context);
                                    } else {
                                        new AppProMarketPage().open(context);
                                    }
                                }
                            }).show((((FragmentActivity) (context))).getSupportFragmentManager(), "");
                        }
                    };
                    imageMenuClick.setOnClickListener(clickListener);
                    if (isItemClickable) {
                        convertView.setOnClickListener(clickListener);
                    }
                } else {
                    imageMenuClick.setImageResource(isStartProgram ? R.drawable.start_program : R.drawable.icon_more_vert_black_36dp);
                    imageMenuClick.setVisibility(View.VISIBLE);
                }
            } else {
                imageMenuClick.setVisibility(View.VISIBLE);
                imageMenuClick.setImageResource(isStartProgram ? R.drawable.start_program : R.drawable.icon_more_vert_black_36dp);
            }
        }

        // The guide build hides the icon in every mode. That also makes the long-press listener
        // skip these rows, since it checks visibility.
        if (AndroidApplication.getInstance().isGymGuide())
            imageMenuClick.setVisibility(View.GONE);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Used by the list to size each group; it needs the same header-to-map match as getChild.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    /**
     * Flattens all children in header order: groups A [a1, a2] and B [b1] give [a1, a2, b1]. Both
     * child types end up in one list.
     */
    public List<?> getChildren() {
        List<Object> result = Lists.newArrayList();
        for (MockProgramTag key : listDataHeader) {
            result.addAll(listDataChild.get(key));
        }
        return result;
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
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        Resources res = context.getResources();
        int stringId = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getNameResId();
        String headerTitle = res.getString(stringId);
        int imageResource = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getImageResId();
        // A view tagged "empty" is the placeholder built in search mode. It has no header widgets,
        // so a real header layout is inflated in its place.
        if (convertView == null || (convertView.getTag() != null && convertView.getTag().equals("empty"))) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.program_list_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.programListHeader);
        ImageView lblListHeaderImage = (ImageView) convertView
                .findViewById(R.id.programListHeaderImage);
        lblListHeader.setTypeface(face);
        lblListHeader.setText(headerTitle);
        lblListHeaderImage.setImageResource(imageResource);

        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        // The arrow follows the expanded state the list passes in, so it is updated on every bind.
        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_arrow_up);
        } else {
            indicator.setImageResource(R.drawable.ic_arrow_down);
        }

        // In search mode the group is expanded and its header is swapped for an empty, tagged
        // FrameLayout. The user then sees only matching child rows. The header widgets were still
        // bound above but are discarded.
        if (isSearch) {
            ExpandableListView mExpandableListView = (ExpandableListView) parent;
            mExpandableListView.expandGroup(groupPosition);
            convertView = new FrameLayout(context);
            convertView.setTag("empty");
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

    /**
     * Returns -1 only if the lookup throws. A missing resource normally comes back as 0 from
     * getIdentifier, and that 0 is passed on as is.
     */
    public static int getResourceId(String pVariableName, String pResourcename, String pPackageName, Context context) {
        int identifier = -1;
        try {
            identifier = context.getResources().getIdentifier(
                    pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return identifier;
    }

    /**
     * Empties both collections without notifying the list; callers call notifyDataSetChanged or
     * addAll afterwards.
     */
    public void clear() {
        if (listDataHeader != null)
            listDataHeader.clear();
        if (listDataChild != null)
            listDataChild.clear();
    }

    /**
     * Merges new groups and re-sorts. A tag that is already present gets its child list replaced
     * and is added to the headers a second time.
     */
    public void addAll(Map<MockProgramTag, List<?>> listChildData) {
        listDataChild.putAll(listChildData);
        listDataHeader.addAll(listChildData.keySet());
        sortTags();
    }

    /**
     * Orders headers by the position of their ProgramCategory in the enum. Collections.sort is
     * stable, so tags of the same category keep their relative order.
     */
    private final void sortTags() {
        Collections.sort(listDataHeader, new Comparator<MockProgramTag>() {

            @Override
            public int compare(MockProgramTag arg0, MockProgramTag arg1) {

                int result = -1;
                ProgramCategory pc1 = searchCategory(arg0);
                ProgramCategory pc2 = searchCategory(arg1);

                // Tags with no matching category sort before all categorised ones.
                if (pc1 == null && pc2 != null) {
                    return result;
                }

                if (pc1 != null && pc2 == null) {
                    return 1;
                }

                // Two uncategorised tags count as equal, so they keep their existing order.
                if (pc1 == null && pc2 == null) {
                    return 0;
                }

                if (pc1.equals(pc2)) {
                    return 0;
                }

                // Compares enum ordinals: categories at ordinals 2 and 5 give -1, so the ordinal 2
                // tag comes first.
                return pc1.ordinal() < pc2.ordinal() ? -1 : (pc1.ordinal() > pc2.ordinal() ? 1 : 0);
            }

            // Scans categories in enum order and returns the first one whose tag-id list contains
            // this tag's id. It returns null when none does.
            private final ProgramCategory searchCategory(MockProgramTag tag) {
                ProgramCategory result = null;
                ProgramCategory[] categorys = ProgramCategory.values();
                for (ProgramCategory category : categorys) {
                    if (category.getProgramTagIds().contains(tag.getId())) {
                        result = category;
                        break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Turning search off collapses every group and lets headers inflate again. Turning it on
     * relies on getGroupView to expand groups during the redraw this triggers.
     */
    public void setSearch(ExpandableListView expandableListView, boolean search) {
        isSearch = search;
        if (!isSearch) {
            for (int i = 0; i < getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
            }
        }
        this.notifyDataSetChanged();
    }
}
