/*
 * Shows training programs as swipeable tabbed pages, taking them either from the user's database
 * or from the built-in catalog (mock) data. onCreate reads the category index, page index and
 * program ids from the launching intent, or from activity-private preferences when the intent
 * lacks them. refreshDays then picks the source and builds a ProgramPagerAdapter, and onResume
 * repeats that refresh so the pager reflects changes made elsewhere. Selecting a tab updates
 * child, progId, the collapsing header image and the tag rows. The FAB, options menu and popup
 * menu add days, rename, delete, copy catalog programs into the database or make a program
 * current, all through DBHelper's READ and WRITE helpers.
 */
package ru.sollenix.gymapplib.training;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.melnykov.fab.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.dialog.CreateProgramDayDialog;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.programcatalog.ProgramUtils;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

public class TrainingActivity extends AbstractAnimateTransitionActivity {

    /**
     * Intent key whose mere presence switches to the single-program layout: tabs hidden, a shorter
     * toolbar, and titles taken from the program itself.
     */
    public static final String ONLY_ONE_PROGRAM_VIEW = "only_view";
    private TabLayout tabBar;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private ImageView toolbarImage;
    /**
     * True while the pager shows catalog programs and false for database ones; refreshDays sets
     * it, and every handler checks it to choose between getMockProgramByPosition and
     * getProgramByPosition and to decide which actions apply.
     */
    private boolean isMock;

    /**
     * Index into ProgramCategory.values(). A value of 0 together with a negative progId makes
     * refreshDays load the database list.
     */
    private int group;
    /**
     * Page index of the selected tab. The tab listener keeps it current, so refreshes and a
     * recreated activity reopen the same page.
     */
    private int child;
    /**
     * Id of the program to open. Values above 0 make setMockList locate that program in the
     * catalog instead of listing a category.
     */
    private long progId;
    /**
     * Ids allowed into the pager. Null means no filtering, while an empty array filters every
     * program out.
     */
    private long[] progIds;

    private Tracker mTracker;

    /**
     * Stays null if the banner setup returns none, which is why onPause and onResume check it.
     */
    private AdsController adsController = null;

    private MaterialDialog deleteTrainingDialog;
    private EditDialog renameTrainingDialog;
    private MaterialDialog createCopyTrDialog;
    /**
     * Shared by all instances. onCreate uses it and then resets it to LEFT_DIRECTION, so a
     * direction set through switchStartDirection affects only the next launch.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    Toolbar toolbar;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * Launches without position extras, so onCreate falls back to the group, child and ids last
     * written to preferences.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TrainingActivity.class);

        context.startActivity(intent);
    }

    public static void start(Context context, int groupPosition,
            int childPosition) {
        Intent intent = new Intent(context, TrainingActivity.class);

        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);

        context.startActivity(intent);
    }

    /**
     * Opens category groupPosition at page childPosition. prId selects a specific program and ids
     * restricts which programs may appear.
     */
    public static void start(Context context, int groupPosition,
            int childPosition, long prId, long[] ids) {
        Intent intent = new Intent(context, TrainingActivity.class);

        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("pr_id", prId);
        intent.putExtra("pr_ids", ids);

        context.startActivity(intent);
    }

    /**
     * is_change_program_activity is not used by this activity itself; openExerciseActivity
     * forwards it to TrainingDayActivity.
     */
    public static void start(boolean isChangeActivity, Context context, int groupPosition,
            int childPosition, long prId, long[] ids) {
        Intent intent = new Intent(context, TrainingActivity.class);

        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("pr_id", prId);
        intent.putExtra("pr_ids", ids);
        intent.putExtra("is_change_program_activity", isChangeActivity);

        context.startActivity(intent);
    }

