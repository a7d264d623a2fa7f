/*
 * Shows the user's own workout programs and the catalog programs in one expandable list grouped by
 * tag. It adds a delayed text search, per-program popup actions and a second mode for picking the
 * current program. Each load goes through prepareListData, which reads the database and the
 * catalog, and applySearchFilter then trims the result by the last search term. Both
 * refreshPrograms and SearchTask push that result into the same adapter with clear and addAll. The
 * popup actions and the accept action all read cur_pr_tr_id and isMock, which the adapter's tools
 * callback sets before any popup is shown.
 */
package ru.sollenix.gymapplib.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melnykov.fab.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramExpandableListAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.item.ItemClickEventsProvider;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.program.DaysPerWeek;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.db.entity.program.WorkoutType;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.AbstractNavigableActivity;
import ru.sollenix.gymapplib.main.NavigationDrawerActivityLogic;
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
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

/**
 * Serves as the query listener for its own SearchView and as the click-event provider through
 * which the adapter attaches long-click and child-click listeners to the list view.
 */
public class ProgramActivity extends AbstractNavigableActivity implements SearchView.OnQueryTextListener, ItemClickEventsProvider {
  /**
   * Boolean intent extra that switches the screen to choose-current mode. In that mode there is no
   * search, no add button, no popup tools and no drawer indicator, the menu is different, and back
   * simply finishes.
   */
  public static final String EXTRA_KEY_CHANGE_CURRENT = "EXTRA_KEY_CHANGE_CURRENT";
  /**
   * Request code shared by the add and edit wizard launches; onActivityResult does not branch on
   * it, and the list is instead reloaded in onResume.
   */
  private static final int ADD_PROGRAM_REQUEST_CODE = 1;
  private static final int ID_RENAME_TRAINING = 2;
  private static final int ID_DELETE_TRAINING = 4;
  private static final int ID_EDIT_TRAINING = 6;
  private static final int ID_MAKE_CURRENT_TRAINING = 20;
  private final String TAG = ProgramActivity.class.getSimpleName();
  /**
   * Index of the expanded group, or -1 when none is expanded. Being static, it outlives the
   * activity instance, so onResume can re-expand that group after recreation. Collapsing a group,
   * or a search that empties a group, resets it to -1.
   */
  private static int groupPosition = -1;
  private ExpandableListView expListView;
  private ProgramExpandableListAdapter listAdapter;
  private EditDialog createInputTextDialog;
  private EditDialog renameTrainingDialog;
  private MaterialDialog createCopyTrDialog;
  private MaterialDialog deleteTrainingDialog;
  /**
   * True when the last tools click came from a catalog program and false for a database program;
   * onAcceptChange uses it to choose where cur_pr_tr_id is looked up.
   */
  private boolean isMock;
  private Toolbar toolbar;
  private SearchView searchView;
  private ProgressBar searchLoader;
  private SearchTask searchTaskInstance;

  /**
   * Affects only instances created afterwards: onCreate uses this value as the start direction and
   * its opposite as the end direction.
   */
  public static final void switchStartDirection(AbstractAnimateTransitionActivity.AnimateDirection dir) {
    ProgramActivity.startDirection = dir;
  }

  private static AbstractAnimateTransitionActivity.AnimateDirection startDirection = AbstractAnimateTransitionActivity.AnimateDirection.LEFT_DIRECTION;

  @Override
  public void onBackPressed() {
    // In choose-current mode the parent's back handling is skipped and the screen just closes.
    if (getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
      finish();
    } else {
      super.onBackPressed();
    }
  }

  private FloatingActionButton fab;
  private Tracker mTracker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setStartDirection(startDirection);
    setEndDirection(startDirection.opposite());

    super.onCreate(savedInstanceState);

    setContentView(R.layout.program_list);

    // get the listview
    expListView = (ExpandableListView) findViewById(R.id.program_s_list);

    // WORKAROUND_INDICATOR

    DisplayMetrics metrics = new DisplayMetrics();
    // Places the group indicator between 50 and 10 scaled units from the right edge. For example,
    // a width of 1080 px at density 3.0 gives bounds 930 to 1050 px. The relative variant exists
    // only from API 18, which is why the version is checked.
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    if (Build.VERSION.SDK_INT < 18) {
      expListView.setIndicatorBounds(width - getDipsFromPixel(50), width - getDipsFromPixel(10));
    } else
      expListView.setIndicatorBoundsRelative(width - getDipsFromPixel(50), width - getDipsFromPixel(10));

    toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
    // Add Toolbar as Main Bar
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    searchView = (SearchView) findViewById(R.id.search_view);
    // In choose-current mode the search view is hidden and the field is nulled, so no query
    // listener is registered. search() is reached only through that listener or the timer below,
    // and the timer fires only after onQueryTextChange has stored a time, so search() never sees a
    // null searchView.
    if (getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
      searchView.setVisibility(View.GONE);
      searchView = null;
    }
    if (searchView != null) {
      searchView.setIconified(true);
      searchView.setOnQueryTextListener(this);
      searchView.clearFocus();
    }
    searchLoader = (ProgressBar) findViewById(R.id.search_loader);
    // Debounces typing. Every 600 ms the last keystroke time is taken and zeroed; if it is more
    // than 600 ms old the search runs on the UI thread, otherwise the time is put back for the
    // next tick. Example: a keystroke at 1000 ms seen at 1200 ms is 200 ms old and is restored; at
    // 1800 ms it is 800 ms old and search() runs.
    searchInputSheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        // Zero means no pending input; getAndSet clears it, so one burst of typing triggers a
        // single search.
        long last = lastSearchInput.getAndSet(0);
        if (last != 0 && System.currentTimeMillis() - last > 600) {
          ProgramActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              search();
            }
          });
        } else if (last != 0) {
          lastSearchInput.set(last);
        }
      }
    }, 600, 600, TimeUnit.MILLISECONDS);

    fab = (FloatingActionButton) findViewById(R.id.fab);
    // The add button is hidden in choose-current mode, where programs are only picked, not
    // created.
    fab.setVisibility(getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false) ? View.GONE : View.VISIBLE);

    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);
    // With the drawer indicator disabled the toolbar shows the up arrow, which
    // onOptionsItemSelected routes to onBackPressed.
    if (getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
      navigationDrawerActivityLogic.drawerToggle().setDrawerIndicatorEnabled(false);
      // Add Toolbar as Main Bar
      setSupportActionBar(toolbar);
    } else {
      navigationDrawerActivityLogic.drawerToggle().setDrawerIndicatorEnabled(true);
    }

    //initialize shop banner
    LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
    // The controller may be null; onPause and onResume check for that before forwarding.
    adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

    // Each dialog is built once here and reused. The rename and delete dialogs read cur_pr_tr_id
    // when a button is pressed, not when they are built.
    createCreateTrDialog();
    createDeletionDialog();
    createRenameTrDialog();
    // Popup tools exist only in normal mode; the adapter's tools callback checks them for null
    // before showing them.
    if (!getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
      createTrainingTools();
      createMockTrainingTools();
    }
    // register your app with Google Analytics
    AndroidApplication application = (AndroidApplication) getApplication();
    mTracker = application.getDefaultTracker();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Choose-current mode gets the menu whose accept item calls onAcceptChange. Normal mode gets
    // the buy menu, with the remove-ads item hidden for pro users.
    if (!getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
      getMenuInflater().inflate(R.menu.buy_menu, menu);
      if (AndroidApplication.getInstance().isProVersion()) {
        MenuItem item = menu.findItem(R.id.action_disable_ads);
        item.setVisible(false);
      }
    } else {
      getMenuInflater().inflate(R.menu.choose_exercise_menu, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int i = item.getItemId();
    if (i == R.id.action_settings) {
      Intent intentStat = new Intent(this, SettingsActivity.class);
      startActivity(intentStat);
    } else if (i == android.R.id.home) {
      onBackPressed();
    } else if (i == R.id.action_disable_ads) {
      // Same upsell flow as for locked programs: the positive button opens the market page for
      // whichever app variant is running.
      AboutProDialog.newInstance(new MapPositiveClickListener() {
        @Override
        public void positiveClick(Map<String, Object> parameters) {
          if (AndroidApplication.getInstance().isGymGuide()) {
            new GuideProMarketPage().open(ProgramActivity.this);
          } else {
            new AppProMarketPage().open(ProgramActivity.this);
          }
        }
      }).show(getSupportFragmentManager(), "");
    } else if (i == R.id.action_choose_exercise) {
      onAcceptChange();
    }

    // Every item, including unknown ones, is reported as handled.
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adsController != null) {
      adsController.onPause();
    }
    // Passing 0, 0 turns off the window transition animation on pause.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The list is rebuilt on every resume with the current search term reapplied. This is how
    // programs added or edited in the wizard appear on return, since onActivityResult does nothing
    // with the result.
    refreshPrograms();
    if (adsController != null) {
      adsController.onResume();
    }
    LinearLayout ll = (LinearLayout) findViewById(R.id.llTraining);
    navigationDrawerActivityLogic.setFocusable(ll);
    // Restores the group expanded before the activity went away. It must run after
    // refreshPrograms, so that the adapter already holds the groups.
    if (groupPosition != -1) {
      expListView.expandGroup(groupPosition);
    }
    // A screen view is sent only when the application supplied a tracker.
    if (mTracker != null) {
      mTracker.setScreenName("Image~" + getClass().getSimpleName());
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Brings the drawer toggle icon in line with the drawer state after restoration.
    navigationDrawerActivityLogic.drawerToggle().syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
  }

  @Override
  protected void onDestroy() {
    searchInputSheduler.shutdownNow();
    super.onDestroy();
  }

  /*
   * Preparing the list data
   */
  private Map<MockProgramTag, List<?>> prepareListData(String partOfValue) {

    // Builds a new map from group tag to child list on every call, so callers may change it. The
    // user's own programs form a group under a tag created here with id 0, and the child-click
    // callback later treats id 0 as that group. Any other category becomes a group only if the
    // catalog holds a tag of type 1 whose id equals the category's first tag id.
    Log.d("ROTATE_PROBLEM", "prepareListData");

    Map<MockProgramTag, List<?>> listDataChild = Maps.newHashMap();

    for (ProgramCategory programCategory : ProgramCategory.values()) {
      if (programCategory == ProgramCategory.MY_PROGRAM) {
        MockProgramTag mockProgramTag = new MockProgramTag();
        mockProgramTag.setId(0l);
        mockProgramTag.setName("my_program");
        // Children of this group are Program rows from the database, while catalog groups hold
        // MockProgram objects; that is why the map's lists use a wildcard type.
        listDataChild.put(mockProgramTag, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList());
      } else {
        for (MockProgramTag mockProgramTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
          if ((mockProgramTag.getTypeId() == 1) && mockProgramTag.getId().equals(programCategory.getProgramTagIds().get(0))) {

            // Ids of catalog programs linked to any of the category's tag ids. An id may appear
            // more than once, but the contains check below still adds each catalog program only
            // once.
            List<Long> childsIds = Lists.newArrayList();
            for (Long item : programCategory.getProgramTagIds()) {
              for (MockProgramToTag mockProgramToTag : CatalogProgramFactory.getInstance().fetchMockProgramObject()
                  .getMockProgramToTagList()) {
                if (mockProgramToTag.getTagId().equals(item)) {
                  childsIds.add(mockProgramToTag.getProgramId());
                }
              }
            }

            List<MockProgram> childsNames = Lists.newArrayList();
            for (MockProgram mockProgram : CatalogProgramFactory.getInstance().fetchMockProgramObject()
                .getProgramList()) {
              if (childsIds.contains(mockProgram.getId())) {
                childsNames.add(mockProgram);
              }
            }

            listDataChild.put(mockProgramTag, childsNames);

          }
        }
      }
    }

    // A null or empty term means no filtering, and the full data is returned.
    if (partOfValue != null && !partOfValue.isEmpty()) {
      applySearchFilter(partOfValue, listDataChild);
    }

    return listDataChild;
  }

  /**
   * From every group's list, removes the programs whose own fields and catalog tags both fail to
   * match the term, then drops the groups left empty. The lists are changed in place.
   */
  private final void applySearchFilter(String partOfValue, Map<MockProgramTag, List<?>> listDataChild) {
    MockProgramObject progObj = CatalogProgramFactory.getInstance().fetchMockProgramObject();
    List<MockProgramTag> tagsFiltered = Lists.newArrayList();
    for (MockProgramTag tag : listDataChild.keySet()) {
      List<Object> progFiltered = Lists.newArrayList();
      for (Object prog : listDataChild.get(tag)) {
        if (!filterByProgram(prog, partOfValue) && !filterByTag(prog, partOfValue, progObj)) {
          progFiltered.add(prog);
        }
      }
      // Non-matching items are collected first and removed afterwards, so the list is not changed
      // while it is being iterated.
      listDataChild.get(tag).removeAll(progFiltered);
      if (listDataChild.get(tag).size() <= 0) {
        tagsFiltered.add(tag);
        // Group indexes shift once a group is dropped, so the remembered expanded group is cleared
        // rather than expanding the wrong one.
        groupPosition = -1;
      }
    }
    // Empty groups are removed after the key-set loop, because removing map entries while
    // iterating keySet would throw ConcurrentModificationException.
    for (MockProgramTag tagF : tagsFiltered) {
      listDataChild.remove(tagF);
    }
  }

  /**
   * Returns true when any catalog tag of type above 1 that is linked to the program has a
   * localized display name containing the term, ignoring case. Objects of other types, and ids of
   * 0 or below, never match. Database Program objects never match here, since their ids are not
   * catalog ids.
   */
  private final boolean filterByTag(Object prog, String partOfValue, MockProgramObject progObj) {
    List<MockProgramToTag> mockProgramToTagList = Lists.newArrayList();
    long progid = -1;
    if (prog instanceof MockProgram) {
      progid = ((MockProgram) prog).getId();
    } else if (prog instanceof Program) {
      return false;
    }
    if (progid <= 0) {
      return false;
    }
    for (MockProgramToTag mockProgramToTag : progObj.getMockProgramToTagList()) {
      if (mockProgramToTag.getProgramId() == progid) {
        mockProgramToTagList.add(mockProgramToTag);
      }
    }

    List<MockProgramTag> mockProgramTagList = Lists.newArrayList();
    for (MockProgramToTag mockProgramToTag : mockProgramToTagList) {
      for (MockProgramTag mockProgramTag : progObj.getMockProgramTagList()) {
        boolean isPretty = false;
        // Starting from false, the |= and then &= leave isPretty true exactly when the ids are
        // equal and the tag type is above 1.
        isPretty |= mockProgramTag.getId().longValue() == mockProgramToTag.getTagId().longValue();
        isPretty &= mockProgramTag.getTypeId() > 1;
        if (isPretty) {
          mockProgramTagList.add(mockProgramTag);
        }
      }
    }

    for (int i = 0; i < mockProgramTagList.size(); ++i) {
      MockProgramTag mockProgramTag = mockProgramTagList.get(i);
      // The tag id is narrowed to int to look up its display-name string resource.
      String tagName = getResources().getString(ProgramUtils.toPrettyTagNameId(mockProgramTag.getId().intValue()));
      Log.d("ProgramActivity.filterByTag", String.format("tagName: %s partOfValue: %s", tagName, partOfValue));
      if (tagName != null && StringUtils.containsIgnoreCase(tagName, partOfValue)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches by case-insensitive substring. Catalog programs match on their name only. Database
   * programs first match on the localized label of any tag set in their TagTable and return at
   * once; otherwise they match on name, preset name or localized name. Example: the term "ful"
   * matches a program named "Full body".
   */
  private final boolean filterByProgram(Object prog, String partOfValue) {
    boolean match = false;
    if (prog instanceof MockProgram) {
      Log.d("ProgramActivity.filterProgram", String.format("mock prog name: %s partOfValue: %s",
          ((MockProgram) prog).getName(), partOfValue));
      match |= ((MockProgram) prog).getName() != null
          && StringUtils.containsIgnoreCase(((MockProgram) prog).getName(), partOfValue);
    } else if (prog instanceof Program) {
      Log.d("ProgramActivity.filterProgram", String.format("prog name: %s partOfValue: %s", ((Program) prog).getName(),
          partOfValue));
      TagTable tagTable = ((Program) prog).getTagTable();
      if (tagTable != null && ((tagTable.getTargetGender() != null
          && StringUtils.containsIgnoreCase(getString(tagTable.getTargetGender().getStringResId()), partOfValue))
          || (tagTable.getMainGoalTag() != null
          && StringUtils.containsIgnoreCase(getString(tagTable.getMainGoalTag().getStringResId()), partOfValue))
          || (tagTable.getDaysPerWeek() != null
          && StringUtils.containsIgnoreCase(getString(tagTable.getDaysPerWeek().getStringResId()), partOfValue))
          || (tagTable.getTrainingLevel() != null
          && StringUtils.containsIgnoreCase(getString(tagTable.getTrainingLevel().getStringResId()), partOfValue))
          || (tagTable.getWorkoutType() != null
          && StringUtils.containsIgnoreCase(getString(tagTable.getWorkoutType().getStringResId()), partOfValue)))) {
        return true;
      }
      // && binds tighter than ||, so each null check guards only its own containsIgnoreCase call.
      match |= ((Program) prog).getName() != null
          && StringUtils.containsIgnoreCase(((Program) prog).getName(), partOfValue) ||
          ((Program) prog).getPresetName() != null
              && StringUtils.containsIgnoreCase(((Program) prog).getPresetName(), partOfValue) ||
          ((Program) prog).getLocalisedName() != null
              && StringUtils.containsIgnoreCase(((Program) prog).getLocalisedName(), partOfValue);
    }
    return match;
  }

  /**
   * Installs the two adapter callbacks; this is called only once, when the adapter is first
   * created.
   */
  private void setListeners() {
    listAdapter
        .setChildInfoReturnCallback(new ProgramExpandableListAdapter.ChildInfoReturnCallback() {
          @Override
          public void callIntent(List<?> programList, Object program, int groupPosition, int childPosition,
                                 boolean locked, String groupName, boolean isMock) {
            boolean isPro = AndroidApplication.getInstance().isProVersion();
            // Locked programs open the upsell dialog for non-pro users instead of the training
            // screen.
            if (locked && !isPro) {
              AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> parameters) {
                  if (AndroidApplication.getInstance().isGymGuide()) {
                    new GuideProMarketPage().open(ProgramActivity.this);
                  } else {
                    new AppProMarketPage().open(ProgramActivity.this);
                  }
                }
              }).show(getSupportFragmentManager(), "");
            } else {
              // Any open popup is closed before the training screen starts.
              if (trainingActionTools != null) {
                trainingActionTools.dismiss();
              }
              String term = searchLastTerm.get();
              Log.d("ProgramActivity.setListeners.setChildInfoReturnCallback", String.format("term: %s", term));
              List<Object> programs = Lists.newArrayList();
              // With no search term the ids come from the tapped group's own list. While a search
              // is active they are taken from listAdapter.getChildren() instead.
              if ((term == null) || (term.isEmpty())) {
                programs.addAll(programList);
              } else {
                programs.addAll(listAdapter.getChildren());
              }
              long prId;
              // The own-programs group was created with id 0, and for it prId is -1. For catalog
              // groups prId is the tapped child's id.
              if (listAdapter.getGroup(groupPosition).getId() == 0) {
                prId = -1;
              } else {
                prId = CommonUtils.getProgId(listAdapter.getChild(groupPosition, childPosition));
              }
              // ids keeps the order of programs, and that array is handed to the training screen
              // together with the tapped positions.
              long[] ids = new long[programs.size()];
              for (int i = 0; i < programs.size(); ++i) {
                ids[i] = CommonUtils.getProgId(programs.get(i));
              }
              TrainingActivity.start(ProgramActivity.this.getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false), ProgramActivity.this, groupPosition, childPosition, prId, ids);
              // When launched with a "requestCode" extra equal to 10, this screen closes after
              // starting the training screen.
              if (getIntent().hasExtra("requestCode") && getIntent().getExtras().getInt("requestCode") == 10) {
                getIntent().getExtras().clear();
                ProgramActivity.this.finish();
              }
            }
          }
        });

    // The adapter passes the anchor view under "tools_view" and the item under "program_day", and
    // marks catalog items with a "mock" key. The item's id is stored in cur_pr_tr_id before any
    // popup action can run, and those actions read it from there.
    listAdapter.setToolsClickListener(new MapPositiveClickListener() {
      @Override
      public void positiveClick(Map<String, Object> parameters) {
        View v = (View) parameters.get("tools_view");
        isMock = parameters.containsKey("mock");
        if (isMock) {
          if (trainingMockActionTools != null) {
            trainingMockActionTools.show(v);
          }
          MockProgram program = (MockProgram) parameters.get("program_day");
          cur_pr_tr_id = program.getId();
        } else {
          if (trainingActionTools != null) {
            trainingActionTools.show(v);
          }
          Program program = (Program) parameters.get("program_day");
          cur_pr_tr_id = program.getId();
        }
      }
    });
  }

  /**
   * The first call creates the adapter and wires the group listeners, the floating button and the
   * callbacks. Later calls reuse the adapter and only swap its data, so listeners are never
   * attached twice. listDataHeader is used only on the first call; later calls rebuild from
   * listDataChild alone.
   */
  public void setExpandableListView(List<MockProgramTag> listDataHeader, Map<MockProgramTag, List<?>> listDataChild) {
    // setting list adapter
    if (listAdapter == null) {
      listAdapter = new ProgramExpandableListAdapter(this, listDataHeader, listDataChild, this);
      expListView.setAdapter(listAdapter);
      // Expanding and collapsing keep the static groupPosition current for onResume.
      expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int i) {
          groupPosition = i;
        }
      });
      expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int i) {
          groupPosition = -1;
        }
      });
      // Ties the button to list scrolling; its click opens the add wizard with the shared request
      // code.
      fab.attachToListView(expListView);
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(ProgramActivity.this, AddProgramWizardActivity.class);
          startActivityForResult(intent, ADD_PROGRAM_REQUEST_CODE);
        }
      });
      setListeners();
      if (getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
        listAdapter.setThatIsChangeProgram();
      }
    }
    else {
      listAdapter.clear();
      listAdapter.addAll(listDataChild);
      // The choose-current flag is set again after every data swap, as on first creation.
      if (getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
        listAdapter.setThatIsChangeProgram();
      }
      listAdapter.notifyDataSetChanged();
    }
    // The adapter's search mode is on only when the stored term is non-null and non-empty; in
    // choose-current mode it is left untouched.
    if (!getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false)) {
      listAdapter.setSearch(expListView, (searchLastTerm.get() == null ? false : !searchLastTerm.get().isEmpty()));
    }
  }

  @Override
  public void setAdapterViewLongClickListener(
      AdapterView.OnItemLongClickListener onItemLongClickListener) {
    expListView.setOnItemLongClickListener(onItemLongClickListener);
  }

  @Override
  public void setExpandableChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
    expListView.setOnChildClickListener(onChildClickListener);
  }

  // / WORKAROUND_INDICATOR
  private int getDipsFromPixel(int pixels) {
    // Get the screen's density scale
    final float scale = getResources().getDisplayMetrics().density;
    // Convert the dps to pixels, based on density scale
    return (int) (pixels * scale);
  }

  /**
   * Builds the rename dialog once, with both string validators attached. On confirm it reloads the
   * program by cur_pr_tr_id and renames it only if the input differs from the localized name, then
   * schedules a sync and rebuilds the list.
   */
  private void createRenameTrDialog() {
    String title = getResources().getString(R.string.rename_routine);
    String positiveButton = getResources().getString(R.string.rename_1);
    String negativeButton = getResources().getString(R.string.cancel_1);

    DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {

      @Override
      public void onPositiveClick(String inputValue) {
        // cur_pr_tr_id was set by the tools callback before the popup action that opened this
        // dialog.
        Program programDay = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id);
        if (inputValue != null && !inputValue.equals(programDay.getLocalisedName())) {
          DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameProgram(cur_pr_tr_id, inputValue);
          AndroidApplication.getInstance().delayedSync();
          refreshPrograms();
        }
        Toast.makeText(ProgramActivity.this, R.string.training_is_successfully_renamed, Toast.LENGTH_SHORT).show();
        renameTrainingDialog.cancel();
      }

      @Override
      public void onNegativeClick() {
        renameTrainingDialog.cancel();
      }
    };
    renameTrainingDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton, new TrainingExistValidator(new EmptyStringValidator()), listener);
  }

  /**
   * Builds the delete confirmation once, with no message; the popup action fills in the program
   * name just before showing it.
   */
  private void createDeletionDialog() {
    String title = getResources().getString(R.string.delete_program);
    String cancelButton = getResources().getString(R.string.cancel_1);
    String btnDel = getResources().getString(R.string.delete_2);

    deleteTrainingDialog = DialogProvider.createSimpleDialog(this, title, null, btnDel, cancelButton, new DialogProvider.SimpleDialogClickListener() {

      @Override
      public void onPositiveClick() {
        // After the program is removed, a sync is scheduled, the list is rebuilt and the first
        // group is expanded.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgram(cur_pr_tr_id);
        AndroidApplication.getInstance().delayedSync();
        refreshPrograms();
        Toast.makeText(ProgramActivity.this, R.string.deleted,
            Toast.LENGTH_SHORT).show();
        expListView.expandGroup(0);
      }

      @Override
      public void onNegativeClick() {
        deleteTrainingDialog.cancel();
      }
    });
  }

  /**
   * Rebuilds the list synchronously on the calling thread with the current search term, unlike
   * SearchTask. The group order follows the map's key set.
   */
  private void refreshPrograms() {
    Map<MockProgramTag, List<?>> listDataChild = prepareListData(searchLastTerm.get());
    List<MockProgramTag> listDataHeader = Lists.newArrayList();
    listDataHeader.addAll(listDataChild.keySet());
    setExpandableListView(listDataHeader, listDataChild);
  }

  /**
   * Makes the last selected program current. It does nothing while no program has been selected
   * (-1). If the selected id no longer exists in its source, the selection is cleared and a
   * deleted message is shown.
   */
  private void onAcceptChange() {
    if (cur_pr_tr_id != -1) {
      if (isMock) {
        MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(cur_pr_tr_id);
        if (mockProgram != null) {
          // Catalog programs are announced by name; database programs use their localized name.
          makeCurrentTraining(this, cur_pr_tr_id, mockProgram.getName(), getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false));
        } else {
          notifyProgramDeleted();
        }
      } else {
        Program program = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id);
        if (program != null) {
          makeCurrentTraining(this, cur_pr_tr_id, program.getLocalisedName(), getIntent().getBooleanExtra(EXTRA_KEY_CHANGE_CURRENT, false));
        } else {
          notifyProgramDeleted();
        }
      }
    }
  }

  private void notifyProgramDeleted() {
    cur_pr_tr_id = -1;
    Toast.makeText(AndroidApplication.getAppContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
  }

  /**
   * Popup for the user's own programs offering rename, edit and delete, each acting on
   * cur_pr_tr_id.
   */
  private void createTrainingTools() {
    ActionItem renamtr = new ActionItem(ID_RENAME_TRAINING, getResources().getString(R.string.rename));
    ActionItem edittr = new ActionItem(ID_EDIT_TRAINING, getResources().getString(R.string.edit));
    ActionItem deltr = new ActionItem(ID_DELETE_TRAINING, getResources().getString(R.string.delete_1));

    trainingActionTools = QuickActionFactory.getInstance(ProgramActivity.this);
    trainingActionTools.addActionItem(renamtr);
    trainingActionTools.addActionItem(edittr);
    trainingActionTools.addActionItem(deltr);

    trainingActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

      @SuppressLint("StringFormatInvalid")
      @Override
      public void onItemClick(QuickAction source, int pos, int actionId) {

        // The return value is unused; the switch goes by actionId.
        source.getActionItem(pos);

        switch (actionId) {
          case ID_RENAME_TRAINING:
            Program programDay = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id) ;
            InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
            // The rename dialog opens prefilled with the program's current localized name.
            renameTrainingDialog.show(programDay.getLocalisedName(), imm);
            break;

          case ID_DELETE_TRAINING:
            // The message is formatted with the program name on every use, so the shared dialog
            // always names the right program.
            String tr_name = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id).getLocalisedName();
            deleteTrainingDialog.setMessage(String.format(getResources()
                .getString(R.string.are_you_sure_you_want_to_delete_training_program), tr_name));
            deleteTrainingDialog.show();
            break;
          case ID_EDIT_TRAINING:
            Intent intent = new Intent(ProgramActivity.this, AddProgramWizardActivity.class);
            intent.putExtra("launched for edit program", cur_pr_tr_id);
            // Edit uses the same request code as add; both return through the reload in onResume.
            startActivityForResult(intent, ADD_PROGRAM_REQUEST_CODE);
            break;
          default:
            break;
        }
      }
    });

  }

  /**
   * Stores the id as the current-program setting and confirms with a toast naming the program. act
   * is closed only when finishActivity is true, and the caller here passes the choose-current
   * flag.
   */
  public static void makeCurrentTraining(Activity act, long cur_pr_tr_id, String tr_name, boolean finishActivity) {
    DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.CURRENT_PROGRAM_MY, Long.valueOf(cur_pr_tr_id));
    Toast.makeText(act, act.getString(R.string.the_program_is_made_current,
        tr_name), Toast.LENGTH_SHORT).show();
    if (finishActivity) {
      act.finish();
    }
  }

  private void createCreateTrDialog() {
    String title = getResources().getString(R.string.create_new_routine);
    String positiveButton = getResources().getString(R.string.create);
    String negativeButton = getResources().getString(R.string.cancel_1);

    DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {

      @Override
      public void onPositiveClick(String inputValue) {
        // After the program is created, the list is rebuilt, the first group is expanded, and a
        // statistics event is sent last.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.createProgram(inputValue);
        AndroidApplication.getInstance().delayedSync();
        Toast.makeText(ProgramActivity.this, R.string.routine_successfully_created, Toast.LENGTH_SHORT).show();
        refreshPrograms();
        expListView.expandGroup(0);
        createInputTextDialog.cancel();

        AndroidApplication.getInstance().sendStatistic("create", "create_program");
      }

      @Override
      public void onNegativeClick() {
        createInputTextDialog.cancel();
      }
    };
    createInputTextDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton, new EmptyStringValidator(new TrainingExistValidator()), listener);
  }

  /**
   * Popup for catalog programs. Its only action, Edit, offers a copy into the user's own list for
   * pro users and shows the upsell dialog to others.
   */
  private void createMockTrainingTools() {
    ActionItem edittr = new ActionItem(ID_EDIT_TRAINING, getResources().getString(R.string.edit));

    trainingMockActionTools = QuickActionFactory.getInstance(ProgramActivity.this);
    trainingMockActionTools.addActionItem(edittr);

    trainingMockActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

      @SuppressLint("StringFormatInvalid")
      @Override
      public void onItemClick(QuickAction source, int pos, int actionId) {

        source.getActionItem(pos);

        switch (actionId) {
          case ID_EDIT_TRAINING:
            final boolean isPro = AndroidApplication.getInstance().isProVersion();
            if (isPro) {
              // The copy dialog is rebuilt on each use so its message names the program currently
              // held in cur_pr_tr_id.
              createTrCopyDialog();
              createCopyTrDialog.show();
            } else {
              AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> parameters) {
                  if (AndroidApplication.getInstance().isGymGuide()) {
                    new GuideProMarketPage().open(ProgramActivity.this);
                  } else {
                    new AppProMarketPage().open(ProgramActivity.this);
                  }
                }
              }).show(getSupportFragmentManager(), "");

            }
            break;
          default:
            break;
        }
      }
    });

  }

  /**
   * Builds a confirmation that copies the catalog program cur_pr_tr_id into the database as a new
   * user program, with its image, tags, days and exercises.
   */
  private void createTrCopyDialog() {
    String title = getString(R.string.create_new_routine);
    String positiveButton = getString(R.string.copy);
    String negativeButton = getString(R.string.cancel_1);

    MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(cur_pr_tr_id);
    createCopyTrDialog = DialogProvider.createSimpleDialog(this, title, getString(R.string.copy_program_x_in_my_programs_for_editing, mockProgram.getName()), positiveButton, negativeButton, new DialogProvider.SimpleDialogClickListener() {

      @Override
      public void onPositiveClick() {
        DBHelper dbHelper = DBHelper.getInstance();
        // The program is looked up again from cur_pr_tr_id when the copy is confirmed.
        MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(cur_pr_tr_id);

        String imgUrl = mockProgram.getPhoto();
        // The image is found by file name: the text between the last '/' and the last '.',
        // prefixed with "i", names a drawable in this package. For example, "photos/squat.jpg"
        // yields "squat" and the drawable "isquat".
        String fileNameWithoutExtn = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.lastIndexOf('.'));
        int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(getResources(), imageRes);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The bitmap is stored as PNG bytes; PNG is lossless, so the quality value 100 has no
        // effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] byteArray = stream.toByteArray();

        // Catalog tags are converted to TagTable enums, so filterByProgram can later match the
        // copy by its tag labels.
        TagTable tagTable = getTagTableFromMock(ProgramActivity.this, mockProgram);

        // Returns the new program's id, to which every copied day below is attached.
        long programId = dbHelper.WRITE.replaceProgram(dbHelper.getWritableDatabase(), null, mockProgram.getName(),
            null, false, false, null, 0l, byteArray, tagTable);

        for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject()
            .getProgramDayList()) {
          if (programDay.getProgramId().longValue() == mockProgram.getId().longValue()) {
            ProgramDay programDayById = new ProgramDay();
            programDayById.setProgramId(programId);
            programDayById.setName(programDay.getName());
            programDayById.setDescription(programDay.getDescription());
            // The sort id is the new program's day count before this day is inserted, so each day
            // is appended after those already copied and catalog order is kept.
            programDayById.setSortId(DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayCount(programId));

            Long dayId = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(programDayById);

            List<Long> exercisesId = CatalogProgramFactory.getInstance().fetchMockProgramObject()
                .extractExerciseIdFromProgramDay(programDay.getId());
            // Exercises are appended in the order the catalog returns them for this day.
            for (Long exerciseId : exercisesId) {
              dbHelper.WRITE.insertExerciseInProgramDayAtEnd(dayId, exerciseId);
            }
          }
        }

        // A single sync is scheduled after all rows are written.
        AndroidApplication.getInstance().delayedSync();

        refreshPrograms();
        Toast.makeText(ProgramActivity.this, R.string.program_successfully_copied, Toast.LENGTH_SHORT).show();
        expListView.expandGroup(0);
      }

      @Override
      public void onNegativeClick() {
        deleteTrainingDialog.cancel();
      }
    });
  }

  /**
   * Builds a TagTable for a catalog program by matching the localized names of its catalog tags
   * against the string resources of each tag enum. The catalog must hold at least one day for the
   * program, because the program id used for the tag lookup is read from its first day.
   */
  public static TagTable getTagTableFromMock(Context context, MockProgram mockProgram) {
    List<MockProgramDay> days = new ArrayList<MockProgramDay>();
    TagTable tagTable = new TagTable();

    for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject()
        .getProgramDayList()) {
      if (programDay.getProgramId().longValue() == mockProgram.getId().longValue()) {
        days.add(programDay);
      }
    }

    MockProgramObject mockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();

    List<MockProgramToTag> mockProgramToTagList = new ArrayList<MockProgramToTag>();
    for (MockProgramToTag mockProgramToTag : mockProgramObject.getMockProgramToTagList()) {
      // Every entry in days carries mockProgram's id, so this compares against the program's own
      // id.
      if (mockProgramToTag.getProgramId().longValue() == days.get(0).getProgramId().longValue()) {
        mockProgramToTagList.add(mockProgramToTag);
      }
    }

    // The map is keyed by the order number of the tag's type, so only one tag per type survives
    // and a later tag of the same type replaces an earlier one. The TreeMap is walked in ascending
    // key order.
    TreeMap<Integer, MockProgramTag> mockProgramTagMap = new TreeMap<Integer, MockProgramTag>();
    for (MockProgramToTag mockProgramToTag : mockProgramToTagList) {
      for (MockProgramTag mockProgramTag : mockProgramObject.getMockProgramTagList()) {

        boolean isPretty = false;
        isPretty |= mockProgramTag.getId().longValue() == mockProgramToTag.getTagId().longValue();
        isPretty &= mockProgramTag.getTypeId() > 1;

        if (isPretty) {
          mockProgramTagMap.put(ProgramUtils.getTypeNameIdOrder((int) mockProgramTag.getTypeId().longValue()),
              mockProgramTag);
        }
      }

    }

    for (Map.Entry<Integer, MockProgramTag> entry : mockProgramTagMap.entrySet()) {
      String valueStr = context.getResources().getString(
          ProgramUtils.toPrettyTagNameId((int) entry.getValue().getId().longValue()));

      // Keys 2 to 6 select goal, level, workout type, days per week and gender; any other key
      // leaves the table unchanged. Within a case, the enum value whose label equals the display
      // name is set; if no label is equal, the field stays unset.
      switch (entry.getKey()) {
        case 2:
          for (int i = 0; i < MainGoalTag.values().length; ++i) {
            if ((context.getString(MainGoalTag.values()[i].getStringResId()).equals(valueStr))) {
              tagTable.setMainGoalTag(MainGoalTag.values()[i]);
            }
          }
          break;
        case 3:
          for (int i = 0; i < TrainingLevel.values().length; ++i) {
            if ((context.getString(TrainingLevel.values()[i].getStringResId()).equals(valueStr))) {
              tagTable.setTrainingLevel(TrainingLevel.values()[i]);
            }
          }
          break;
        case 4:
          for (int i = 0; i < WorkoutType.values().length; ++i) {
            if ((context.getString(WorkoutType.values()[i].getStringResId()).equals(valueStr))) {
              tagTable.setWorkoutType(WorkoutType.values()[i]);
            }
          }
          break;
        case 5:
          for (int i = 0; i < DaysPerWeek.values().length; ++i) {
            if ((context.getString(DaysPerWeek.values()[i].getStringResId()).equals(valueStr))) {
              tagTable.setDaysPerWeek(DaysPerWeek.values()[i]);
            }
          }
          break;
        case 6:
          for (int i = 0; i < TargetGender.values().length; ++i) {
            // For gender, the enum label is compared with the tag's own name rather than with
            // valueStr.
            if ((context.getString(TargetGender.values()[i].getStringResId()).equals(entry.getValue()
                .getName()))) {
              tagTable.setTargetGender(TargetGender.values()[i]);
            }
          }
          break;
      }
    }

    return tagTable;
  }

  /**
   * getIdentifier returns 0 when no resource has that name; -1 comes back only if the lookup
   * throws.
   */
  private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
    try {
      return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  /**
   * Returns the shared database helper bound to the application context.
   */
  public DBHelper getDbHelper() {
    return DBHelper.getInstance(AndroidApplication.getAppContext());
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    // Searches at once on submit instead of waiting for the delay. Returning false lets the
    // SearchView also run its default submit handling.
    search();
    searchView.clearFocus();
    return false;
  }

  @Override
  public boolean onQueryTextChange(String s) {
    // Only records the time; the scheduled task from onCreate starts the search once typing
    // pauses.
    lastSearchInput.set(System.currentTimeMillis());
    return false;
  }

  private QuickAction trainingActionTools;
  private QuickAction trainingMockActionTools;
  private AdsController adsController = null;
  private NavigationDrawerActivityLogic navigationDrawerActivityLogic;
  /**
   * Trimmed last searched term, or null before any search. It is read by refreshPrograms,
   * SearchTask, setExpandableListView and the child-click callback.
   */
  private final AtomicReference<String> searchLastTerm = new AtomicReference<String>(null);
  /**
   * Single thread that runs the typing-delay check scheduled in onCreate.
   */
  private final ScheduledExecutorService searchInputSheduler = Executors.newScheduledThreadPool(1);
  /**
   * Time of the last query change in milliseconds, or 0 when no search is pending.
   */
  private final AtomicLong lastSearchInput = new AtomicLong();
  /**
   * Id of the program the last tools popup was opened for, or -1. Whether it is a catalog id or a
   * database id depends on isMock.
   */
  private long cur_pr_tr_id = -1;

  /**
   * Starts a new background load only when the trimmed query differs from the last searched term,
   * so submitting the same text again does nothing. getAndSet stores the new term first, so the
   * task and the adapter both read it.
   */
  private void search() {
    String term = searchView.getQuery().toString().trim();
    String last = searchLastTerm.getAndSet(term);
    String last2;
    if ((last == null) || !last.equals(term)) {
      // The previous task is cancelled without interrupting it, and its result is then dropped by
      // the isCancelled check in onPostExecute.
      if (searchTaskInstance != null && !searchTaskInstance.isCancelled()) {
        searchTaskInstance.cancel(false);
      }
      searchTaskInstance = new SearchTask();
      // SERIAL_EXECUTOR runs the tasks one after another, so an older load never overlaps a newer
      // one. The parameter is ignored; doInBackground reads the field directly.
      searchTaskInstance.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, searchLastTerm);
      last2 = searchLastTerm.get();
      // Once the query has been cleared, focus is taken off the search view.
      if ((last2 != null) && last2.isEmpty()) {
        searchView.clearFocus();
      }
    }
  }

  /**
   * Loads the list data off the UI thread and swaps it into the adapter. The term is read when
   * doInBackground runs, so it may be newer than the one that started the task.
   */
  private class SearchTask extends PriorityAsyncTask<Object, Void, Map<MockProgramTag, List<?>>> {
    @Override
    protected Map<MockProgramTag, List<?>> doInBackground(Object... params) {
      return prepareListData(searchLastTerm.get());
    }

    @Override
    protected void onPostExecute(Map<MockProgramTag, List<?>> programsMap) {
      // A cancelled task's result is thrown away, so a stale search cannot overwrite a newer one.
      if (isCancelled()) {
        super.onPostExecute(programsMap);
        return;
      }
      // Without the loader view or the adapter there is nothing to update, and the result is
      // dropped.
      if (searchLoader == null || listAdapter == null) {
        super.onPostExecute(programsMap);
        return;
      }

      listAdapter.clear();
      listAdapter.addAll(programsMap);
      listAdapter.notifyDataSetChanged();
      searchLoader.setVisibility(View.GONE);
      // Search mode is on only for a non-null, non-empty term, the same rule as in
      // setExpandableListView.
      listAdapter.setSearch(expListView, !(searchLastTerm.get() == null ? true : searchLastTerm.get().isEmpty()));


      super.onPostExecute(programsMap);
    }

    @Override
    protected void onPreExecute() {
      // Shows the spinner on the UI thread before the load starts; onPostExecute or onCancelled
      // hides it again.
      searchLoader.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
      // Only hides the spinner; the cancelled task's data never reaches the adapter.
      searchLoader.setVisibility(View.GONE);
    }

    @Override
    protected int getPriority() {
      return 4;
    }
  }
}
