/*
 * Shows the user's own training programs and the built-in catalog programs as groups in an
 * expandable list, and lets the user create, rename, delete and open them. onCreate builds the
 * toolbar, the drawer, the ad banner, the three dialogs and the rename/delete popup once. Every
 * onResume rebuilds the whole list through refreshPrograms, prepareListData, setExpandableListView
 * and setListeners. The row tools listener stores the chosen program id in cur_pr_tr_id, and the
 * rename and delete handlers read that id later. The static groupPosition keeps the last expanded
 * group so it can be reopened after the list is rebuilt.
 */
package ru.sollenix.guide.training;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.guide.main.NavigationDrawerActivityLogic;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramExpandableListAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

public class ProgramActivity extends AppCompatActivity{

	private final String TAG = "ProgramActivity";

	private ListView programList;
	
	/**
	 * Action ids given to the popup items in createTrainingTools and matched again in its click
	 * switch, so the two places must use the same constants.
	 */
	private static final int ID_RENAME_TRAINING = 2;
	private static final int ID_DELETE_TRAINING = 4;

	private EditDialog createInputTextDialog;
	
	private MaterialDialog deleteTrainingDialog;
	private EditDialog renameTrainingDialog;
	
	/**
	 * Id of the program whose tools popup was opened last; the rename and delete handlers read it,
	 * and it stays 0 until the tools listener first sets it.
	 */
	private long cur_pr_tr_id;

    private QuickAction trainingActionTools;

    private Toolbar toolbar;

    private SharedPreferences prefs;

    private FloatingActionButton fab;
	// Expandable program list
	private ProgramExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	/**
	 * Static, so it is shared by every instance of this screen and outlives a recreated activity
	 * in the same process; -1 means no group is open.
	 */
	private static int groupPosition = -1;

	/**
	 * Stays null if the banner setup returns null, which is why pause and resume check it first.
	 */
	private AdsController adsController = null;