    /**
     * The flag key is added only when true, because onCreate and setTitleIfInOneProgramView test
     * whether it is present, not its value.
     */
    public static void start(Context context, int groupPosition,
                             int childPosition, long prId, long[] ids, boolean showOnlyProgram) {
        Intent intent = new Intent(context, TrainingActivity.class);

        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("pr_id", prId);
        intent.putExtra("pr_ids", ids);
        if(showOnlyProgram) {
            intent.putExtra(ONLY_ONE_PROGRAM_VIEW, true);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, long prId) {
        Intent intent = new Intent(context, TrainingActivity.class);

        intent.putExtra("pr_id", prId);

        context.startActivity(intent);
    }

    public static final void switchStartDirection(
            AnimateDirection dir) {
        startDirection = dir;
    }

    /**
     * Inflates the layout, sets up the FAB colours, dialogs and toolbar, loads group, child and
     * ids, builds the first adapter, and reshapes the header in single-program mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static direction is read before being reset a few lines below; the entry animation
        // uses it and the exit uses its opposite.
        setStartDirection(startDirection);
        setEndDirection(startDirection.opposite());
        super.onCreate(savedInstanceState);

        switchStartDirection(AnimateDirection.LEFT_DIRECTION);


        setContentView(R.layout.training_list);

        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.tabBar);
        LinearLayout adsLayout = findViewById(R.id.ads_layout);
        LinearLayout layout = findViewById(R.id.linearIdTrain);

        fab = findViewById(R.id.fab);

        // Returns the controller that onPause and onResume later forward to, or null.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        fab.setColorNormal(getResources().getColor(R.color.primary_orange));
        fab.setColorPressed(getResources().getColor(
                R.color.dark_primary_orange));
        fab.setColorRipple(getResources().getColor(
                R.color.light_primary_orange));


        // Both dialogs are built once here. The popup menu only sets the delete message before
        // each showing.
        createRenameTrDialog();
        createDeletionDialog();


        toolbar = findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();

        // Extras are used when pr_id or both position keys are present. A missing key then reads
        // as 0, or as null for pr_ids.
        if (extras != null && (extras.containsKey("pr_id") || extras.containsKey("groupPosition")
                && extras.containsKey("childPosition"))) {
            group = extras.getInt("groupPosition");
            child = extras.getInt("childPosition");
            progId = extras.getLong("pr_id");
            progIds = extras.getLongArray("pr_ids");
        } else {
            // Fall back to the state stored in onSaveInstanceState
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            group = preferences.getInt("group", 0);
            child = preferences.getInt("child", 0);

            progId = preferences.getLong("pr_id", 0);

            try {
                // The ids are stored as a JSON array string; wrap it in an object to parse it
                String jsoned = preferences.getString("pr_ids", "[]");
                // For example, a stored "[3,7]" becomes {"jsoned":[3,7]} and yields progIds {3,
                // 7}. With nothing stored, progIds stays null, which filterProgramList treats as
                // no filtering.
                JSONArray json = new JSONObject("{\"jsoned\":" + jsoned + "}")
                        .getJSONArray("jsoned");
                progIds = preferences.contains("pr_ids") ? new long[json.length()] : null;
                for (int i = 0; progIds != null && i < json.length(); i++) {
                    progIds[i] = json.getLong(i);
                }
            } catch (JSONException e) {
                // A stored string that cannot be parsed also falls back to an empty array rather
                // than null.
                progIds = new long[0];
            }
        }

        // Builds the first adapter from the values just read; refreshDays decides between the
        // database and the catalog.
        initialRefreshExercise();

        getFab().setColorNormalResId(R.color.primary_orange);

        getFab().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds a day to the program on the current page. The dialog's map supplies the
                // "name" and "description" entries.
                new CreateProgramDayDialog(
                        TrainingActivity.this,
                        new MapPositiveClickListener() {

                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                ProgramPagerAdapter prPagerAdapter = (ProgramPagerAdapter) viewPager.getAdapter();
                                ProgramItemFragment item = (ProgramItemFragment) prPagerAdapter.getItem(viewPager.getCurrentItem());
                                // The page's program is read as a database Program, and its id
                                // links the new day to it.
                                Long prId = ((Program) item.getmProgram()).getId();

                                Log.d("ADD_PROGRAM_DAY_PROBLEM","((Program) item.getmProgram()).getId():"+prId);
                                Log.d("ADD_PROGRAM_DAY_PROBLEM","((Program) item.getmProgram()).getLocalisedName():"+((Program) item.getmProgram()).getLocalisedName());
                                ProgramDay programDayById = new ProgramDay();

                                programDayById.setProgramId(prId);
                                programDayById.setName(map.get("name").toString());
                                programDayById.setDescription(map.get("description").toString());
                                // sortId equals the number of days the program already has, so the
                                // new day goes last: a program with three days gives the new one
                                // sortId 3.
                                programDayById.setSortId((long) DBHelper.getInstance(
                                        AndroidApplication.getAppContext()).READ
                                        .getProgramDayCount(prId));
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE
                                        .replaceProgramDay(programDayById);
                                // Rebuilds the adapter so the new day appears, staying on the
                                // current page.
                                refreshDays(viewPager.getCurrentItem());
                            }
                        }).show();
            }

        });

        mTracker = ((AndroidApplication) this.getApplication())
                .getDefaultTracker();
        // Single-program mode: toolbar height becomes 60dp, the tab bar is removed from layout,
        // and the description block moves into the header.
        if (getIntent().hasExtra(ONLY_ONE_PROGRAM_VIEW)) {
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.plain_toolbar).getLayoutParams();
            layoutParams.height = dpToPx(60);
            findViewById(R.id.plain_toolbar).setLayoutParams(layoutParams);
            findViewById(R.id.tabBar).setVisibility(View.GONE);
            LinearLayout descLinear = findViewById(R.id.descLinear);
            final RelativeLayout.LayoutParams descLinearLayoutParams = (RelativeLayout.LayoutParams) descLinear.getLayoutParams();
            // removeRule needs API 17 or later. The block is placed 80dp from the top instead of
            // being vertically centred.
            descLinearLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            descLinearLayoutParams.topMargin = dpToPx(80);
            descLinear.setLayoutParams(descLinearLayoutParams);
            descLinear.requestLayout();
            CollapsingToolbarLayout collapsingToolbar =
                    (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
            collapsingToolbar.setExpandedTitleMarginBottom(dpToPx(35));
        }
    }

    /**
     * Does nothing in the normal tabbed view, where the title comes from the category or the "my
     * programs" string.
     */
    private void setTitleIfInOneProgramView(String title){
        if(getIntent().hasExtra(ONLY_ONE_PROGRAM_VIEW)) {
            CollapsingToolbarLayout collapsingToolbar =
                    (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
            collapsingToolbar.setTitle(title);
            Toolbar toolbar = findViewById(R.id.plain_toolbar);
            toolbar.setTitle(title);
        }
    }

    /**
     * Converts using the display density and truncates toward zero: 35dp at density 2.625 gives
     * 91.875, which returns 91.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int)px;
    }

    /**
     * Loads the header image for the current page in one of three ways: a catalog page uses the
     * drawable bundled for its photo, a database program uses its stored photo bytes, and any
     * other page uses the default training drawable.
     */
    private void setImage(boolean isMock){
        Program program=null;
        MockProgram mockProgram;
        String mockProgramPhotoUrl=null;
        if (isMock) {
            mockProgram =
                    ((ProgramPagerAdapter) viewPager
                    .getAdapter())
                    .getMockProgramByPosition(viewPager
                            .getCurrentItem());
            mockProgramPhotoUrl = mockProgram.getPhoto();
        } else {
            program =
                    ((ProgramPagerAdapter) viewPager
                            .getAdapter())
                            .getProgramByPosition(viewPager
                                    .getCurrentItem());
        }

        // Kept in a field so the offset listener added in setupToolbar can fade it. Until the
        // first call the field is null, and the listener skips it.
        toolbarImage = findViewById(R.id.htab_header);
        // Fades in from fully transparent over 2.5 seconds. Both Glide loads use it, but the
        // decoded photo bytes do not.
        ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);

                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeAnim.setDuration(2500);
                fadeAnim.start();
            }
        };

