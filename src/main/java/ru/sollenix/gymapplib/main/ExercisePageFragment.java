/*
 * Shows the exercise catalog as an expandable list of groups and their exercises. It adds
 * debounced text search, a quick-action menu for each exercise, and dialogs for editing, deleting
 * and tuning equipment measures. Data flows from the database reader through a LoadExerciseTask or
 * a SearchTask into the list adapter, and deletions, dialog edits and an OK wizard result all end
 * in refreshList so the list is reloaded. Shared state is mainly cur_ex_id, set by a tap,
 * long-press or tool click before a menu or dialog acts on it, and tr_id. When tr_id is positive
 * the page becomes a picker: a tapped exercise is appended to that program day and the activity
 * closes.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ExpListCatalogAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.DbReader;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.dialog.CreateExerciseDialog;
import ru.sollenix.gymapplib.dialog.EditExerciseDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.excercise.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

/**
 * Implements the SearchView query listener so the activity's search box can drive this page's
 * filtering once onCreateView registers it.
 */
public class ExercisePageFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Builds a browsing page: tr_id stays -1, so taps open the exercise view instead of adding the
     * exercise to a program day.
     */
    public static ExercisePageFragment newInstance() {
        ExercisePageFragment createPostcardPageFragment = new ExercisePageFragment();
        return createPostcardPageFragment;
    }


    /**
     * Builds a picker page for the given program day; any tr_id above zero makes child taps append
     * the exercise to that day and finish the activity.
     */
    public static ExercisePageFragment newInstance(long tr_id) {
        ExercisePageFragment createPostcardPageFragment = new ExercisePageFragment();
        createPostcardPageFragment.setTr_id(tr_id);
        return createPostcardPageFragment;
    }

    /**
     * Id of the exercise that the quick-action menu, the deletion dialog and the measure dialog
     * act on; it is set just before a menu is shown or an exercise is opened.
     */
    private long cur_ex_id;
    /**
     * Action ids attached to the quick-action items in addActionsToExTools and dispatched on by
     * quickActionClickListener.
     */
    private static final int ID_GRAPH_BODY_PARAM = 10;
    private static final int ID_EDIT_MEASURE = 11;
    private static final int ID_HISTORY_EXERCISE = 9;
    private static final int ID_VIEW_EXERCISE = 7;
    private static final int ID_RENAME_EXERCISE = 5;
    private static final int ID_REMOVE_EXERCISE = 6;
    /**
     * Request code shared by the create and edit wizard launches; onActivityResult reloads the
     * list only for this code together with RESULT_OK.
     */
    public static final int INTENT_CREATE_EXERCISSE_CODE = 512;
    /**
     * Background task that waits for typing to pause; while it is RUNNING, new keystrokes only
     * move lastKeyInterTime instead of starting another task.
     */
    private AsyncTask textChangeControllThread = null;
    /**
     * Time in milliseconds of the latest query change, written on the UI thread and read by the
     * debounce task.
     */
    public long lastKeyInterTime = 0;
    private ExpListCatalogAdapter exerciseAdapter;
    private ExpandableListView exerciseList;
    /**
     * Program day id; -1 means no program day, and only values above zero switch on picker
     * behaviour and the day-name lookup.
     */
    private long tr_id = -1;
    private EditExerciseDialog editExerciseDialog;
    private CreateExerciseDialog createExerciseDialog;
    private MaterialDialog removeExerciseDialog;
    private QuickAction exerciseActionTools;
    private QuickAction exerciseActionToolsNoGraph;
    /**
     * Latest search task; starting a new search cancels it so its results are not shown.
     */
    private SearchTask searchTaskInstance;
    /**
     * Trimmed term of the last search run; search() skips a repeated term, and
     * startExerciseViewActivity uses it to choose between all exercises and the filtered ones.
     */
    private String searchLastTerm = "";
    private ProgressBar searchLoader;
    private SearchView searchView;
    /**
     * Latest full load; refreshList cancels it before starting the next one.
     */
    private LoadExerciseTask loadExerciseTask;
    /**
     * Localised name of the program day, filled in the background by LoadExerciseTask when tr_id
     * is positive and used in the confirmation toasts.
     */
    private String trainingName;
    /**
     * Both quick-action menus share this listener, so every case reads cur_ex_id rather than the
     * item position to learn which exercise to act on.
     */
    private QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction quickAction, int pos, int actionId) {
            quickAction.getActionItem(pos);

            // здесь получаем id нажатого пункта
            switch (actionId) {
                // The deletion dialog is built once, so its text is set here from the freshly read
                // exercise each time before it is shown.
                case ID_REMOVE_EXERCISE:
                    Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
                    String content = String.format(getResources().getString(R.string.are_you_sure_you_want_to_completely_delete_exercise), exercise.getLocalisedName());
                    removeExerciseDialog.setContent(content);
                    removeExerciseDialog.show();
                    break;
                // Exercises flagged by getIs_striked are edited in place through
                // EditExerciseDialog; all others go to the wizard with the exercise id, and a
                // RESULT_OK return reloads the list.
                case ID_RENAME_EXERCISE:
                    Exercise ex = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
                    if(ex.getIs_striked()){
                        editExerciseDialog.create(getActivity(), R.string.edit_exercise, createEditExerciseDialoglistener(), ex).build().show();
                    } else {
                        Intent intent = new Intent(getActivity(), AddExerciseWizardActivity.class);
                        intent.putExtra("launched for edit exercise", cur_ex_id);
                        startActivityForResult(intent, INTENT_CREATE_EXERCISSE_CODE);
                    }
                    break;
                // Same rule as a child tap in browse mode: if the description or first technique
                // is missing, a non-struck exercise opens with the second argument true, and only
                // a struck one gets the no-description toast.
                case ID_VIEW_EXERCISE:
                    DbReader dbReader = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
                    Exercise ex7 = dbReader.getExerciseById(cur_ex_id);
                    if (ex7.getDescription() == null || ex7.getDescription().isEmpty() || ex7.getTechnique_1() == null) {
                        if (!ex7.getIs_striked()) {
                            startExerciseViewActivity(ex7, true);
                        } else {
                            Toast.makeText(getActivity(), R.string.no_description, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startExerciseViewActivity(ex7, false);
                    }
                    break;
                case ID_HISTORY_EXERCISE:
                    openHistoryDetailActivity(cur_ex_id);
                    break;
                case ID_GRAPH_BODY_PARAM:
                    startGraphActivity(cur_ex_id);
                    break;
                case ID_EDIT_MEASURE:
                    showEditMeasureDialog();
                    break;
            }
        }
    };
    /**
     * Kept from onCreateView so showEditMeasureDialog can inflate its layout later.
     */
    private LayoutInflater layoutInflater;

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment.
     */
    public ExercisePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into the activity's options menu.
        setHasOptionsMenu(true);

    }

    /**
     * The search view belongs to the activity, so each page shows or hides it with its own menu
     * visibility; until onCreateView assigns searchView, this only updates the base state.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (searchView != null) {
            if (visible) {
                searchView.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_page_exercise, null);
        // The menus and the deletion dialog are built first because the list listeners installed
        // below show them.
        createExcerciseTools();
        createDeletionDialog();

        exerciseList = (ExpandableListView) view.findViewById(R.id.exercise_list);
        // setIndicatorBoundsRelative exists from API 18; older devices get the absolute-bounds
        // call with the same 5 and 40 pixel insets.
        if (Build.VERSION.SDK_INT < 18){
            exerciseList.setIndicatorBounds(5, 40);
        }else{
            exerciseList.setIndicatorBoundsRelative(5, 40);
        }

        // Creates the adapter with an empty catalog list; real data arrives from the refreshList
        // call at the end of this method.
        initExerciseList();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        createExerciseDialog = new CreateExerciseDialog();
        // In gym guide mode the add button is hidden; otherwise it opens the wizard, and an OK
        // result triggers refreshList through onActivityResult.
        if (AndroidApplication.getInstance().isGymGuide()) {
            fab.hide();
        } else {
            fab.attachToListView(exerciseList);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddExerciseWizardActivity.class);
                startActivityForResult(intent, INTENT_CREATE_EXERCISSE_CODE);
                }
            });
        }
        // Picker mode: the tapped exercise is appended to the program day. On a database error a
        // toast is shown and the activity stays open; otherwise a confirmation toast names the
        // exercise and the day, and the activity finishes.
        if (tr_id > 0) {
            exerciseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Exercise ex = (Exercise)exerciseList.getExpandableListAdapter().getChild(groupPosition, childPosition);
                    try {
                        addExercise(ex.getId());
                    } catch (SQLException e) {
                        Toast.makeText(getActivity(), R.string.mistake, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.exercise_added_to_training,
                                    ex.getLocalisedName(), trainingName),
                            Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return true;
                }
            });
        } else {
            // Browse mode: a tap records the exercise in cur_ex_id and opens it in
            // ExerciseViewActivity under the same description rule as the Details menu item.
            Log.d("LOG_TAG", "exerciseList.setOnItemClickListener");
            exerciseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    DbReader reader = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
                    Exercise ex = (Exercise)exerciseList.getExpandableListAdapter().getChild(groupPosition, childPosition);
                    cur_ex_id = ex.getId();
                    // An exercise lacks a full description when its description is null or empty
                    // or its first technique is null; for example, description "Squat" with
                    // technique_1 null still takes this branch.
                    if (ex.getDescription() == null || ex.getDescription().isEmpty() || ex.getTechnique_1() == null) {
                        if (!ex.getIs_striked()) {
                            startExerciseViewActivity(ex, true);
                        } else {
                            Toast.makeText(getActivity(), R.string.no_description, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startExerciseViewActivity(ex, false);
                    }
                    return true;
                }
            });
        }

        View emptyView = view.findViewById(R.id.empty_view);
        // The list shows this view whenever the adapter has no groups, such as after a search with
        // no hits.
        exerciseList.setEmptyView(emptyView);
        //register listener for searchView
        searchView = (SearchView) getActivity().findViewById(R.id.search_view);
        // The view is looked up in the activity rather than in this page's layout, so it may be
        // absent; when present it is collapsed, bound to this fragment and unfocused.
        if (null != searchView) {
            searchView.setIconified(true);
            searchView.setOnQueryTextListener(this);
            searchView.clearFocus();
        }
        searchLoader = (ProgressBar) view.findViewById(R.id.search_loader);
        // Starts the first asynchronous load; onPreExecute hides the list behind searchLoader
        // until results arrive.
        refreshList();
        return view;
    }



    /**
     * Builds the list of ids the view activity can move through. With no active search term it
     * reads every catalog again from the database and flattens their exercises group by group;
     * with a term it takes the adapter's current children. For two groups holding ids 1, 2 and 5,
     * the extra is the array 1, 2, 5.
     */
    void startExerciseViewActivity(Exercise exercise, boolean isIconNeed) {
        Intent intent = new Intent(getActivity(), ExerciseViewActivity.class);
        intent.putExtra("ex_id", exercise.getId());
        intent.putExtra("there a user's photo and u need to get it from db", isIconNeed);
        List<Long> exsIds = new ArrayList<>();
        List<Catalog> catalogArray = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(tr_id);
        if(searchLastTerm == null || searchLastTerm.trim().isEmpty()) {
            for (int i = 0; i < catalogArray.size(); i++) {
                // list of exercises from group
                Catalog catalog = catalogArray.get(i);
                List<Exercise> exercises = catalog.getExercises();

                for (int j = 0; j < exercises.size(); j++) {
                    Exercise exItem = exercises.get(j);
                    exsIds.add(exItem.getId());
                }
            }
        } else {
            // here - list of founded exercises
            List<Exercise> exercises = exerciseAdapter.getChildrens();
            for (int j = 0; j < exercises.size(); j++) {
                Exercise exItem = exercises.get(j);
                exsIds.add(exItem.getId());
            }
        }
        // Converts the boxed Long list to a long array, because the extra is put as a primitive
        // array.
        intent.putExtra("exercise_array", ArrayUtils.toPrimitive(exsIds.toArray(new Long[exsIds.size()])));

        startActivity(intent);
    }

    /**
     * Appends the exercise to the end of the tr_id program day and closes the database in finally
     * whether or not the insert works. A SQLException is logged and rethrown so the tap handler
     * can show its error toast, and sync is scheduled only after success.
     */
    private void addExercise(long ex_id) {

        SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
        try {
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertExerciseInProgramDayAtEnd(db, tr_id, ex_id);
        } catch (SQLException e) {
            Log.e("LOG_TAG", "Error while adding exercise", e);
            throw e;
        } finally {
            DBHelper.getInstance(AndroidApplication.getAppContext()).closeDatabase();
        }
        AndroidApplication.getInstance().delayedSync();
    }

    public long getTr_id() {
        return tr_id;
    }

    public void setTr_id(long tr_id) {
        this.tr_id = tr_id;
    }

    /**
     * The positive click expects the new Exercise under "exercise" and saves it; in picker mode
     * createExercise also appends it to the day. Picker mode then reports the statistic and names
     * the day in the toast, while browse mode shows a toast and reloads the list.
     */
    private MapPositiveNegativeClickListener createCreateExerciseDialogListener() {
        MapPositiveNegativeClickListener createExerciseDialogListener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                Exercise exercise = (Exercise) map.get("exercise");
                createExercise(exercise);
                if (tr_id > 0) {
                    AndroidApplication.getInstance().sendStatistic("create", "create_exercise");
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.exercise_was_created_and_added_totraining,
                                    exercise.getLocalisedName(), trainingName),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.exercise_created,
                                    exercise.getLocalisedName()),
                            Toast.LENGTH_SHORT).show();
                    refreshList();
                }
            }

            @Override
            public void negativeClick() {}
        };
        return createExerciseDialogListener;
    }

    /**
     * Applies the edit dialog's result key by key. Every key containing "measure" updates that
     * Measure for the ExerciseType stored under "exType", and every key containing "exercise"
     * renames that exercise and schedules a sync. The list is reloaded once, after the loop.
     */
    private MapPositiveNegativeClickListener createEditExerciseDialoglistener() {
        MapPositiveNegativeClickListener createExerciseDialoglistener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                for (String key : map.keySet()) {
                    if (key.contains("measure")) {
                        ExerciseType exerciseType = (ExerciseType) map.get("exType");
                        Measure measure = (Measure) map.get(key);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTypeMeasure(exerciseType.getId(), measure);
                    }
                    if (key.contains("exercise")) {
                        Exercise exercise = (Exercise) map.get(key);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameExercise(exercise.getId(), exercise.getName());
                        AndroidApplication.getInstance().delayedSync();
                    }
                }
                Toast.makeText(getActivity(), R.string.successfully_edited, Toast.LENGTH_SHORT).show();
                refreshList();
            }

            @Override
            public void negativeClick() {}
        };
        return createExerciseDialoglistener;
    }

    /**
     * Builds the deletion dialog once; with autoDismiss off, neither button closes it by itself,
     * so both callbacks call cancel explicitly.
     */
    private void createDeletionDialog(){
        String title = getResources().getString(R.string.delete_exercise);
        String btnCancel = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);
        removeExerciseDialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_1)
                .positiveText(btnDel)
                .negativeText(btnCancel)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.disable_gray))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletes the exercise that cur_ex_id names at the moment OK is pressed,
                        // and reloads and syncs only when the write layer reports success.
                        boolean isRemoved = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteExerciseWithStat(cur_ex_id);
                        if (isRemoved) {
                            AndroidApplication.getInstance().delayedSync();
                            refreshList();
                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.failure_to_delete, Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }
                })
                .autoDismiss(false)
                .build();

    }

    /**
     * Any unfinished earlier load is cancelled with interruption, and the new load is queued on
     * the serial executor behind any task already waiting there.
     */
    private void refreshList(){
        if (loadExerciseTask != null){
            if (!loadExerciseTask.isCancelled()){
                loadExerciseTask.cancel(true);
            }
        }
        loadExerciseTask = new LoadExerciseTask();
        loadExerciseTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Compares the exercise type's preset UID with the names of four cardio mappings; these types
     * get the menu without the graph item.
     */
    private boolean isCardioType(String exType) {
        return exType.equals(ExTypeNameMapping.BICYCLE.name()) ||
                exType.equals(ExTypeNameMapping.AEROBICS.name()) ||
                exType.equals(ExTypeNameMapping.SWIMMING.name()) ||
                exType.equals(ExTypeNameMapping.LONG_DISTANCE.name());
    }


    /**
     * Resets the search term, attaches the adapter with its tool-button callback, and installs the
     * long-press handler. Both paths pick the menu by cardio type and leave the chosen exercise in
     * cur_ex_id for the menu actions.
     */
    private void initExerciseList(){
        searchLastTerm = "";
        // The tool callback receives the anchor view under "view" and the exercise id under
        // "ex_id".
        exerciseAdapter = new ExpListCatalogAdapter(getActivity(), new ArrayList<Catalog>(), new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                Log.d("LOG_TAG", "ex tool click");
                View v = (View) map.get("view");
                Long ex_id = (Long) map.get("ex_id");

                DbReader reader = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
                String exTypeId = reader.getExerciseById(ex_id).getType().getPresetUID();
                if (isCardioType(exTypeId)) {
                    exerciseActionToolsNoGraph.show(v);
                } else {
                    exerciseActionTools.show(v);
                }
                cur_ex_id = ex_id;
            }
        });
        exerciseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                // The id passed to a long-click on an ExpandableListView is a packed position, so
                // its type tells whether a group row or a child row was pressed.
                int itemType = ExpandableListView.getPackedPositionType(id);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int childPosition = ExpandableListView.getPackedPositionChild(id);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                    Exercise ex = (Exercise) exerciseAdapter.getChild(groupPosition, childPosition);
                    cur_ex_id = ex.getId();
                    DbReader reader = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
                    if (isCardioType(reader.getExerciseById(cur_ex_id).getType().getPresetUID())) {
                        exerciseActionToolsNoGraph.show(v);
                    } else {
                        exerciseActionTools.show(v);
                    }
                    return true;
                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // Group long-presses are consumed without action, so they show no menu.
                    ExpandableListView.getPackedPositionGroup(id);
                    return true;
                }
                // Any other position type is left unhandled.
                return false;
            }
        });
        exerciseList.setAdapter(exerciseAdapter);
        // Passing false marks the list as not filtered; SearchTask passes true while a term is
        // active.
        exerciseAdapter.setSearch(exerciseList, false);
    }

    /**
     * Inserts a new exercise from the dialog's name, description and type, with a null id and all
     * other columns empty; in picker mode it also appends the new id to the tr_id day and
     * schedules a sync. A SQLException is logged and not passed on to the caller.
     */
    protected void createExercise(Exercise exercise) {
        SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
        try {
            long ex_id = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceExercise(db, null, exercise.getName(), exercise.getDescription(),
                    exercise.getType().getId(), null, null, null, null, null, null, null, null, null, null, null, null, 0L, 0L, null, null, null, null, false);
            if (tr_id > 0) {
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertExerciseInProgramDayAtEnd(db, tr_id, ex_id);
                AndroidApplication.getInstance().delayedSync();
            }
        } catch (SQLException e) {
            Log.e("LOG_TAG", "Error while adding exercise", e);
        } finally {
            DBHelper.getInstance(AndroidApplication.getAppContext()).closeDatabase();
        }
    }

    /**
     * Two menus are kept: one with the graph item for ordinary types and one without it for cardio
     * types.
     */
    private void createExcerciseTools(){
        editExerciseDialog = new EditExerciseDialog();
        exerciseActionTools = QuickActionFactory.getInstance(getActivity());
        addActionsToExTools(exerciseActionTools, true);
        exerciseActionToolsNoGraph = QuickActionFactory.getInstance(getActivity());
        addActionsToExTools(exerciseActionToolsNoGraph, false);
    }

    /**
     * Items are added in the order Details, Equipment, Edit, History, optional Graph, Delete, and
     * both menus share one click listener.
     */
    private void addActionsToExTools(QuickAction exTools, boolean needGraph) {
        ActionItem renameItem = new ActionItem(ID_RENAME_EXERCISE, getResources().getString(R.string.edit));
        ActionItem historytem = new ActionItem(ID_HISTORY_EXERCISE, getResources().getString(R.string.history));
        ActionItem viewItem = new ActionItem(ID_VIEW_EXERCISE, getResources().getString(R.string.details));
        ActionItem removeItem = new ActionItem(ID_REMOVE_EXERCISE, getResources().getString(R.string.delete_1));
        ActionItem graphItem = new ActionItem(ID_GRAPH_BODY_PARAM, getResources().getString(R.string.graph));
        ActionItem editItem = new ActionItem(ID_EDIT_MEASURE, getString(R.string.edit_equipment));

        exTools.addActionItem(viewItem);
        exTools.addActionItem(editItem);
        exTools.addActionItem(renameItem);
        exTools.addActionItem(historytem);
        if (needGraph) exTools.addActionItem(graphItem);
        exTools.addActionItem(removeItem);
        exTools.setOnActionItemClickListener(quickActionClickListener);
    }

    /**
     * Opens a dialog for the max and step of the exercise type's non-temporal measures. Edits are
     * written to the database as they are typed, so the OK button only closes the dialog.
     */
    private void showEditMeasureDialog() {
        Exercise curExercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
        ArrayList<Measure> measures = curExercise.getType().getMeasures();
        // Temporal measures are dropped through the iterator, which allows removal while looping.
        for (Iterator<Measure> iterator = measures.iterator(); iterator.hasNext(); ) {
            Measure measure = iterator.next();
            if (measure.getType() == MeasureType.Temporal) {
                iterator.remove();
            }
        }

        View dialogLayout = layoutInflater.inflate(R.layout.edit_measure_dialog, null);

        // Fills the first row from the first remaining measure; max is shown as a whole number
        // (20.5 shows as 20), while step goes through formatDouble.
        if (!measures.isEmpty()) {
            ((TextView) dialogLayout.findViewById(R.id.dialog_title)).setText(getString(R.string.edit_equipment) +
                    " \"" + curExercise.getType().getLocalisedName() + "\"");

            ((TextView) dialogLayout.findViewById(R.id.first_measure)).setText(measures.get(0).getLocalisedName().toUpperCase());
            ((EditText) dialogLayout.findViewById(R.id.first_max)).setText(String.valueOf(measures.get(0).getMax().intValue()));
            ((EditText) dialogLayout.findViewById(R.id.first_step)).setText(formatDouble(measures.get(0).getStep()));
            ((EditText) dialogLayout.findViewById(R.id.first_max)).addTextChangedListener(new CustomTextWatcher((EditText) dialogLayout.findViewById(R.id.first_max), "max", curExercise.getType().getId(), measures.get(0).getId()));

            ((EditText) dialogLayout.findViewById(R.id.first_step)).addTextChangedListener(new CustomTextWatcher((EditText) dialogLayout.findViewById(R.id.first_step), "step", curExercise.getType().getId(), measures.get(0).getId()));

            // Only a count of exactly two fills the second row; any other non-zero count hides it.
            if (measures.size() == 2) {
                ((TextView) dialogLayout.findViewById(R.id.second_measure)).setText(measures.get(1).getLocalisedName().toUpperCase());
                ((EditText) dialogLayout.findViewById(R.id.second_max)).setText(String.valueOf(measures.get(1).getMax().intValue()));
                ((EditText) dialogLayout.findViewById(R.id.second_step)).setText(formatDouble(measures.get(1).getStep()));
                ((EditText) dialogLayout.findViewById(R.id.second_max)).addTextChangedListener(new CustomTextWatcher((EditText) dialogLayout.findViewById(R.id.second_max),  "max", curExercise.getType().getId(), measures.get(1).getId()));
                ((EditText) dialogLayout.findViewById(R.id.second_step)).addTextChangedListener(new CustomTextWatcher((EditText) dialogLayout.findViewById(R.id.second_step),  "step", curExercise.getType().getId(), measures.get(1).getId()));
            } else {
                dialogLayout.findViewById(R.id.second_measure).setVisibility(View.GONE);
                dialogLayout.findViewById(R.id.second_max).setVisibility(View.GONE);
                dialogLayout.findViewById(R.id.second_step).setVisibility(View.GONE);
            }
        }
        // With no editable measures the whole layout is replaced by a centred text view, so none
        // of the rows above are shown.
        if (measures.size() == 0) {
            TextView emptyStr = new TextView(getContext());
            emptyStr.setText(getString(R.string.empty));
            emptyStr.setGravity(Gravity.CENTER);
            dialogLayout = emptyStr;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        // the plain empty-state view has no ok button
        View okButton = dialogLayout.findViewById(R.id.ok_btn);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        dialog.show();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Fixes the width at 340 dp converted to pixels for the current density (680 pixels at a
        // density of 2.0), with the height wrapping the content.
        dialog.getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340, getContext().getResources().getDisplayMetrics()), WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing these flags lets the dialog's EditText fields take focus and the input method,
        // and the next line asks for the keyboard to show on open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Whole values print without a fraction in the default locale (5.0 gives "5"); other values
     * use Double's own text (2.5 gives "2.5").
     */
    public static String formatDouble(double d) {
        if(d == (long) d)
            return String.format(Locale.getDefault(), "%d", (long)d);
        else
            return String.format("%s", d);
    }

    /**
     * Saves one field of one measure for one exercise type each time its EditText changes, and
     * shows input errors on the enclosing TextInputLayout.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Column name written in MeasureExType, "max" or "step" as passed by
         * showEditMeasureDialog.
         */
        private String field;
        private long exTypeId;
        private long measureId;

        CustomTextWatcher(EditText editText, String field, long exTypeId, long measureId) {
            this.field = field;
            this.editText = editText;
            this.exTypeId = exTypeId;
            this.measureId = measureId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Empty text is ignored, leaving the stored value and any error as they are. A positive
         * number is saved at once; typing "2.5" in a step field sets step to 2.5 for the row
         * matching exTypeId and measureId. Zero, negatives and unparsable text such as "1,5" show
         * the error instead.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                try {
                    double val = Double.parseDouble(s.toString());
                    // Non-positive values are sent to the same catch as parse errors, so both show
                    // the error text.
                    if (val <= 0) throw new Exception();
                    getParent().setErrorEnabled(false);
                    DBHelper dbHelper = DBHelper.getInstance();
                    ContentValues cv = new ContentValues();
                    cv.put(field, val);
                    dbHelper.getWritableDatabase().update("MeasureExType", cv, "ex_type_id = ? and measure_id = ?",
                            new String[]{String.valueOf(exTypeId), String.valueOf(measureId)});
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    TextInputLayout parent = getParent();
                    parent.setError(getString(R.string.mistake));
                    parent.setErrorEnabled(true);
                }
            }
        }

        /**
         * Walks up from the EditText until it reaches a TextInputLayout, because other views may
         * wrap the field below that layout.
         */
        TextInputLayout getParent() {
            ViewParent parent = editText.getParent();

            while (!(parent instanceof TextInputLayout))
                parent = parent.getParent();

            return (TextInputLayout) parent;
        }
    }

    /**
     * Opens the graph screen with type 1 and the exercise id as entity_id.
     */
    private void startGraphActivity(Long exId) {
        Intent activity = new Intent(getActivity(), GraphMainActivity.class);
        activity.putExtra("type", 1);
        activity.putExtra("entity_id", exId);
        startActivity(activity);
    }

    /**
     * Open {@link ExerciseHistoryActivity}
     */
    private void openHistoryDetailActivity(long ex_id) {
        // Passes the exercise id with history_type 1.
        Intent intentOpenAct = new Intent(getActivity(), ExerciseHistoryActivity.class);
        intentOpenAct.putExtra("ex_id", ex_id);
        intentOpenAct.putExtra("history_type", 1);
        startActivity(intentOpenAct);
    }


    /**
     * Runs the search at once instead of waiting for the debounce, then drops focus; returning
     * false leaves the SearchView's own submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        search();
        searchView.clearFocus();
        return false;
    }

    /**
     * Starts a search only when the trimmed query differs from the last one, so adding a trailing
     * space does nothing. The previous search is cancelled without interruption, and its
     * onPostExecute discards the result through its isCancelled check. The new search runs on the
     * serial executor after any queued tasks.
     */
    public void search() {
        String term = searchView.getQuery().toString().trim();
        if (!term.equals(searchLastTerm)) {
            searchLastTerm = term;
            if(searchTaskInstance != null) {
                if(!searchTaskInstance.isCancelled()) {
                    searchTaskInstance.cancel(false);
                }
            }
            searchTaskInstance = new SearchTask();
            searchTaskInstance.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, searchLastTerm);
            // An empty term reloads the full list and also unfocuses the box.
            if (searchLastTerm.equals("")) {
                searchView.clearFocus();
            }
        }
    }

    /**
     * Debounces typing. Each change stamps lastKeyInterTime; if no watcher task is running, one
     * starts that wakes every 600 ms and runs search on the UI thread once more than 600 ms have
     * passed since the last keystroke. For keys at 0 and 300 ms, the checks near 600 ms (gap 300)
     * and 1200 ms (gap 900) make the search run at about 1200 ms. The loop ends early once the
     * fragment is no longer added.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        lastKeyInterTime = System.currentTimeMillis();
        if (textChangeControllThread == null || textChangeControllThread.getStatus() != AsyncTask.Status.RUNNING) {
            textChangeControllThread = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        while (true) {
                            Thread.sleep(600);
                            if (!isAdded()) break;
                            if ((System.currentTimeMillis() - lastKeyInterTime) > 600) {
                                if (getActivity() == null) {
                                    Log.d("LOG_TAG", "ExercisePageFragment.this.getActivity() null");
                                }
                                getActivity().runOnUiThread(new DelayedSearchAction(ExercisePageFragment.this));
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        //ignore
                    }
                    return null;
                }
            };
            textChangeControllThread.execute();
        }
        // Returning false lets the SearchView handle the change as usual.
        return false;
    }


    /**
     * When this page becomes visible, an empty search box is collapsed back to its icon.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateSearchViewState();
        }
    }

    /**
     * Posted to the UI thread by the debounce task, because search() reads the SearchView and
     * starts AsyncTasks, which must happen on the main thread.
     */
    private class DelayedSearchAction implements Runnable {
        ExercisePageFragment controller;

        public DelayedSearchAction(ExercisePageFragment controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.search();
        }
    }

    /**
     * Text left in the box keeps it expanded; only an empty query collapses it.
     */
    public void updateSearchViewState() {
        if (searchView != null) {
            String string = searchView.getQuery().toString();
            if (TextUtils.isEmpty(string)) {
                searchView.setIconified(true);
            }
        }
    }


    /**
     * Loads every catalog for the page off the main thread. onPreExecute hides the list behind the
     * loader, and either onPostExecute or onCancelled shows the list again.
     */
    public class LoadExerciseTask extends PriorityAsyncTask<Void, Void, List<Catalog>>{

        @Override
        protected List<Catalog> doInBackground(Void... params) {
            List<Catalog> catalogList = null;
            try {
                if (tr_id > 0) {
                    // Also reads the program day name here, off the main thread, for the
                    // picker-mode toasts.
                    trainingName = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayById(tr_id).getLocalisedName();
                }
                Long start = System.currentTimeMillis();
                catalogList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(tr_id);
                // In gym guide mode the last catalog returned by the reader is dropped from the
                // list.
                if(AndroidApplication.getInstance().isGymGuide()){
                    catalogList.remove(catalogList.size() - 1);
                }
                Log.d("LONG_EX_QUERY", "DUR: " + (System.currentTimeMillis() - start));
            } catch (Exception ex) {
                // Any failure yields null, and onPostExecute then keeps the current adapter
                // contents.
                Log.e("LOG_TAG", ex.getMessage(), ex);
                catalogList = null;
            }
            return catalogList;
        }

        @Override
        protected void onPostExecute(List<Catalog> catalogs) {
            try {
                // The adapter is replaced only when results exist, the task was not cancelled, and
                // the adapter, loader and activity are all still present; a null result only
                // restores the list's visibility.
                if (null != catalogs) {
                    if (!isCancelled()) {
                        if (null != exerciseAdapter)
                            if (null != searchLoader)
                                if (null != getActivity()) {
                    exerciseAdapter.clear();
                    exerciseAdapter.addAll(catalogs);
                    exerciseAdapter.notifyDataSetChanged();
                    searchLoader.setVisibility(View.GONE);
                    exerciseList.setVisibility(View.VISIBLE);
                    exerciseAdapter.setSearch(exerciseList, false);
                }
                    }
                } else {
                    searchLoader.setVisibility(View.GONE);
                    exerciseList.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Log.e("LOG_TAG", ex.getMessage(), ex);
            }
            // The base class's post-execute step runs after the UI update.
            super.onPostExecute(catalogs);
        }

        @Override
        protected void onPreExecute() {
            exerciseList.setVisibility(View.INVISIBLE);
            searchLoader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * A cancelled load restores the list so the page is not left behind the loader.
         */
        @Override
        protected void onCancelled() {
            searchLoader.setVisibility(View.GONE);
            exerciseList.setVisibility(View.VISIBLE);
        }

        /**
         * Same priority value as SearchTask.
         */
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Filters the catalogs off the main thread by case-insensitive substring match; an empty term
     * returns the catalogs unfiltered.
     */
    public class SearchTask extends PriorityAsyncTask<String, Void, List<Catalog>> {

        protected String term = "";
        @Override
        protected List<Catalog> doInBackground(String... params) {
            // Stored in the field so onPostExecute can tell the adapter whether a filter is
            // active.
            term = params[0];
            List<Catalog> catalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(tr_id);
            if (!term.equals("")) {
                List<Exercise> exToRemove = new ArrayList<>();
                List<Catalog> catToRemove = new ArrayList<>();
                // Items to drop are collected first and removed after each loop, because removing
                // inside an index loop would skip the next element.
                for (int i = 0; i < catalogs.size(); i++) {
                    Catalog catalog = catalogs.get(i);
                    // Null catalogs and catalogs without exercises are dropped whether or not
                    // anything could match.
                    if(catalog == null) {
                        catToRemove.add(catalog);
                        continue;
                    }
                    List<Exercise> exercises = catalog.getExercises();
                    if(exercises == null || exercises.size() <= 0){
                        catToRemove.add(catalog);
                        continue;
                    }

                    exToRemove.clear();
                    for (int j = 0; j < exercises.size(); j++) {
                        Exercise exercise = exercises.get(j);
                        // The search text joins name, description, user name, equipment, mechanics
                        // and primary and secondary muscles, each non-null one preceded by a
                        // space. For name "Bench press" and equipment "Barbell" with term "bar", "
                        // Bench press Barbell" contains "Bar" ignoring case, so the exercise
                        // stays; with term "squat" it is removed.
                        String cmp = "";
                        if (exercise.getName() != null) {
                            cmp += " " + exercise.getName();
                        }
                        if (exercise.getDescription() != null) {
                            cmp += " " + exercise.getDescription();
                        }
                        if (exercise.getUser_name() != null) {
                            cmp += " " + exercise.getUser_name();
                        }
                        if (exercise.getEquipment() != null) {
                            cmp += " " + exercise.getEquipment();
                        }
                        if (exercise.getMechanics() != null) {
                            cmp += " " + exercise.getMechanics();
                        }
                        if (exercise.getPrimary_muscle() != null) {
                            cmp += " " + exercise.getPrimary_muscle();
                        }
                        if (exercise.getSecondary_muscles() != null) {
                            cmp += " " + exercise.getSecondary_muscles();
                        }
                        if (!StringUtils.containsIgnoreCase(cmp, term)) {
                            exToRemove.add(exercise);
                        }
                    }
                    exercises.removeAll(exToRemove);
                    // A catalog whose exercises all failed the match is removed too, so no empty
                    // group is shown.
                    if (exercises.size() <= 0) {
                        catToRemove.add(catalog);
                    }
                }
                catalogs.removeAll(catToRemove);
            }
            return catalogs;
        }

        @Override
        protected void onPostExecute(List<Catalog> catalogs) {
            // Results of a search cancelled by a newer one are dropped here, as are results that
            // arrive after the adapter, loader or activity are gone.
            if (!isCancelled())
                if (null != exerciseAdapter) {
                    if (null != searchLoader) {
                        if (null != getActivity()) {
                            exerciseAdapter.clear();
                            exerciseAdapter.addAll(catalogs);
                            exerciseAdapter.notifyDataSetChanged();

                            searchLoader.setVisibility(View.GONE);
                            exerciseList.setVisibility(View.VISIBLE);
                            // True while a term is active, false for an empty term.
                            exerciseAdapter.setSearch(exerciseList, !term.isEmpty());
                        }
                    }
                }
            super.onPostExecute(catalogs);
        }

        @Override
        protected void onPreExecute() {
            exerciseList.setVisibility(View.INVISIBLE);
            searchLoader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            searchLoader.setVisibility(View.GONE);
            exerciseList.setVisibility(View.VISIBLE);
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * The add button and the Edit menu item both launch the wizard with this request code, and
     * only an OK result reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == INTENT_CREATE_EXERCISSE_CODE && resultCode == Activity.RESULT_OK){
            refreshList();
        }
    }
}