    private Tracker mTracker;
    
    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list);
		programList = (ListView) findViewById(R.id.program_s_list);
        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        prefs = getSharedPreferences("ru.sollenix.gymapplib", Context.MODE_PRIVATE);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

		// The dialog and popup fields must exist before onResume wires the list, because the fab
		// click and the tools popup show these objects.
		createCreateTrDialog();
		createDeletionDialog();
		createRenameTrDialog();
		
		createTrainingTools();

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buy_menu, menu);
        // Hides the ad-removal entry once the pro version is active.
        if (AndroidApplication.getInstance().isProVersion()) {
            menu.findItem(R.id.action_disable_ads).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            Intent intentStat = new Intent(ProgramActivity.this, SettingsActivity.class);
            startActivity(intentStat);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_disable_ads) {
            // The dialog's positive button opens one of two market pages, chosen by isGymGuide.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> properties) {
                            if (AndroidApplication.getInstance().isGymGuide()) {
                                new GuideProMarketPage().open(ProgramActivity.this);
                            } else {
                                new AppProMarketPage().open(ProgramActivity.this);
                            }
                        }
                    })
                    .show(getSupportFragmentManager(), "");
        }
        // Returns true for every item, including ids not matched above, so all menu selections
        // count as handled.
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
        if (adsController != null) {
            adsController.onPause();
        }
        // Passing 0 for both animations makes the screen leave without a transition.
        overridePendingTransition(0,0);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The list is rebuilt from the database and catalog on every resume, so changes made while
		// the screen was hidden appear here.
		refreshPrograms();

        if (adsController != null) {
            adsController.onResume();
        }
        // The flag defaults to true, so only the first resume ever opens the drawer; commit writes
        // the false value at once.
        if (prefs.getBoolean("FIRST_RUN", true)) {
            openDrawerWithDelay();
            prefs.edit().putBoolean("FIRST_RUN", false).commit();
        }
        LinearLayout trainingLayout = (LinearLayout) findViewById(R.id.llTraining);
        navigationDrawerActivityLogic.setFocusable(trainingLayout);
        // expListView was just set by refreshPrograms, and the new adapter starts collapsed, so
        // the remembered group is reopened here.
        if (groupPosition != -1) {
            expListView.expandGroup(groupPosition);
        }


        // The tracker can be null, so screen views are only sent when one exists.
        if (mTracker != null) {
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restore so the toggle icon matches whether the drawer is open.
        navigationDrawerActivityLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
    }

    /**
     * Builds the group headers and their children. Categories are walked in enum order. MY_PROGRAM
     * gets a made-up tag with id 0 and the user's programs from the database. Every other category
     * gets the catalog tag of type 1 whose id equals the category's first tag id. Its children are
     * the catalog programs linked to any of the category's tag ids. For example, tag ids [5, 7]
     * give tag 5 as the header and every program tied to 5 or 7 as a child.
     */
    private void prepareListData() {
        Log.d("ROTATE_PROBLEM", "prepareListData");

        List<MockProgramTag> listDataHeader = new ArrayList<>();
        HashMap<MockProgramTag, List<?>> listDataChild = new HashMap<>();

        for (ProgramCategory category : ProgramCategory.values()) {
            if (category == ProgramCategory.MY_PROGRAM) {
                MockProgramTag mockProgramTag = new MockProgramTag();
                mockProgramTag.setId(0L);
                mockProgramTag.setName("my_program");
                listDataHeader.add(mockProgramTag);
                listDataChild.put(mockProgramTag, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList());
                continue;
            }
            for (MockProgramTag mockProgramTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
                // A category whose first tag id has no type-1 tag in the catalog gets no group;
                // get(0) assumes each category lists at least one tag id.
                if (mockProgramTag.getTypeId() == 1 && mockProgramTag.getId().equals(category.getProgramTagIds().get(0))) {
                    listDataHeader.add(mockProgramTag);
                    List<Long> childsIds = new ArrayList<>();

                    for (Long id : category.getProgramTagIds()) {
                        for (MockProgramToTag mockProgramToTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramToTagList()) {
                            if (mockProgramToTag.getTagId().intValue() == id.longValue()) {
                                childsIds.add(mockProgramToTag.getProgramId());
                            }
                        }
                    }

                    // Walking the program list once, with a contains check, adds each program at
                    // most once and in catalog order, even when childsIds holds the same id twice.
                    List<MockProgram> childsNames = new ArrayList<>();
                    for (MockProgram mockProgram : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
                        if (childsIds.contains(mockProgram.getId())) {
                            childsNames.add(mockProgram);
                        }
                    }
                    listDataChild.put(mockProgramTag, childsNames);
                }
            }
        }
        // The listeners are attached only after the adapter exists, because setListeners reads
        // listAdapter.
        setExpandableListView(listDataHeader, listDataChild);
        setListeners();
    }

    private void setListeners() {
        listAdapter.setChildInfoReturnCallback(new ProgramExpandableListAdapter.ChildInfoReturnCallback() {
            @Override
            public void callIntent(List<?> currentGroupChilds, Object currentProgram, int groupPosition, int childPosition, boolean isPyatnitsaActive, String tagName, boolean isMockProgram) {
                boolean isProVersion = AndroidApplication.getInstance().isProVersion();
                // A program flagged isPyatnitsaActive opens the pro offer instead of the training
                // when the app is not pro.
                if (isPyatnitsaActive && !isProVersion) {
                    AboutProDialog.newInstance(new MapPositiveClickListener() {
                                @Override
                                public void positiveClick(Map<String, Object> properties) {
                                    if (AndroidApplication.getInstance().isGymGuide()) {
                                        new GuideProMarketPage().open(ProgramActivity.this);
                                    } else {
                                        new AppProMarketPage().open(ProgramActivity.this);
                                    }
                                }
                            }).
                            show(getSupportFragmentManager(), "");
                } else {
                    // The training screen gets only the group and child positions, not the program
                    // object.
                    TrainingActivity.start(ProgramActivity.this, groupPosition, childPosition);
                    // When this screen was started with requestCode 10, it finishes after
                    // launching the training, so Back does not return here.
                    if (getIntent().hasExtra("requestCode")) {
                        int rc = getIntent().getExtras().getInt("requestCode");
                        if (rc == 10) {
                            getIntent().getExtras().clear();
                            finish();
                        }
                    }
                }
            }
        });
        listAdapter.setToolsClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> properties) {
                // The adapter supplies the clicked view and its Program under these two keys; the
                // casts assume those types.
                View v = (View) properties.get("tools_view");
                Program program_day = (Program) properties.get("program_day");
                trainingActionTools.show(v);
                // Saved for the rename and delete actions, which run when the user picks a popup
                // item.
                cur_pr_tr_id = program_day.getId();
            }
        });
	}

    /**
     * Each call makes a new adapter that replaces the old one, so the groups start collapsed and
     * the listeners must be attached again.
     */
    public void setExpandableListView(List<MockProgramTag> listDataHeader, HashMap<MockProgramTag, List<?>> listDataChild) {
        expListView = (ExpandableListView) findViewById(R.id.program_s_list);
        listAdapter = new ProgramExpandableListAdapter(this, listDataHeader, listDataChild, null);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18. Both branches place the group
        // indicator between 50 and 10 dp from the right edge. For example, width 1080 at density 3
        // gives bounds 930 to 1050.
        if (Build.VERSION.SDK_INT < 18) {
            expListView.setIndicatorBounds(width - getDipsFromPixel(50), width
                    - getDipsFromPixel(10));
        } else {
            expListView.setIndicatorBoundsRelative(width - getDipsFromPixel(50), width
                    - getDipsFromPixel(10));
        }

        expListView.setAdapter(listAdapter);
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Records the opened group so onResume can expand it again.
                ProgramActivity.groupPosition = groupPosition;
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Any collapse resets the value to -1, even if another group is still open.
                ProgramActivity.groupPosition = -1;
            }
        });

        // Ties the fab's show/hide behaviour to scrolling of this list.
        fab.attachToListView(expListView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                createInputTextDialog.show(imm);

            }
        });
    }

    /**
     * Despite its name, this multiplies by the density, turning dp into pixels; 50 at density 2.0
     * returns 100.
     */
    private int getDipsFromPixel(int pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale);
    }

    /**
     * The rename input is checked by TrainingExistValidator wrapping EmptyStringValidator, the
     * reverse nesting of the create dialog's validators.
     */
    private void createRenameTrDialog() {
        String title = getResources().getString(R.string.rename_routine);
        String positiveButton = getResources().getString(R.string.rename_1);
        String negativeButton = getResources().getString(R.string.cancel_1);
        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String newName) {
                Program programDayById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                        .getProgramById(Long.valueOf(cur_pr_tr_id));
                // The database is only written when the name actually changed; the success toast
                // is shown either way.
                if (newName != null && !newName.equals(programDayById.getLocalisedName())) {
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameProgram(cur_pr_tr_id, newName);
                    // Each change to a program is followed by delayedSync, here as in create and
                    // delete.
                    AndroidApplication.getInstance().delayedSync();
                    refreshPrograms();
                }
                Toast.makeText(ProgramActivity.this, R.string.training_is_successfully_renamed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNegativeClick() {
                renameTrainingDialog.cancel();
            }
        };
        renameTrainingDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton, new TrainingExistValidator(new EmptyStringValidator()), listener);
    }

    private void createDeletionDialog() {
        String title = getResources().getString(R.string.delete_program);
        String cancelButton = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);
        // The message is left null here and filled with the chosen program's name each time before
        // the dialog is shown.
        deleteTrainingDialog = DialogProvider.createSimpleDialog(this, title, null, btnDel, cancelButton,
                new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgram(cur_pr_tr_id);
                        AndroidApplication.getInstance().delayedSync();
                        refreshPrograms();
                        Toast.makeText(ProgramActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        // Opens group 0 after the rebuild, because the new adapter starts with
                        // every group collapsed.
                        expListView.expandGroup(0);
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteTrainingDialog.cancel();
                    }
                });
    }
    
    /**
     * The only entry point for rebuilding the list, used by resume and by the create, rename and
     * delete handlers.
     */
    private void refreshPrograms() {
        prepareListData();
    }
    
    /**
     * Builds the rename/delete popup once; the tools listener in setListeners shows it next to the
     * tapped row.
     */
    private void createTrainingTools() {
		ActionItem renameTraining = new ActionItem(ID_RENAME_TRAINING, getResources().getString(R.string.rename));
		ActionItem deleteTraining = new ActionItem(ID_DELETE_TRAINING, getResources().getString(R.string.delete_1));
		
		trainingActionTools = QuickActionFactory.getInstance(ProgramActivity.this);
		trainingActionTools.addActionItem(renameTraining);
		trainingActionTools.addActionItem(deleteTraining);
		
		trainingActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
		    @SuppressLint("StringFormatInvalid")
			public void onItemClick(QuickAction source, int pos, int actionId) {
		
				source.getActionItem(pos);
				
				switch (actionId) {
				case ID_RENAME_TRAINING:
					Program programDayById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
							.getProgramById(Long.valueOf(cur_pr_tr_id));
					
					InputMethodManager imm = (InputMethodManager)getSystemService(
						     Context.INPUT_METHOD_SERVICE);

					// Fills the input with the program's current name so the user edits it rather
					// than typing from scratch.
					renameTrainingDialog.show(programDayById.getLocalisedName(), imm);
					break;
				case ID_DELETE_TRAINING:
					
					String tr_name = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
							.getProgramById(Long.valueOf(cur_pr_tr_id)).getLocalisedName();
					
					// Puts the program name into the confirmation text through String.format.
					deleteTrainingDialog.setMessage(String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_training_program), tr_name));
					deleteTrainingDialog.show();

					break;
				}
			}
		});
	}
	
	
	/*
	 * Routine creation dialog
	 */
	private void createCreateTrDialog() {
		// The create input is checked by EmptyStringValidator wrapping TrainingExistValidator
		// before onPositiveClick receives it.
		String title = getResources().getString(R.string.create_new_routine);
		String positiveButton = getResources().getString(R.string.create);
		String negativeButton = getResources().getString(R.string.cancel_1);
		DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
			@Override
			public void onPositiveClick(String value) {
				DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.createProgram(value);
                AndroidApplication.getInstance().delayedSync();
				Toast.makeText(ProgramActivity.this, R.string.routine_successfully_created, Toast.LENGTH_SHORT).show();
				refreshPrograms();
                // Reopens group 0 after the list is rebuilt with a new, fully collapsed adapter.
                expListView.expandGroup(0);
				
			}
			
			@Override
			public void onNegativeClick() {
				createInputTextDialog.cancel();
			}
        };
        createInputTextDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton,
                new EmptyStringValidator(new TrainingExistValidator()), listener);
    }



    /**
     * Gives other code access to the toolbar set up in onCreate.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Posts the drawer opening 1000 ms later on a Handler bound to the main thread, instead of
     * opening it during resume.
     */
    private void openDrawerWithDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationDrawerActivityLogic.drawerLayout().openDrawer(Gravity.START);
            }
        }, 1000);
    }
}