        // The dark grey colour fills the header while loading, and dontTransform keeps the image
        // as supplied.
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.dark_gray)
                .dontTransform();

        if(mockProgramPhotoUrl!= null){
            // Catalog photos are bundled as drawables named "i" + file name without extension
            String fileNameWithoutExtn = mockProgramPhotoUrl.substring(mockProgramPhotoUrl.lastIndexOf('/') + 1, mockProgramPhotoUrl.lastIndexOf('.'));
            // For a photo path such as "a/b/bench.jpg" the file name is "bench", so the resource
            // looked up is "ibench".
            int imageRes = getResourceId("i"+fileNameWithoutExtn, "drawable", getPackageName());
            Glide.with(this)
                .load(imageRes)
                .apply(options)
                .transition(GenericTransitionOptions.with(animationObject))
                .into(toolbarImage);
        } else if(program!=null && program.isPhotoBytesAvailable()){
            byte[] photoBytes = program.getPhotoBytes();
            Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            toolbarImage.setImageBitmap(bmp);
        } else {
            Glide.with(this)
                    .load(R.drawable.ic_default_training)
                    .apply(options)
                    .transition(GenericTransitionOptions.with(animationObject))
                    .into(toolbarImage);
        }

    }

    /**
     * Returns getIdentifier's result, which is 0 when no such resource exists. The -1 is returned
     * only when the lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName)
    {
        int resId=-1;
        try
        {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Fills the five two-column rows under the header with type and value labels for the current
     * page. Catalog pages get them from tag links; database pages get them from the program's
     * TagTable. It also sets the title in single-program mode.
     */
    private void setDescriptionInToolbar(){
        if(isMock) {
            Long programId = (
                    (ProgramPagerAdapter) viewPager
                            .getAdapter())
                    .getMockProgramByPosition(viewPager
                            .getCurrentItem())
                    .getId();
            // The catalog program is fetched again by the page's id rather than using the
            // adapter's instance.
            MockProgram mProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(programId);
            LinearLayout descLinear = findViewById(R.id.descLinear);
            setTitleIfInOneProgramView(((MockProgram)mProgram).getName());

            // Collects this program's days in catalog order; below, only the first day's program
            // id is used to match tag links.
            List<MockProgramDay> days = new ArrayList<>();

            for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
                if (programDay.getProgramId().longValue()==((MockProgram)mProgram).getId().longValue()) {
                    days.add(programDay);
                }
            }
            MockProgramObject mockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
            List<MockProgramToTag> mockProgramToTagList = new ArrayList<>();
            for(MockProgramToTag mockProgramToTag: mockProgramObject.getMockProgramToTagList()){
                if(mockProgramToTag.getProgramId().longValue() == days.get(0).getProgramId().longValue()){
                    mockProgramToTagList.add(mockProgramToTag);
                }
            }

            // Keyed by ProgramUtils.getTypeNameIdOrder, so rows come out sorted by that order. If
            // two tags map to the same key, only the later one is kept.
            TreeMap<Integer, MockProgramTag> mockProgramTagMap = new TreeMap<>();

            for(MockProgramToTag mockProgramToTag: mockProgramToTagList) {
                for(MockProgramTag tag: mockProgramObject.getMockProgramTagList()) {
                    // Only tags whose type id is greater than 1 are shown.
                    if(tag.getId().longValue() == mockProgramToTag.getTagId().longValue() & tag.getTypeId().intValue()>1) {
                        mockProgramTagMap.put(ProgramUtils.getTypeNameIdOrder(tag.getTypeId().intValue()), tag);
                    }
                }
            }

            // Rows are addressed by index 0–4, so descLinear's first five children must be
            // LinearLayouts holding a type TextView and a value TextView. All five are first made
            // visible and blank so text from the previous page never remains.
            for (int i = 0; i<5;i++) {
                LinearLayout rowLinear = (LinearLayout) descLinear.getChildAt(i);
                rowLinear.setVisibility(View.VISIBLE);
                ((TextView) rowLinear.getChildAt(0)).setText("");
                ((TextView) rowLinear.getChildAt(1)).setText("");
            }

            int pos = 0;
            for (Map.Entry<Integer, MockProgramTag> entry : mockProgramTagMap.entrySet()) {
                MockProgramTag programTag = entry.getValue();
                String typeName = getResources().getString(ProgramUtils.toPrettyTypeNameId(programTag.getTypeId().intValue()));
                String tagName = getResources().getString(ProgramUtils.toPrettyTagNameId(programTag.getId().intValue()));

                LinearLayout rowLinear = (LinearLayout) descLinear.getChildAt(pos);
                ((TextView)rowLinear.getChildAt(0)).setText(typeName);
                ((TextView)rowLinear.getChildAt(1)).setText(tagName);
                pos++;
            }

            // Unused rows are hidden: with three tags, rows 0–2 are filled and rows 3–4 become
            // GONE.
            for (int i = pos; i<5;i++) {
                LinearLayout rowLinear = (LinearLayout) descLinear.getChildAt(i);
                rowLinear.setVisibility(View.GONE);
            }
        } else {
            Program program =
                    ((ProgramPagerAdapter) viewPager
                            .getAdapter())
                            .getProgramByPosition(viewPager
                                    .getCurrentItem());
            setTitleIfInOneProgramView(program.getLocalisedName());
            LinearLayout descLinear = findViewById(R.id.descLinear);

            TagTable tagTable = program.getTagTable();

            for (int i = 0; i<5;i++) {
                LinearLayout rowLinear = (LinearLayout) descLinear.getChildAt(i);
                rowLinear.setVisibility(View.VISIBLE);
                ((TextView) rowLinear.getChildAt(0)).setText("");
                ((TextView) rowLinear.getChildAt(1)).setText("");
            }

            // Without a tag table, all five rows stay visible but empty.
            if(tagTable!= null) {
                // Insertion order fixes the row order: main goal, level, workout type, days per
                // week, gender. Absent tags are skipped, so the filled rows stay contiguous from
                // the top.
                LinkedHashMap<String, String> tags = new LinkedHashMap<>();

                if(tagTable.getMainGoalTag()!=null) tags.put(getString(R.string.main_goal), getString(tagTable.getMainGoalTag().getStringResId()));
                if(tagTable.getTrainingLevel()!= null) tags.put(getString(R.string.training_level), getString(tagTable.getTrainingLevel().getStringResId()));
                if(tagTable.getWorkoutType() != null) tags.put(getString(R.string.workout_type), getString(tagTable.getWorkoutType().getStringResId()));
                if(tagTable.getDaysPerWeek() !=null) tags.put(getString(R.string.days_per_week), getString(tagTable.getDaysPerWeek().getStringResId()));
                if(tagTable.getTargetGender() !=null) tags.put(getString(R.string.target_gender), getString(tagTable.getTargetGender().getStringResId()));

                int pos = 0;
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    String typeName = entry.getKey();
                    String tagName = entry.getValue();
                    LinearLayout rowLinear = (LinearLayout) descLinear.getChildAt(pos);
                    ((TextView)rowLinear.getChildAt(0)).setText(typeName);
                    ((TextView)rowLinear.getChildAt(1)).setText(tagName);
                    pos++;
                }

                for (int i = pos; i<5;i++) {
                    LinearLayout rowLinear = (LinearLayout) descLinear.getChildAt(i);
                    rowLinear.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Android calls this after onCreate, so the adapter built there came from extras or
     * preferences. The restored values take effect at the refresh in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        group = savedInstanceState.getInt("group");
        child = savedInstanceState.getInt("child");
        isMock = savedInstanceState.getBoolean("isMock");
        progId = savedInstanceState.getLong("pr_id");
        progIds = savedInstanceState.getLongArray("pr_ids");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the selection state to the Bundle for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("group", group);
        outState.putInt("child", child);
        outState.putBoolean("isMock", isMock);
        outState.putLong("pr_id", progId);
        outState.putLongArray("pr_ids", progIds);
        super.onSaveInstanceState(outState);

        // The same values also go to activity-private preferences, which onCreate reads when
        // launched without position extras. commit writes them synchronously.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("group", group);
        editor.putInt("child", child);
        editor.putBoolean("isMock", isMock);
        editor.putLong("pr_id", progId);
        // When progIds is null, the previously stored list is left as it was. For example, {3, 7}
        // is stored as "[3,7]".
        if (progIds != null) {
            JSONArray json = new JSONArray();
            for (long i : progIds) {
                json.put(i);
            }
            editor.putString("pr_ids", json.toString());
        }

        editor.commit();
    }

    /**
     * Passes child as the page index for the database path; the catalog path reads the child field
     * directly.
     */
    private void initialRefreshExercise() {
        refreshDays(child);
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    /**
     * Finds the category that lists progId and titles the screen with it, or with the program's
     * name in single-program mode.
     */
    private void setTitle(MockProgramObject mProgramObject) {
        for (ProgramCategory category : ProgramCategory.values()) {
            List<Long> childsIds = Lists.newArrayList();
            for (Long id : category.getProgramTagIds()) {
                for (MockProgramToTag mockProgramToTag : mProgramObject.getMockProgramToTagList()) {
                    // The tag id is narrowed to int before being compared with the category's long
                    // id.
                    if (mockProgramToTag.getTagId().intValue() == id.longValue()) {
                        childsIds.add(mockProgramToTag.getProgramId());
                    }
                }
            }
            // The first category in enum order whose programs include progId wins. If none does,
            // the title is left unchanged.
            if (childsIds.contains(progId)) {
                if(getIntent().hasExtra(ONLY_ONE_PROGRAM_VIEW)) {
                    setTitleIfInOneProgramView(mProgramObject.getProgramDayNameById(progId));
                } else {
                    getSupportActionBar().setTitle(getResources().getString(category.getNameResId()));
                }
                break;
            }
        }
    }

    /**
     * Builds the catalog pager in one of three ways, depending on which of progIds and progId are
     * set, and sets the title to match.
     */
    public void setMockList(int groupPosition, int childPosition) {

        Log.d(TrainingActivity.class.getSimpleName() + ".setMockList",
                String.format("groupPosition: %s childPosition: %s progId: %s progIds: %s",groupPosition, childPosition, progId, Arrays.toString(progIds)));

        MockProgramObject mProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();

        // Case 1, an id list and a program id: the whole catalog is narrowed to progIds and opened
        // at progId's index. If progId is not among them, no adapter is set, and the method
        // returns anyway.
        if (progIds != null && progId > 0) {
            List<MockProgram> childs = Lists.newArrayList(mProgramObject.getProgramList());
            filterProgramList(childs);
            for (int i = 0; i < childs.size(); i++) {
                if (CommonUtils.getProgId(childs.get(i)) == progId) {
                    setAdapterFromMock(childs, i);
                    setTitle(mProgramObject);
                    break;
                }
            }
            return;
        } else if (progId > 0) {
            for (MockProgram p : mProgramObject.getProgramList()) {
                if (p.getId() == progId) {
                    setTitle(mProgramObject);
                    List<MockProgram> childs = Lists.newArrayList(p);
                    setAdapterFromMock(childs, 0);
                    return;
                }
            }
        }

        // Case 3, the category at groupPosition: for example, 2 picks the third ProgramCategory
        // constant. An index outside the enum throws ArrayIndexOutOfBoundsException.
        ProgramCategory category = ProgramCategory.values()[groupPosition];

        String toolBarName = getResources().getString(category.getNameResId());

        getSupportActionBar().setTitle(toolBarName);

        List<Long> childsIds = new ArrayList<Long>();

        // Collects ids of programs linked to any of the category's tags. A program with several
        // matching tags appears more than once here, which the contains check below handles.
        for (Long id : category.getProgramTagIds()) {
            for (MockProgramToTag mockProgramToTag : mProgramObject.getMockProgramToTagList()) {
                if (mockProgramToTag.getTagId().intValue()==id.longValue()) {
                    childsIds.add(mockProgramToTag.getProgramId());
                }
            }
        }

        List<MockProgram> childs = new ArrayList<MockProgram>();

        // Programs keep catalog order, not tag order, and childPosition indexes into that order.
        for (MockProgram p : mProgramObject.getProgramList()) {
            if (childsIds.contains(p.getId())) {
                childs.add(p);
            }
        }
        setAdapterFromMock(childs, childPosition);
    }


    /**
     * Narrows the list in place to programs whose id, read through CommonUtils.getProgId, appears
     * in progIds. It works for both Program and MockProgram lists, and does nothing when progIds
     * is null.
     */
    private final void filterProgramList(List<?> programs) {
        if (progIds != null) {
            List<Object> toSave = Lists.newArrayList();
            for (Object p : programs) {
                long id = CommonUtils.getProgId(p);

                for (long i : progIds) {
                    if (id == i) {
                        toSave.add(p);
                        break;
                    }
                }
            }
            // retainAll keeps only the matched elements in their original order: ids 1, 5, 9, 12
            // with progIds {5, 9} leave 5 and 9.
            programs.retainAll(toSave);
        }
    }

    /**
     * Shows the user's saved programs, filtered by progIds, under the "my programs" title, opened
     * at childPosition.
     */
    public void setAdapterFromDb(int childPosition) {
        List<Program> programs = DBHelper.getInstance(
                AndroidApplication.getAppContext()).READ
                .getProgramList();

        filterProgramList(programs);

        ProgramPagerAdapter adapter = new ProgramPagerAdapter(
                this.getSupportFragmentManager(), programs);



        getSupportActionBar().setTitle(
                getResources()
                        .getString(R.string.my_programms));

        if (programs == null || programs.isEmpty()) {
            finish();
        }
        setViewPager(adapter, childPosition);
    }

    public void setAdapterFromMock(List<MockProgram> mockDays,
            int childPosition) {
        ProgramPagerAdapter adapter = new ProgramPagerAdapter(
                this.getSupportFragmentManager(), mockDays);

        setViewPager(adapter, childPosition);
    }

    /**
     * Installs the adapter, opens the given page and links the tab bar to the pager. The tab
     * listener keeps the header and state in step with the selection.
     */
    public void setViewPager(ProgramPagerAdapter adapter, int position) {
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        // setupWithViewPager recreates the tabs from the adapter, and setScrollPosition moves the
        // indicator to the page the pager now shows.
        tabBar.setupWithViewPager(viewPager);
        tabBar.setScrollPosition(position, 0f, true);
        tabBar.removeOnTabSelectedListener(tabSelectedListener);
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both the intent extra and the field track the selected page, so later refreshes
                // and a recreated activity reopen it.
                TrainingActivity.this.getIntent().putExtra("childPosition", tab.getPosition());
                child = tab.getPosition();

                ProgramPagerAdapter adapter = (ProgramPagerAdapter) viewPager.getAdapter();
                // On catalog pages, progId follows the selection so setMockList finds the same
                // program on the next refresh. Database pages leave progId unchanged.
                if (isMock) {
                    progId = adapter.getMockProgramByPosition(tab.getPosition()).getId();
                }
                setImage(isMock);
                setDescriptionInToolbar();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                fab.show();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setImage(isMock);
            }
        };
        tabBar.addOnTabSelectedListener(tabSelectedListener);


    }

    /**
     * Chooses the pager source and rebuilds it, then records in isMock which source is showing.
     */
    private void refreshDays(int dbPosition) {

        Log.d(TrainingActivity.class.getSimpleName()+".refreshDays",
                String.format("dbPosition: %s group: %s progId: %s", dbPosition, group, progId));

        // The database list is used only when group is 0 and progId is negative. Every other
        // combination, including progId 0, goes to the catalog.
        if (group == 0 && progId < 0) {
            setAdapterFromDb(dbPosition);
            isMock = false;
        } else {
            // setMockList receives the child field, not dbPosition; the tab listener keeps child
            // in step with the shown page.
            setMockList(group, child);
            isMock = true;
        }
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    /**
     * Opens TrainingDayActivity for a day id and position, telling it whether the day is from the
     * catalog and passing on the launch flag. The flag defaults to false.
     */
    protected void openExerciseActivity(long tr_id, int position) {
        Intent intentOpenAddEx = new Intent(this,
                TrainingDayActivity.class);

        intentOpenAddEx.putExtra("tr_id", tr_id);
        intentOpenAddEx.putExtra("ch_pos", position);
        intentOpenAddEx.putExtra("is_mock", isMock);
        intentOpenAddEx.putExtra("is_change_program_activity", getIntent()
                .getBooleanExtra("is_change_program_activity", false));

        if (!isMock) {
            intentOpenAddEx.putExtra("pr_id", 1);
        }
        startActivity(intentOpenAddEx);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.training_day_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles up navigation, the pro-upgrade dialog, settings, and the per-program popup menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_disable_ads:
                AboutProDialog.newInstance(
                        new MapPositiveClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> objects) {
                                // The application's isGymGuide check picks which of the two market
                                // pages the confirmation opens.
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    new GuideProMarketPage().open(TrainingActivity.this);
                                } else {
                                    new AppProMarketPage().open(TrainingActivity.this);
                                }
                            }
                        }
                ).show(getSupportFragmentManager(), "");
                break;
            case R.id.action_settings:
                Intent intentStat = new Intent(this,
                        SettingsActivity.class);
                startActivity(intentStat);
                break;
            case R.id.action_day_menu:
                // The popup is anchored to the view of the tapped toolbar action.
                View menuItemView = findViewById(item.getItemId());
                showPopUpMenu(menuItemView);
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * Confirmation for deleting the database program on the current page. Confirming removes it
     * and closes the activity.
     */
    private void createDeletionDialog() {
        String title = getResources().getString(R.string.delete_program);
        String cancelButton = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);

        this.deleteTrainingDialog = DialogProvider.createSimpleDialog(
                this, title, null, btnDel, cancelButton,
                new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The program is read from the page shown when the dialog is confirmed,
                        // not when it was opened.
                        Program program =
                                ((ProgramPagerAdapter) viewPager.getAdapter())
                                        .getProgramByPosition(viewPager.getCurrentItem());

                        DBHelper
                                .getInstance(AndroidApplication.getAppContext()).WRITE
                                .removeProgram(program.getId());
                        // The activity closes once the program is removed, instead of rebuilding
                        // the pager.
                        finish();
                        Toast.makeText(TrainingActivity.this, R.string.deleted,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteTrainingDialog.cancel();
                    }
                }
        );
    }

    /**
     * Builds the dialog that renames the current database program.
     */
    private void createRenameTrDialog() {
        String title = getResources().getString(R.string.rename_routine);
        String positiveButton = getResources().getString(R.string.rename_1);
        String negativeButton = getResources().getString(R.string.cancel_1);

        DialogProvider.InputTextDialogClickListener listener
                = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String name) {
                Program program =
                        ((ProgramPagerAdapter) viewPager.getAdapter())
                                .getProgramByPosition(viewPager.getCurrentItem());

                // The database is written and the pager rebuilt only for a non-null name that
                // differs from the current localised name. The confirmation toast appears in
                // either case.
                if (name != null && !name.equals(program.getLocalisedName())) {
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameProgram(program.getId(), name);
                    refreshDays(viewPager.getCurrentItem());
                }
                Toast.makeText(TrainingActivity.this, R.string.training_is_successfully_renamed,
                        Toast.LENGTH_SHORT).show();
                renameTrainingDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                renameTrainingDialog.cancel();
            }
        };

        // Input is checked by a TrainingExistValidator wrapping an EmptyStringValidator before
        // onPositiveClick receives it.
        renameTrainingDialog = DialogProvider.createInputTextDialog(this, title,
                positiveButton, negativeButton, new TrainingExistValidator(new EmptyStringValidator()), listener);
    }

    /**
     * Shows the edit, remove and make-current actions for the program on the current page, themed
     * with Toolbar_Popup.
     */
    public void showPopUpMenu(View v) {

        ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(),
                R.style.Toolbar_Popup);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.popup_menu_training);

        // Removal is offered only for database programs, so the remove case below always sees a
        // Program page.
        popup.getMenu().findItem(R.id.action_remove).setVisible(!isMock);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId())
                {
                    // Database programs open the wizard in edit mode, keyed by id. Catalog
                    // programs can only be copied, so a copy dialog is built for the current page
                    // and shown.
                    case R.id.action_edit:
                        if (!isMock) {
                            Program program =
                                    ((ProgramPagerAdapter) viewPager
                                            .getAdapter())
                                            .getProgramByPosition(viewPager
                                                    .getCurrentItem());

                            Intent intent = new Intent(TrainingActivity.this,
                                    AddProgramWizardActivity.class);
                            intent.putExtra("launched for edit program", program.getId());
                            TrainingActivity.this.startActivity(intent);
                        } else {
                            MockProgram program = ((ProgramPagerAdapter) viewPager
                                    .getAdapter())
                                    .getMockProgramByPosition(viewPager
                                            .getCurrentItem());

                            createTrCopyDialog(program);
                            createCopyTrDialog.show();
                        }
                        break;

                    case R.id.action_remove:
                        Program program =
                                ((ProgramPagerAdapter) viewPager
                                        .getAdapter())
                                        .getProgramByPosition(viewPager
                                                .getCurrentItem());
                        // The shared delete dialog gets a message naming the current program
                        // before each showing.
                        deleteTrainingDialog.setMessage(
                                getString(R.string.are_you_sure_you_want_to_delete_training_program, program.getLocalisedName()));
                        deleteTrainingDialog.show();
                        break;

                    case R.id.action_make_current:

                        // Resolves the current page to either type. CommonUtils.getProgId accepts
                        // both, and the name comes from getName or getLocalisedName depending on
                        // isMock.
                        Object currProgram;
                        if (isMock) {
                            currProgram =
                                    ((ProgramPagerAdapter) viewPager
                                            .getAdapter())
                                            .getMockProgramByPosition(viewPager
                                                    .getCurrentItem());
                        } else {
                            currProgram =
                                    ((ProgramPagerAdapter) viewPager
                                            .getAdapter())
                                            .getProgramByPosition(viewPager
                                                    .getCurrentItem());

                        }

                        ProgramActivity.makeCurrentTraining(TrainingActivity.this,
                                CommonUtils.getProgId(currProgram),
                                isMock ?
                                        ((MockProgram)currProgram).getName() :
                                        ((Program) currProgram).getLocalisedName(),
                                false);

                        break;

                    default:
                        break;
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Rebuilds the copy dialog for the given catalog program. Confirming creates a database
     * program with the same name, photo, tags, days and exercises.
     */
    private void createTrCopyDialog(MockProgram mockProgram) {
        String title = getString(R.string.create_new_routine);
        String positiveButton = getString(R.string.copy);
        String negativeButton = getString(R.string.cancel_1);

        this.createCopyTrDialog = DialogProvider.createSimpleDialog(
                this,
                title,
                getString(R.string.copy_program_x_in_my_programs_for_editing, mockProgram.getName()),
                positiveButton,
                negativeButton,
                new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        DBHelper dbHelper = DBHelper.getInstance();
                        Long mockProgramId = mockProgram.getId();
                        // Re-fetched from the catalog by id; this local shadows the captured
                        // parameter for the rest of the method.
                        MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(mockProgramId);
                        String imgUrl = mockProgram.getPhoto();
                        String fileNameWithoutExtn = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.lastIndexOf('.'));
                        int imageRes = getResourceId("i"+fileNameWithoutExtn, "drawable", getPackageName());
                        // The bundled photo is re-encoded as PNG (the quality argument is ignored
                        // for PNG) and stored with the new program as bytes, which setImage later
                        // decodes.
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), imageRes);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        TagTable tagTable = ProgramActivity.getTagTableFromMock(TrainingActivity.this, mockProgram);

                        // replaceProgram returns the new program's id, and the copied days attach
                        // to it.
                        long programId = dbHelper.WRITE.replaceProgram(dbHelper.getWritableDatabase(),null,
                                mockProgram.getName(),null,false,false,null,
                                0L, byteArray, tagTable);

                        // Copy every day of the catalog program together with its exercises
                        for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
                            // Copies only this program's days, in catalog list order.
                            if (programDay.getProgramId().longValue()==mockProgramId.longValue()) {
                                ProgramDay programDayById = new ProgramDay();

                                programDayById.setProgramId(programId);
                                programDayById.setName(programDay.getName());
                                programDayById.setDescription(programDay.getDescription());
                                // Each day's sortId is the number of days inserted so far, so a
                                // three-day program gets sort ids 0, 1 and 2 in catalog order.
                                programDayById.setSortId((long) DBHelper.getInstance(
                                        AndroidApplication.getAppContext()).READ
                                        .getProgramDayCount(programId));
                                Long dayId = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE
                                        .replaceProgramDay(programDayById);

                                List<Long> exercisesId = CatalogProgramFactory.getInstance().
                                        fetchMockProgramObject().extractExerciseIdFromProgramDay(programDay.getId());
                                // Exercises are appended to the new day in the order
                                // extractExerciseIdFromProgramDay returns them.
                                for (Long exerciseId : exercisesId) {
                                    dbHelper.WRITE.insertExerciseInProgramDayAtEnd(dayId, exerciseId);
                                }
                            }
                        }
                        // One delayed sync is scheduled after all the writes, then success is
                        // reported.
                        AndroidApplication.getInstance().delayedSync();
                        Toast.makeText(TrainingActivity.this, R.string.program_successfully_copied,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteTrainingDialog.cancel();
                    }
                });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Lets the banner controller pause along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) {
            adsController.onPause();
        }
    }

    /**
     * Refreshes content, resumes ads, reports the screen view and attaches the header fade
     * listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the pager from its source on every resume, so changes made in other screens
        // appear. The page index comes from the pager itself.
        refreshDays(viewPager.getCurrentItem());
        if (adsController != null) {
            adsController.onResume();
        }
        if (mTracker != null) {
            // Screen views are reported under "Image~" followed by the class name.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        setupToolbar();
    }

    /**
     * Fades the header image and info block as the app bar collapses. The fade value is 255 when
     * fully expanded and 0 once only the toolbar and status bar remain.
     */
    private void setupToolbar() {
        int statusbarHeight = getStatusBarHeight();
        RelativeLayout toolbarInfoRl = findViewById(R.id.layout_toolbar_info);
        AppBarLayout appBar = findViewById(R.id.appBar);
        appBar.removeOnOffsetChangedListener(offsetListener);
        offsetListener = new AppBarLayout.OnOffsetChangedListener(){
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fade the header out as the app bar collapses towards the toolbar
                int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Example: app bar 600px, toolbar 168 + status bar 72 = 240, so the range is 360.
                // Offset 0 gives 255, -180 gives 127.5 (rounded to 128), and -360 gives 0.
                Float f = (((float)appBarHeight - toolBarHeight + verticalOffset))/((float)appBarHeight - toolBarHeight) * 255;
                Log.w("TrainingActivity", " -> onOffsetChanged: Float " + f);
                if(toolbarImage!= null) {
                    toolbarImage.setImageAlpha(Math.round(f));
                }
                toolbarInfoRl.setAlpha(f / 255f);


            }
        };
        appBar.addOnOffsetChangedListener(offsetListener);

    }


    /**
     * Status bar height in pixels from the platform's status_bar_height dimension. Returns 0 below
     * Lollipop or when that dimension is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


}
