/*
 * Shows the days of one training program as swipeable tabs, with a fading header image, a floating
 * action button, ads and a menu to edit or delete the current day. onCreate takes the program id,
 * starting tab and mock flag from Icepick state and the launch Intent. It then loads days either
 * from the catalog factory (mock) or from the database, and both paths end in setViewPager. The
 * DaysPagerAdapter installed there backs getProgramDay, getMockProgramDay and getDayId, which the
 * edit, delete and navigation helpers use to find the current day. Header fading is wired in
 * onResume by setupToolbar, and the static startDirection picks the transition applied in onStart.
 */
package ru.sollenix.gymapplib.excercise;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditProgramDayDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class TrainingDayActivity extends AbstractAnimateTransitionActivity
{

    /**
     * These three fields are written to and read from the saved Bundle by the Icepick injector,
     * which assigns them directly, so they cannot be private.
     */
    @State
    protected long program_id;
    @State
    protected int position;
    @State
    protected boolean isMock;

    /**
     * Static, so a value set through switchStartDirection is shared by every instance. onCreate
     * resets it to LEFT_DIRECTION, and onStart reads it on every start, so a change made after
     * onCreate takes effect the next time the activity starts.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    private int statusbarHeight;


    public static void switchStartDirection(AnimateDirection dir)
    {
        startDirection = dir;
    }

    private AdsController adsController = null;


    private ViewPager viewPager;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private TabLayout tabBar;
    private LinearLayout adsLayout;
    private MaterialDialog deleteTrainingDialog;
    private MockProgramObject mMockProgramObject;
    private Tracker mTracker;
    private ImageView toolbarImage;
    private RelativeLayout toolbarInfoRl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("LOG_TAG", "ExerciseActivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excercise);
        // Restoring happens before the Intent check below, so when the Intent carries all three
        // extras they overwrite the restored values.
        Icepick.restoreInstanceState(this, savedInstanceState);
        switchStartDirection(AnimateDirection.LEFT_DIRECTION);

        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // All three extras must be present. Otherwise the fields keep their restored values, or
        // the Java defaults (0, 0, false) on first creation.
        if (getIntent().getExtras().
            containsKey("tr_id")
            && getIntent().getExtras().containsKey("ch_pos")
            && getIntent().getExtras().containsKey("is_mock"))
        {
            program_id = getIntent().getExtras().getLong("tr_id");
            position = getIntent().getExtras().getInt("ch_pos");
            isMock = getIntent().getExtras().getBoolean("is_mock");
        }

        LinearLayout linId = (LinearLayout) findViewById(R.id.linearIdEx);
        adsLayout = (LinearLayout) findViewById(R.id.ads_layout_exercise_list_activity);
        // The banner is set up for every user, and only the padding depends on pro status; onPause
        // and onResume check the controller for null before using it.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
        if (AndroidApplication.getInstance().isProVersion())
        {
            linId.setPadding(0, 0, 0, 0);
        }


        tabBar = (TabLayout) findViewById(R.id.tabBar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The dialog is built once here; the popup's remove action only replaces its message
        // before showing it.
        createDeletionDialog();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hide fab for mock day
        fab.setVisibility(isMock ? View.GONE : View.VISIBLE);
        fab.setColorNormal(getResources().getColor(R.color.primary_orange));
        fab.setColorPressed(getResources().getColor(R.color.dark_primary_orange));
        fab.setColorRipple(getResources().getColor(R.color.light_primary_orange));

        // Mock programs come from the in-memory catalog, and the rest come from the database with
        // the tab index to open.
        if (isMock){
            setDataFromMock();
        } else {
            setDataFromDb(position);
        }

        AndroidApplication application = (AndroidApplication) getApplication();
        // The tracker is fetched after the data has loaded; onResume sends a screen view only when
        // it is non-null.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Icepick.saveInstanceState(this, savedInstanceState);
    }


    /**
     * Chooses the header image source: a MockProgram's photo path is mapped to a bundled drawable,
     * a database Program's stored photo bytes are decoded directly, and anything else loads a
     * default drawable. Glide loads use a dark gray placeholder, no transformation and a 2.5
     * second alpha fade from 0 to 1.
     */
    private void setImage(boolean isMock, Object programObj){
        String childImageUrl = null;
        Program program = null;
        if (isMock && programObj instanceof MockProgram){
            MockProgram mockProgram = (MockProgram) programObj;
            childImageUrl = mockProgram.getPhoto();
        } else if (programObj instanceof Program) {
            program = (Program) programObj;
        }

        toolbarImage = (ImageView) findViewById(R.id.exercise_header);

        ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);

                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeAnim.setDuration(2500);
                fadeAnim.start();
            }
        };

        RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.color.dark_gray)
            .dontTransform();

        if (childImageUrl != null) {
            // Takes the text between the last '/' and the last '.', so "a/b/squat.png" gives
            // "squat" and the drawable name becomes "isquat". The path must have a '.' after its
            // last '/', or substring throws.
            String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", getPackageName());

            Glide.with(this)
                .load(imageRes)
                .apply(requestOptions)
                .transition(GenericTransitionOptions.with(animationObject))
                .into(toolbarImage);
        } else {
            // Decoded bytes are set synchronously, without the placeholder or the fade.
            if (program != null && program.isPhotoBytesAvailable()) {
                byte[] photoBytes = program.getPhotoBytes();
                Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                toolbarImage.setImageBitmap(bmp);
            } else {
                Glide
                    .with(this)
                    .load(R.drawable.ic_default_training)
                    .apply(requestOptions)
                    .transition(GenericTransitionOptions.with(animationObject))
                    .into(toolbarImage);
            }
        }
    }

    /**
     * Returns what Resources.getIdentifier gives, which is 0 when no resource matches; -1 comes
     * back only if the lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName)
    {
        int id = -1;
        try
        {
            id = getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Keeps only the catalog days whose program id equals program_id. The title and header come
     * from each matching program, so if none matches they stay unchanged.
     */
    private void setDataFromMock(){
        mMockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        List<MockProgramDay> days = new ArrayList<>();
        for (MockProgramDay programDay : mMockProgramObject.getProgramDayList()) {
            if (programDay.getProgramId().equals(program_id)) {
                days.add(programDay);
            }
        }

        for (MockProgram program : mMockProgramObject.getProgramList()) {
            if(program.getId().equals(program_id)){
                setTitle(program.getName());
                setImage(isMock, program);
            }
        }

        checkDays(days);
        setViewPager(days, position);
    }

    /**
     * The mock object is loaded here too because DaysPagerAdapter takes it in both modes. The
     * position argument, not the field, selects the tab, so the edit dialog can reload while
     * keeping the current page.
     */
    private void setDataFromDb(int position){
        mMockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        List<ProgramDay> days = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayList
            (program_id, false);
        Program programById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById
            (program_id);
        // A missing program means the chosen program no longer exists in the database, so the
        // activity finishes instead of building tabs.
        if (programById == null) {
            // Choosen program is deleted
            Intent intent = new Intent(this, ResultActivity.class).putExtra
                ("isCurrentProgramDeleted", true);
            finish();
        } else {
            setTitle(programById.getLocalisedName());
            setImage(false, programById);
            checkDays(days);
            setViewPager(days, position);
        }
    }

    /**
     * Calls finish for a null or empty list; finish does not stop the caller, which still goes on
     * to setViewPager.
     */
    private void checkDays(List<?> days){
        if (days == null || days.isEmpty()) {
            finish();
        }
    }

    /**
     * Builds tabs from the adapter and selects index position in both the pager and the tab strip,
     * so position 2 opens the third day. Each time a tab loses selection, the FAB is shown again.
     */
    public void setViewPager(List<?> days, int position){
        DaysPagerAdapter adapter = new DaysPagerAdapter(getSupportFragmentManager(), this, mMockProgramObject, days, position);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        tabBar.setupWithViewPager(viewPager);
        tabBar.setScrollPosition(position, 0f, true);
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                fab.show();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public FloatingActionButton getFab(){
        return fab;
    }

    public Toolbar getToolbar(){
        return toolbar;
    }


    /**
     * The id sent as "tr_id" is the current page's day from getDayId, whatever value is passed in.
     */
    public void openAddExerciseActivity(long tr_id)
    {
        Intent intentOpenAddEx = new Intent(this, AddExerciseActivity.class);
        intentOpenAddEx.putExtra("tr_id", getDayId());
        startActivity(intentOpenAddEx);
    }

    protected void openHistoryDetailActivity(long ex_id)
    {
        Intent intentOpenAct = new Intent(this, ExerciseHistoryActivity.class);
        intentOpenAct.putExtra("ex_id", ex_id);
        intentOpenAct.putExtra("history_type", 1);
        startActivity(intentOpenAct);
    }

    /**
     * The exit animation is set to LEFT before the start, and the mock flag is forwarded so the
     * result screen knows the day's source.
     */
    public void openResultActivity(long ex_id, long day_id) {
        setEndDirection(AnimateDirection.LEFT_DIRECTION);
        Intent intentOpenResultAct = new Intent(this, ResultActivity.class);
        intentOpenResultAct.putExtra("ex_id", ex_id);
        intentOpenResultAct.putExtra("is_mock", isMock);
        intentOpenResultAct.putExtra("tr_id", day_id);
        intentOpenResultAct.putExtra("for_finish", false);
        startActivity(intentOpenResultAct);
    }

    public void startGraphActivity(Long exId)
    {
        Intent activity = new Intent(this, GraphMainActivity.class);
        activity.putExtra("type", 1);
        activity.putExtra("entity_id", exId);
        startActivity(activity);
    }

    /**
     * The day menu is inflated only for database days, whose current item getProgramDay can cast
     * to ProgramDay.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (!isMock) {
            getMenuInflater().inflate(R.menu.training_day_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void createDeletionDialog()
    {
        String title = getResources().getString(R.string.delete_training);
        String cancelButton = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);
        deleteTrainingDialog = DialogProvider.createSimpleDialog(this, (title),
            null, btnDel, cancelButton, new DialogProvider.SimpleDialogClickListener()
            {
                @Override
                public void onPositiveClick()
                {
                    // Removes whichever day is on screen when the button is pressed, then closes
                    // the activity because its tab set is now stale.
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgramDay(getDayId());
                    Toast.makeText(TrainingDayActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onNegativeClick()
                {
                    deleteTrainingDialog.cancel();
                }
            });
    }

    /**
     * Returns true for every item, including unknown ids, so no item falls through to default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int i = item.getItemId();
        switch (i)
        {
            case R.id.action_settings:
            {
                Intent intentStat = new Intent(this, SettingsActivity.class);
                startActivity(intentStat);
                break;
            }
            case R.id.action_disable_ads:
            {
                AboutProDialog.newInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        if (AndroidApplication.getInstance().isGymGuide()) {
                            new GuideProMarketPage().open(TrainingDayActivity.this);
                        } else {
                            new AppProMarketPage().open(TrainingDayActivity.this);
                        }
                    }
                }).show(getSupportFragmentManager(), "");
                break;
            }
            case R.id.action_day_menu:
            {
                // Uses the view whose id matches the menu item as the popup anchor.
                View menuItemView = findViewById(i);
                showPopUpMenu(menuItemView);
                break;
            }
            case android.R.id.home:
            {
                onBackPressed();
                break;
            }
            default:
                break;
        }
        return true;
    }
    /**
     * Keys "name" and "description" must be present and non-null in the map, because toString is
     * called on them. After the row is replaced, the pager is rebuilt at the current item, so the
     * edited day stays selected.
     */
    private void showEditProgramDayDialog(final ProgramDay programDayById)
    {
        new EditProgramDayDialog(this, programDayById.getLocalisedName(),
            programDayById.getDescription(), new MapPositiveClickListener()
        {
            @Override
            public void positiveClick(Map<String, Object> map)
            {
                programDayById.setName(map.get("name").toString());
                programDayById.setDescription(map.get("description").toString());
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(programDayById);
                setDataFromDb(viewPager.getCurrentItem());
            }
        }).show();
    }

    public void showPopUpMenu(View v)
    {
        // The theme wrapper styles the popup without changing the activity's theme.
        Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.Toolbar_Popup);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.popup_menu_exercises);
        popup.show();

        // The listener is attached after show, which still takes effect because items can only be
        // clicked later; returning false leaves the click unconsumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.action_edit:
                    {
                        showEditProgramDayDialog(getProgramDay());
                        break;
                    }
                    case R.id.action_remove:
                    {
                        String tr_name = getProgramDay().getLocalisedName();
                        // The current day's localised name is inserted into the confirmation text
                        // before the shared dialog is shown.
                        deleteTrainingDialog.setMessage(String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_training_day), tr_name ));
                        deleteTrainingDialog.show();
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (adsController != null)
        {
            adsController.onPause();
        }
    }

    /**
     * Resumes ads, reports a screen view named "Image~" plus the class name, and re-attaches the
     * header fade listener on every resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (adsController != null)
        {
            adsController.onResume();
        }

        if (mTracker != null) {
            // Set screen name.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());

            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        setupToolbar();
    }

    @Override
    protected void onStart()
    {
        // Both directions are set before super.onStart, so they are in place when the superclass
        // start runs; the exit uses the opposite of the entry.
        setStartDirection(startDirection);
        setEndDirection(startDirection.opposite());
        super.onStart();
    }


    /**
     * Casts the current page's day from the adapter, which only holds ProgramDay items when isMock
     * is false.
     */
    public ProgramDay getProgramDay()
    {
        return (ProgramDay) ((DaysPagerAdapter) viewPager.getAdapter()).getDayByPosition(viewPager.getCurrentItem());
    }

    public MockProgramDay getMockProgramDay(){
        // The mock counterpart, valid only when the adapter was built from MockProgramDay items.
        return (MockProgramDay) ((DaysPagerAdapter) viewPager.getAdapter()).getDayByPosition(viewPager.getCurrentItem());
    }

    public long getDayId()
    {
        // isMock decides which cast is used, because the adapter's list holds only one of the two
        // day types.
        return isMock ? getMockProgramDay().getId() : getProgramDay().getId();
    }

    private void setupToolbar(){
        // The status bar height is added to the toolbar height, because the collapsed bar covers
        // both.
        statusbarHeight = getStatusBarHeight();
        toolbarInfoRl = (RelativeLayout) findViewById(R.id.layout_toolbar_info);

        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Maps scroll to 0..255 over the collapsible range. With appBar 600, toolbar 168
                // and status bar 72, the range is 360: an offset of 0 gives 255, -180 gives 127.5
                // (rounded to 128) and -360 gives 0.
                Float f = ((float) (appBarHeight - toolBarHeight + verticalOffset) / (float) (appBarHeight - toolBarHeight)) * 255;

                Log.w("TrainingActivity", " -> onOffsetChanged: Float " + f);

                if(toolbarImage != null){
                    toolbarImage.setImageAlpha(Math.round(f));
                }

                // The info layout uses the same ratio scaled to 0..1 for View alpha, while the
                // image uses the 0..255 integer form.
                toolbarInfoRl.setAlpha(f / 255f);
            }
        });
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Below Lollipop the result stays 0, and it also stays 0 when the platform has no
        // "status_bar_height" dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
}
