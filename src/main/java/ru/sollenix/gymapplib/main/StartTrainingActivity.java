/*
 * Shows the current training program: a collapsing header with the program's image and name, a
 * start button pinned to the header's lower edge, a navigation drawer, a shop banner and a
 * fragment that lists past trainings. The current program id comes from the settings store. Each
 * lookup tries the user's stored programs first, then the built-in catalog, then one fixed catalog
 * program. onResume calls refreshToolBar, so the header, title and start-button action follow
 * whatever program is current when the screen comes back. The options popup either switches the
 * current program in ProgramActivity or edits it: stored programs open the wizard, catalog
 * programs are copied into the database for pro users, and other users get the pro offer.
 */
package ru.sollenix.gymapplib.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class StartTrainingActivity extends AbstractNavigableActivity {

    /**
     * Static, so it is shared by every instance; a value set through switchStartDirection is used
     * by the next onCreate, not by a screen already showing.
     */
    private static AbstractAnimateTransitionActivity.AnimateDirection startDirection = AbstractAnimateTransitionActivity.AnimateDirection.LEFT_DIRECTION;
    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;
    private LinearLayout adsLayout;
    private AdsController adsController = null;
    private SharedPreferences prefs;
    private ImageView toolbarImage;

    private Tracker mTracker;
    private Toolbar toolbar;
    private TextView tab;

    public final static void switchStartDirection(AbstractAnimateTransitionActivity.AnimateDirection dir) {
        startDirection = dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both directions are set before super.onCreate runs; the end direction is whatever
        // opposite() returns for the start direction.
        setStartDirection(startDirection);

        setEndDirection(startDirection.opposite());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_training);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.current_program);
        toolbarImage = (ImageView) findViewById(R.id.htab_header);
        tab = (TextView) findViewById(R.id.tab);

        setupToolbar();

        // Holds only the one-time FIRST_RUN flag read in onResume.
        prefs = getSharedPreferences("ru.sollenix.gymapplib",
                Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Add the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            addFragment();
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);

        adsLayout =  (LinearLayout) findViewById(R.id.ads_layout);

        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        // Free build shows the banner, so leave room for it below the content
        if (!"ru.sollenix.gymapp".contains("pro")){
            // 50 dp converted to pixels for this screen's density, for example 100 px at a density
            // of 2.0.
            int bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)findViewById(R.id.fragment_container).getLayoutParams();
            lp.bottomMargin = bottomMargin;
            findViewById(R.id.fragment_container).setLayoutParams(lp);
            findViewById(R.id.fragment_container).requestLayout();
        }

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setListeners();

    }

    private void addFragment(){
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, StartTrainingFragment.newInstance())
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer toggle's indicator is synced after the activity has restored its state, so
        // the icon matches whether the drawer is open or closed.
        navigationDrawerActivityLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) adsController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null) adsController.onResume();
        // FIRST_RUN defaults to true, so the drawer opens by itself only on the first resume ever;
        // commit() writes the flag synchronously before the screen goes on.
        if(prefs.getBoolean("FIRST_RUN", true)){
            openDrawerWithDelay();
            prefs.edit().putBoolean("FIRST_RUN", false).commit();
        }
        LinearLayout ll = (LinearLayout) findViewById(R.id.llStartTraining);
        navigationDrawerActivityLogic.setFocusable(ll);

        if (mTracker != null) {
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Rebuilt on each resume because the current program may have been changed or edited on
        // another screen.
        refreshToolBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public void showPopUpMenu(View v){
        Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.Toolbar_Popup);
        PopupMenu popup = new PopupMenu(wrapper, v, Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.set_current_training_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_set_current: {
                        // After a 150 ms delay, ProgramActivity opens with
                        // EXTRA_KEY_CHANGE_CURRENT set to true.
                        final Intent intent = new Intent(StartTrainingActivity.this, ProgramActivity.class);
                        intent.addFlags(0x10000);
                        intent.putExtra("EXTRA_KEY_CHANGE_CURRENT", true);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                StartTrainingActivity.this.startActivity(intent);
                            }
                        }, 150);
                        break;
                    }
                    case R.id.action_edit_current: {
                        startEditCurrentProgram();
                        break;
                    }
                }
                // Returning false leaves the click unconsumed, in both branches.
                return false;
            }
        });
        popup.show();
    }


    private void startEditCurrentProgram(){
        // The current program id from settings, with 1 as the default when none is stored.
        long id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.CURRENT_PROGRAM_MY, 1L);

        Program p = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(Long.valueOf(id));
        // The id is looked up as a stored Program first; only if none exists is it looked up in
        // the catalog, so the result is either a Program or a MockProgram.
        Object program = (p != null) ? p : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(id);

        if(null == program){
            program = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById( 9459L );
        }

        // Stored programs go to the wizard with the settings id under "launched for edit program",
        // after a 150 ms delay. Catalog programs cannot be edited in place: pro users are offered
        // a copy, and others get the pro dialog.
        if (program instanceof Program) {
            final Intent intentEdit = new Intent(this, AddProgramWizardActivity.class);
            intentEdit.putExtra("launched for edit program", id);
            Handler handlerEdit = new Handler();
            handlerEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StartTrainingActivity.this.startActivity(intentEdit);
                }
            }, 150);
        } else {
            if(AndroidApplication.getInstance().isProVersion()){
                createTrCopyDialog(((MockProgram) program).getId());
            } else {
                AboutProDialog.newInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        // The confirm button opens the Guide pro market page when isGymGuide() is
                        // true, and the App pro page otherwise.
                        if (AndroidApplication.getInstance().isGymGuide()) {
                            (new GuideProMarketPage()).open(StartTrainingActivity.this);
                        } else {
                            (new AppProMarketPage()).open(StartTrainingActivity.this);
                        }
                    }
                })
                        .show(getSupportFragmentManager(), "");
            }
        }
    }


    /**
     * Returns getIdentifier's result for the name and type in the given package, or -1 if the
     * lookup throws.
     */
    private int getResourceId(String variableName, String resourceType, String packageName){
        try {
            return this.getResources().getIdentifier( variableName, resourceType,
                    packageName);
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }


    private void createTrCopyDialog(final long id){
        String title = getString(R.string.create_new_routine);
        String positiveButton =  getString(R.string.copy);
        String negativeButton = getString(R.string.cancel_1);

        // Read here only to put the program's name into the dialog text; the positive click looks
        // it up again by id.
        MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(id);

        DialogProvider.createSimpleDialog(StartTrainingActivity.this,title, getString(R.string.copy_program_x_in_my_programs_for_editing,mockProgram.getName()),
                positiveButton,negativeButton, new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        DBHelper dbHelper = DBHelper.getInstance();
                        MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(id);

                        String imgUrl = mockProgram.getPhoto();

                        // Takes the photo path's last segment without its extension, for example
                        // ".../legs.png" gives "legs", and the drawable "ilegs" is then decoded.
                        String fileNameWithoutExtn = imgUrl.substring(imgUrl.
                                lastIndexOf('/') + 1, imgUrl.lastIndexOf('.'));


                        int imageRes =getResourceId("i" + fileNameWithoutExtn, "drawable",
                                getPackageName());

                        Bitmap bm=BitmapFactory.decodeResource(getResources(),imageRes);

                        ByteArrayOutputStream stream=new ByteArrayOutputStream();
                        // The bundled image is stored in the new program as PNG bytes at quality
                        // 100.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray=stream.toByteArray();

                        TagTable tT = ProgramActivity.getTagTableFromMock(StartTrainingActivity.this, mockProgram);

                        // Creates the copy under the catalog program's name with its photo bytes
                        // and tag table; the returned row id links the copied days below.
                        long programId = dbHelper.WRITE.replaceProgram(dbHelper.getWritableDatabase(),
                                 null,
                                 mockProgram.getName(),
                                 null,
                                 false,
                                 false,
                                 null,
                                0L,
                                byteArray,
                                tT
                        );

                        // Only the catalog days whose program id matches this program are copied.
                        for(MockProgramDay pd : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()){
                            if(pd.getProgramId().longValue() == mockProgram.getId().longValue()){
                                ProgramDay programDayById = new ProgramDay();
                                programDayById.setProgramId(programId);
                                programDayById.setName(pd.getName());
                                programDayById.setDescription(pd.getDescription());
                                // The sort id is the number of days the new program already has,
                                // so the copies get 0, 1, 2… in catalog order.
                                programDayById.setSortId(DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayCount(Long.valueOf(programId)));
                                Long dayID = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(programDayById);
                                List<Long> exercisesId = CatalogProgramFactory.getInstance().fetchMockProgramObject().extractExerciseIdFromProgramDay(pd.getId());
                                for(Long ex:exercisesId){
                                    // Exercises are appended to the end of the new day in the
                                    // order extractExerciseIdFromProgramDay returns them.
                                    dbHelper.WRITE.insertExerciseInProgramDayAtEnd(dayID, ex);
                                }
                            }
                        }

                        // Sync is requested after all rows are written; the toast confirms the
                        // copy.
                        AndroidApplication.getInstance().delayedSync();
                        Toast.makeText(StartTrainingActivity.this, R.string.program_successfully_copied, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_settings) {
            View menuItemView = findViewById(R.id.action_settings);
            showPopUpMenu(menuItemView);
        } else if (i == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, including ones neither branch handles.
        return true;
    }

    private void openDrawerWithDelay(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms after onResume and opens the drawer from the start edge.
                navigationDrawerActivityLogic.drawerLayout().openDrawer(Gravity.START);
            }
        }, 1000);
    }


    private void setupToolbar(){

        // Read once; the status bar height is added to the toolbar height on every offset change.
        final int statusbarHeight = getStatusBarHeight();

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Collapsed height of the bar: the measured toolbar plus the status bar.
                final int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                final int appBarHeight = appBarLayout.getMeasuredHeight();

                // Header image fades out as the app bar collapses
                Float alphaInt = ((float)appBarHeight - toolBarHeight + verticalOffset)/((float)appBarHeight - toolBarHeight)*255;
                // The alpha runs from 255 when expanded down to 0. For example, with an app bar of
                // 600 px and a collapsed height of 240 px the range is 360: offset 0 gives 255,
                // offset -180 gives 127.5 (rounded to 128), and -360 or lower clamps to 0.
                if(alphaInt < 0.0f){
                    alphaInt = 0f;
                }

                Log.d("main_test_collapse", " -> onOffsetChanged: Float " + alphaInt);

                if(toolbarImage != null) {
                    toolbarImage.setImageAlpha(Math.round(alphaInt));
                }

                // Keep the start button centred on the bottom edge of the app bar
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.fab_start_program1).getLayoutParams();
                // Top margin puts the button's centre on the bar's visible bottom edge. For
                // example, a 600 px bar at offset -100 with a 112 px button gives 600 - 100 - 56 =
                // 444.
                lp.topMargin = appBarHeight + verticalOffset - findViewById(R.id.fab_start_program1).getMeasuredHeight()/2;
                findViewById(R.id.fab_start_program1).setLayoutParams(lp);
                findViewById(R.id.fab_start_program1).requestLayout();
            }
        });
    }

    private void refreshToolBar(){

        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        // Same lookup order as startEditCurrentProgram: settings id with default 1, then stored
        // program, then catalog.
        Long currentProgramm = dbHelper.CFG.get(SettingName.CURRENT_PROGRAM_MY, 1L);
        Program p = dbHelper.READ.getProgramById(currentProgramm);
        Object currentProgram = (p != null) ? p : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(currentProgramm);

        // When neither source has the id, the fixed catalog program is used and also made the
        // current training, so later lookups find it directly.
        if(null == currentProgram){
            currentProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById( 9459L );
            MockProgram mockProgram = (MockProgram) currentProgram;
            ProgramActivity.makeCurrentTraining(this, mockProgram.getId(), mockProgram.getName(), false);
        }

        String title = null;
        String url = null;
        boolean isMockProgram = false;
        boolean isProgramPhotoAvailable = false;

        // Catalog programs take their name and photo path; stored programs take their localised
        // name and have their image handled further down from stored bytes.
        if(currentProgram instanceof MockProgram){
            title = ((MockProgram)currentProgram).getName();
            url = ((MockProgram)currentProgram).getPhoto();
            isProgramPhotoAvailable = true;
            isMockProgram = true;
        } else {
            title = ((Program)currentProgram).getLocalisedName();
            isMockProgram = false;
        }

        // Final copies so the click listener captures the type and program chosen by this refresh;
        // each refresh replaces the listener.
        final boolean isMockProgram1 = isMockProgram;
        final Object finalProgram = currentProgram;
        findViewById(R.id.fab_start_program1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A stored program's id goes in the long array, with -1 in the single-id slot; a
                // catalog program's id goes in the single-id slot with a null array.
                if(!isMockProgram1) {

                    TrainingActivity.start(StartTrainingActivity.this,
                        0, 0,
                        -1,
                        new long[]{CommonUtils.getProgId(finalProgram)}
                );

                } else {

                TrainingActivity.start(StartTrainingActivity.this,
                        0, 0,
                        CommonUtils.getProgId(finalProgram),
                        null
                );

                }
            }
        });

        // The header image is chosen in this order: the bundled drawable named after the catalog
        // photo, then the stored program's photo bytes, then the default training drawable.
        if(url != null & isProgramPhotoAvailable){

            String fileNameWithoutExtn = url.substring(url.
                    lastIndexOf('/') + 1, url.lastIndexOf('.'));
            // Drawable name built the same way as in createTrCopyDialog: "i" plus the photo file's
            // base name.
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable",
                    getPackageName(), this);

            RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();

            Glide.with(this)
                    .load(imageRes)
                    .apply(requestOptions)
                    .into(toolbarImage);

        } else if(currentProgram instanceof Program && ((Program)currentProgram).isPhotoBytesAvailable()){

            // Stored bytes are decoded on the main thread and set straight on the header.
            Bitmap bmp= BitmapFactory.decodeByteArray(((Program)currentProgram).getPhotoBytes(), 0, ((Program)currentProgram).getPhotoBytes().length);
            toolbarImage.setImageBitmap(bmp);

        } else {

            RequestOptions requestOptions = new RequestOptions()
                    .dontTransform();

            Glide.with(this)
                    .load(R.drawable.ic_default_training)
                    .apply(requestOptions)
                    .into(toolbarImage);
        }

        // The title goes in the tab text view, not the toolbar, whose title stays the fixed
        // current-program string.
        tab.setText(title);
    }

    /**
     * Returns 0 below Lollipop or when the platform dimension "status_bar_height" is not found;
     * otherwise returns its size in pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP){
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


    private void setListeners()  {

    }

    /**
     * Static form of the lookup above that takes its Context as an argument; it also returns -1
     * when getIdentifier throws.
     */
    public static int getResourceId(String variableName, String resourceType, String packageName,
                                    Context context){
        try {
            return context.getResources().getIdentifier( variableName, resourceType,
                    packageName);
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }
}
