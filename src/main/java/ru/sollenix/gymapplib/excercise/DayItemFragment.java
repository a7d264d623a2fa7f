/*
 * Shows the exercises of one training-program day in a reorderable list and lets the user act on
 * each exercise through a popup menu. The day is either a catalog day (MockProgramDay, read-only
 * actions) or a stored ProgramDay whose exercises can be commented, edited, moved and deleted.
 * onResume loads the day's exercises and setAdapter rebuilds the RecyclerView, its adapter, the
 * drag helper and the click callbacks each time. A tools tap records the chosen exercise in
 * cur_ex_id, toolsView and movePosition, then opens a popup whose listener uses those fields.
 * Writes go through DBHelper and are followed by refreshExercise, which rebuilds the list; only
 * the day's kind and id survive recreation.
 */
package ru.sollenix.gymapplib.excercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.ArrayUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.dialog.CommentExerciseDialog;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditExerciseDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.SimpleItemTouchHelperCallback;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

public class DayItemFragment extends Fragment implements OnStartDragListener, UpdatePositionListener, View.OnClickListener {


    /**
     * Action ids for the popup items; exActionToolsListener switches on these values, so each must
     * be distinct.
     */
    private static final int ID_COMMENT_EXERCISE = 2;
    private static final int ID_RENAME_EXERCISE = 5;
    private static final int ID_VIEW_EXERCISE = 4;
    private static final int ID_REMOVE_EXERCISE = 6;
    private static final int ID_MOVE_EXERCISE = 7;
    private static final int ID_STAT_EXERCISE = 8;
    private static final int ID_HISTORY_EXERCISE = 9;
    private static final int ID_EDIT_MEASURE = 10;
    private static final boolean GRID_LAYOUT = false;

    /**
     * Only filled in by onSaveInstanceState and read back in onCreateView; at other times the mode
     * comes from the runtime type of mDay.
     */
    @State
    protected boolean isMock;
    @State
    protected long dayId;

    private TrainingDayActivity activity;
    private FloatingActionButton fab;

    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView mRecyclerView;

    private ExercisesRecyclerAdapter mAdapter;
    private QuickAction exerciseActionToolsNoGraph;
    private QuickAction exerciseActionTools;
    /**
     * Exercises of a stored day as last loaded from the database; replaced on each resume or
     * refresh.
     */
    private List<Exercise> exerciseListInProgramDay;

    /**
     * Holds either a MockProgramDay or a ProgramDay; isMock() and the casts throughout depend on
     * which one it is.
     */
    private Object mDay;
    private LayoutInflater layoutInflater;
    private String trainingName;
    private MaterialDialog removeExerciseDialog;
    private EditExerciseDialog editExerciseDialog;
    private MapPositiveNegativeClickListener editExerciseDialoglistener;
    private MockProgramObject mProgramObject;
    /**
     * Adapter position of the row whose tools were tapped last, read from the adapter's data map.
     */
    private Integer movePosition;
    /**
     * Id of the exercise whose tools popup was opened last; every popup action and the delete and
     * measure dialogs act on this id.
     */
    private long cur_ex_id;
    private View toolsView;

    /**
     * The day is stored in a field, not in fragment arguments, so after recreation it is rebuilt
     * from the dayId and isMock that onSaveInstanceState saved.
     */
    public static DayItemFragment newInstance(MockProgramObject programObject, Object day, Activity activity) {
        DayItemFragment fragment = new DayItemFragment();
        fragment.setProgramObject(programObject);
        fragment.setDay(day);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercises_list, container, false);
        // Restores the @State fields isMock and dayId when a saved bundle is present.
        Icepick.restoreInstanceState(this, savedInstanceState);
        layoutInflater = inflater;

        activity = (TrainingDayActivity) getActivity();
        fab = activity.getFab();
        fab.setOnClickListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        editExerciseDialog = new EditExerciseDialog();

        // The popups are built here and again in onResume for catalog days, because
        // addActionToExTools picks items by isMock(), which reads mDay.
        createExcerciseTools();
        createRenameExDialog();
        createDeletionDialog();

        // After recreation mDay is looked up again by dayId, from the catalog for catalog days and
        // from the database otherwise.
        if (savedInstanceState != null) {
            mDay = isMock ? CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(dayId) :
                    DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayById(dayId);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decided by the class of mDay, so a day set through setDay chooses the mode without the
        // saved flag.
        if (isMock()) {
            trainingName = ((MockProgramDay) mDay).getName();
            setExercisesList((MockProgramDay) mDay);
            createExcerciseTools();
        } else {
            exerciseListInProgramDay = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseListInProgramDay(((ProgramDay) mDay).getId());
            trainingName = ((ProgramDay) mDay).getLocalisedName();
            setAdapter(exerciseListInProgramDay);
        }
    }

    private boolean isMock() {
        return mDay instanceof MockProgramDay;
    }


    /**
     * Filters the whole catalog exercise list down to the entries of this day; longValue()
     * compares the boxed ids by value instead of by reference.
     */
    private void setExercisesList(MockProgramDay day) {
        List<MockProgramExercise> exercises = new ArrayList<>();
        List<MockProgramExercise> all = CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramExercisesList();
        for (MockProgramExercise programExercise : all) {
            if (programExercise.getDayId().longValue() == day.getId().longValue())
                exercises.add(programExercise);
        }
        setAdapter(exercises);
    }

    /**
     * Exercise types matching one of these four preset names get the popup without the graph item.
     */
    private boolean isCardioType(String exType) {
        return (exType.equals(ExTypeNameMapping.BICYCLE.name()) || exType.equals(ExTypeNameMapping.AEROBICS.name()) ||
                exType.equals(ExTypeNameMapping.SWIMMING.name()) || exType.equals(ExTypeNameMapping.LONG_DISTANCE.name()) );
    }

    /**
     * The list is typed as List<?> because catalog days supply MockProgramExercise items and
     * stored days supply Exercise items; the adapter receives mDay to tell them apart.
     */
    private void setAdapter(List<?> list) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ExercisesRecyclerAdapter(getContext(), list, mDay, this, this);

        mAdapter.setStartProgramCallback(new ExercisesRecyclerAdapter.StartResultActivityCallback() {
            @Override
            public void call(Exercise exercise) {
                // In gym-guide mode, or when the activity was opened with the
                // "is_change_program_activity" extra, a tap opens the exercise description;
                // otherwise it opens result entry for that exercise and the activity's day.
                if (AndroidApplication.getInstance().isGymGuide() ||
                        ((TrainingDayActivity) getActivity()).getIntent().getBooleanExtra("is_change_program_activity", false)) {
                    startExerciseViewActivity(exercise);
                } else {
                    activity.openResultActivity(exercise.getId(), ((TrainingDayActivity) getActivity()).getDayId());
                }
            }
        });

        mAdapter.setToolsClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> dataMap) {
                // The adapter passes the tapped tools view, the row's exercise and its position
                // under the keys "tools_view", "exercise" and "position".
                View v = (View) dataMap.get("tools_view");
                Exercise exercise;
                // Catalog entries only carry a catalog exercise id, so the Exercise is read by
                // that master id to get its id and type.
                if (isMock()) {
                    MockProgramExercise mockExercise = (MockProgramExercise) dataMap.get("exercise");
                    exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(mockExercise.getExerciseId());
                    cur_ex_id = exercise.getId();
                } else {
                    exercise = (Exercise) dataMap.get("exercise");
                    cur_ex_id = exercise.getId();
                }
                // Cardio types have no graph, so they get the popup built without the graph item.
                if (isCardioType(exercise.getType().getPresetUID())) {
                    exerciseActionToolsNoGraph.show(v);
                } else {
                    exerciseActionTools.show(v);

                }
                // Kept so the move action can read the row's view holder from the tag of this
                // view.
                toolsView = v;
                movePosition = (Integer) dataMap.get("position");
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        ((TrainingDayActivity) getActivity()).getFab().attachToRecyclerView(this.mRecyclerView);
        ((TrainingDayActivity) getActivity()).getFab().show();

        // Each call replaces the adapter; the floating button is attached to the same RecyclerView
        // again and shown.
        mAdapter.notifyDataSetChanged();

        // for item touch
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // setAdapter runs on every resume and refresh, so the previous helper is detached first to
        // keep a single drag handler on the RecyclerView.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Lets the parent intercept touches again and returns false so the event still reaches the
        // RecyclerView and the drag helper.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
    }


    public void setDay(Object day) {
        mDay = day;
    }


    public void setProgramObject(MockProgramObject mProgramObject) {
        this.mProgramObject = mProgramObject;
    }


    /**
     * The edit dialog returns a map: keys containing "measure" hold a Measure to save for the type
     * under "exType", keys containing "exercise" hold the renamed Exercise; a sync is queued only
     * for the rename.
     */
    private void createRenameExDialog() {
        editExerciseDialoglistener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> data) {
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    if (key.contains("measure")) {
                        ExerciseType exerciseType = (ExerciseType) data.get("exType");
                        Measure measure = (Measure) data.get(key);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTypeMeasure(exerciseType.getId(), measure);
                    }
                    if (key.contains("exercise")) {
                        Exercise renamedExercise = (Exercise) data.get(key);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameExercise(renamedExercise.getId(), renamedExercise.getName());
                        AndroidApplication.getInstance().delayedSync();
                    }
                }

                Toast.makeText(getContext(), R.string.successfully_edited, Toast.LENGTH_SHORT).show();
                // Reloads the list so the new name or equipment values show at once.
                refreshExercise();
            }

            @Override
            public void negativeClick() {

            }
        };
    }


    /**
     * Two popups are kept: the full one and one without the graph item for cardio types.
     */
    private void createExcerciseTools() {
        exerciseActionTools = QuickActionFactory.getInstance(getContext());
        exerciseActionToolsNoGraph = QuickActionFactory.getInstance(getContext());
        addActionToExTools(exerciseActionTools, true);
        addActionToExTools(exerciseActionToolsNoGraph, false);

    }

    /**
     * Every popup gets description, equipment, history and optionally graph; only stored days add
     * comment, edit, move and delete, since those actions write to the day's records.
     */
    private void addActionToExTools(QuickAction exActionTools, boolean isNeedGraph) {
        ActionItem commentItem = new ActionItem(ID_COMMENT_EXERCISE, getResources().getString(R.string.comment));
        ActionItem renameItem = new ActionItem(ID_RENAME_EXERCISE, getResources().getString(R.string.edit));
        ActionItem statItem = new ActionItem(ID_STAT_EXERCISE, getResources().getString(R.string.graph));
        ActionItem historyItem = new ActionItem(ID_HISTORY_EXERCISE, getResources().getString(R.string.history));
        ActionItem moveItem = new ActionItem(ID_MOVE_EXERCISE, getResources().getString(R.string.move_1));
        ActionItem viewItem = new ActionItem(ID_VIEW_EXERCISE, getResources().getString(R.string.description));
        ActionItem removeItem = new ActionItem(ID_REMOVE_EXERCISE, getResources().getString(R.string.delete_1));
        ActionItem editItem = new ActionItem(ID_EDIT_MEASURE, getString(R.string.edit_equipment));
        exActionTools.addActionItem(viewItem);
        exActionTools.addActionItem(editItem);
        exActionTools.addActionItem(historyItem);
        if (isNeedGraph)
            exActionTools.addActionItem(statItem);
        if (!isMock()) {
            exActionTools.addActionItem(commentItem);
            exActionTools.addActionItem(renameItem);
            exActionTools.addActionItem(moveItem);
            exActionTools.addActionItem(removeItem);
        }

        exActionTools.setOnActionItemClickListener(this.exActionToolsListener);
    }

    /**
     * Shared by both popups; it relies on cur_ex_id, toolsView and trainingName having been set
     * before the popup was shown.
     */
    QuickAction.OnActionItemClickListener exActionToolsListener = new QuickAction.OnActionItemClickListener() {
        @Override
        @SuppressLint("StringFormatMatches")
        public void onItemClick(QuickAction source, int pos, int actionId) {
            source.getActionItem(pos);
            Log.d("LOG_TAG", "exerciseActionTools.onItemClick.actionId " + actionId);
            switch (actionId) {
                case ID_COMMENT_EXERCISE:
                    // Comments live on the link between a stored day and an exercise, so catalog
                    // days are skipped.
                    if (mDay instanceof ProgramDay) {
                        final ProgramToExercise programToExercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramToExerciseByDayAndExerciseId(((ProgramDay) mDay).getId(), cur_ex_id);

                        CommentExerciseDialog commentExerciseDialog = new CommentExerciseDialog(getContext(), programToExercise.getComment(), new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> data) {
                                String comment = (String) data.get("comment");
                                // The comment is written to the link row found above, then the
                                // list is rebuilt to show it.
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateProgramToExerciseCommentById(programToExercise.getId(), comment);
                                refreshExercise();
                            }

                            @Override
                            public void negativeClick() {
                            }
                        });
                        commentExerciseDialog.show();
                    }
                    break;
                case ID_RENAME_EXERCISE:
                    Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
                    editExerciseDialog.create(getActivity(), R.string.edit_exercise, editExerciseDialoglistener, exercise).build().show();
                    break;
                case ID_VIEW_EXERCISE:
                    Exercise exerciseForView = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
                    // Exercises with a null description get a toast instead of the viewer.
                    if (exerciseForView.getDescription() != null) {
                        startExerciseViewActivity(exerciseForView);
                    } else {
                        Toast.makeText(getContext(), R.string.no_description, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ID_REMOVE_EXERCISE:
                    Exercise exerciseForRemove = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
                    // The message is filled on each use with the exercise name and the day name
                    // set in onResume, then the dialog made in createDeletionDialog is shown.
                    removeExerciseDialog.setMessage(String.format(getResources().getString(R.string.Dialog_del_ex_msg), exerciseForRemove.getLocalisedName(), trainingName));
                    removeExerciseDialog.show();
                    break;
                case ID_MOVE_EXERCISE:
                    // The row is found through the view holder stored as the tag of the tools view
                    // that opened the popup.
                    mAdapter.updateCardPos((ExercisesRecyclerAdapter.MyViewHolder) toolsView.getTag());
                    break;
                case ID_STAT_EXERCISE:
                    activity.startGraphActivity(cur_ex_id);
                    break;
                case ID_HISTORY_EXERCISE:
                    activity.openHistoryDetailActivity(cur_ex_id);
                    break;
                case ID_EDIT_MEASURE:
                    showEditMeasureDialog();
                    break;
            }
        }
    };

    /**
     * Builds a dialog for editing the max and step of an exercise type's measures. Temporal
     * measures are dropped first, and only the first two remaining ones are shown. Each field gets
     * a CustomTextWatcher, so values are written to the database as they are typed and the OK
     * button only closes the dialog.
     */
    private void showEditMeasureDialog() {
        final Exercise curExercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
        ArrayList<Measure> measures = curExercise.getType().getMeasures();
        Iterator<Measure> measureIterator = measures.iterator();
        while (measureIterator.hasNext()) {
            if (measureIterator.next().getType() == MeasureType.Temporal) {
                measureIterator.remove();
            }
        }
        View dialogView = layoutInflater.inflate(R.layout.edit_measure_dialog, null);

        // The dialog title joins the equipment label and the type name in quotes.
        if (!measures.isEmpty()) {
            ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(getString(R.string.edit_equipment) + " \"" + curExercise.getType().getLocalisedName() + "\"");
            ((TextView) dialogView.findViewById(R.id.first_measure)).setText(measures.get(0).getLocalisedName().toUpperCase());
            ((EditText) dialogView.findViewById(R.id.first_max)).setText(String.valueOf(measures.get(0).getMax().intValue()));
            ((EditText) dialogView.findViewById(R.id.first_step)).setText(formatDouble(measures.get(0).getStep()));
            ((EditText) dialogView.findViewById(R.id.first_max)).addTextChangedListener(new CustomTextWatcher(((EditText) dialogView.findViewById(R.id.first_max)), "max", curExercise.getType().getId(), measures.get(0).getId()));
            ((EditText) dialogView.findViewById(R.id.first_step)).addTextChangedListener(new CustomTextWatcher(((EditText) dialogView.findViewById(R.id.first_step)), "step", curExercise.getType().getId(), measures.get(0).getId()));

            // With exactly two measures the second row is filled; with one, or more than two, the
            // second row is hidden.
            if (measures.size() == 2) {
                ((TextView) dialogView.findViewById(R.id.second_measure)).setText(measures.get(1).getLocalisedName().toUpperCase());
                ((EditText) dialogView.findViewById(R.id.second_max)).setText(String.valueOf(measures.get(1).getMax().intValue()));
                ((EditText) dialogView.findViewById(R.id.second_step)).setText(formatDouble(measures.get(1).getStep()));
                ((EditText) dialogView.findViewById(R.id.second_max)).addTextChangedListener(new CustomTextWatcher(((EditText) dialogView.findViewById(R.id.second_max)), "max", curExercise.getType().getId(), measures.get(1).getId()));
                ((EditText) dialogView.findViewById(R.id.second_step)).addTextChangedListener(new CustomTextWatcher(((EditText) dialogView.findViewById(R.id.second_step)), "step", curExercise.getType().getId(), measures.get(1).getId()));
            } else {
                dialogView.findViewById(R.id.second_measure).setVisibility(View.GONE);
                dialogView.findViewById(R.id.second_max).setVisibility(View.GONE);
                dialogView.findViewById(R.id.second_step).setVisibility(View.GONE);
            }

        }
        // With no non-temporal measures the whole layout is replaced by a centred "empty" text.
        if (measures.size() == 0) {
            TextView text = new TextView(getContext());
            text.setText(getString(R.string.empty));
            text.setGravity(Gravity.CENTER);
            dialogView = text;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setView(dialogView);
        final AlertDialog dialog = alert.create();

        // the plain "empty" text view has no OK button
        View okButton = dialogView.findViewById(R.id.ok_btn);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }
        dialog.show();
        // Display size is read into a Point but the width below is a fixed value.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is 340dp wide converted to pixels for the screen, e.g. 680 pixels at density
        // 2.0; the height wraps its content.
        dialog.getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340, getContext().getResources().getDisplayMetrics())
                , WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing these flags lets the fields take focus and the keyboard; the soft-input mode
        // then shows the keyboard on open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    /**
     * Whole numbers print without a fraction, e.g. 5.0 gives "5", while 2.5 is not equal to its
     * long cast 2 and prints as "2.5".
     */
    public static String formatDouble(double d) {
        return d == (long) d ? String.format(Locale.getDefault(), "%d", (long) d) : String.format("%s", d);
    }

    /**
     * The viewer gets the chosen id and the ordered ids of every exercise in the day, passed as a
     * primitive long array.
     */
    private void startExerciseViewActivity(Exercise exercise) {
        Intent intent = new Intent(getContext(), ExerciseViewActivity.class);
        List<Long> exerciseIdList = getExerciseIds();
        intent.putExtra("ex_id", exercise.getId());
        intent.putExtra("exercise_array", ArrayUtils.toPrimitive(exerciseIdList.toArray(new Long[exerciseIdList.size()])));
        startActivity(intent);
    }

    @NonNull
    private List<Long> getExerciseIds() {
        List<Long> exerciseIdList = new ArrayList<>();
        if (isMock()) {
            exerciseIdList = CatalogProgramFactory.getInstance().fetchMockProgramObject().extractExerciseIdFromProgramDay(((MockProgramDay) mDay).getId());
        } else
            exerciseIdList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdsInTraining(((ProgramDay) mDay).getId());
        return exerciseIdList;
    }


    /**
     * Built once per view with no message; ID_REMOVE_EXERCISE sets the message before each show.
     * That action exists only for stored days, which the ProgramDay cast relies on.
     */
    private void createDeletionDialog() {
        String title = getResources().getString(R.string.delete_exercise);
        String dialogNegativeText = getResources().getString(R.string.cancel_1);
        String dialogPositiveText = getResources().getString(R.string.delete_2);

        removeExerciseDialog = DialogProvider.createSimpleDialog(activity, title, null, dialogPositiveText, dialogNegativeText, new DialogProvider.SimpleDialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Removes only this exercise's link to the day, then rebuilds the list, shows a
                // toast and queues a sync.
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteExerciseFromProgramDay(((ProgramDay) mDay).getId(), cur_ex_id);
                refreshExercise();
                Toast.makeText(getContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
                AndroidApplication.getInstance().delayedSync();
            }

            @Override
            public void onNegativeClick() {
                removeExerciseDialog.cancel();
            }
        });
    }


    /**
     * Only stored days are reloaded; for catalog days nothing happens.
     */
    public void refreshExercise() {
        if (mDay instanceof ProgramDay) {
            exerciseListInProgramDay = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseListInProgramDay(((ProgramDay) mDay).getId());
            setAdapter(exerciseListInProgramDay);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a row's drag handle is pressed.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void changePosition(int from, int to) {
        // Nothing is written when the item is dropped where it started or when the day is a
        // catalog day.
        if (from != to && !isMock()) {
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.changeExercisePositionInProgramDay(((ProgramDay) mDay).getId(), getNewSortIdOrder(from, to));
        }
    }


    /**
     * Maps exercise id to new index for every position from the lower to the higher of from and
     * to, inclusive, reading the adapter's current items. For a move from 1 to 3 the map holds the
     * ids at indices 1, 2 and 3 with values 1, 2 and 3; rows outside that range keep their stored
     * order.
     */
    private Map<Long, Long> getNewSortIdOrder(int from, int to) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        List<Exercise> items = (List<Exercise>) mAdapter.getItems();
        int begin, end;
        if (from < to) {
            begin = from;
            end = to;
        } else {
            begin = to;
            end = from;
        }
        Exercise ex_from = items.remove(from);
        items.add(from, ex_from);
        for (int i = begin; i <= end; i++) {
            Exercise item = items.get(i);
            Log.d("LOG_TAG", "item: " + item.getLocalisedName() + " pos: " + i);
            map.put(item.getId(), Long.valueOf(i));
        }
        Log.d("LOG_TAG", "getNewIdOrder" + map);
        return map;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // The add screen gets the stored day's id; this cast expects mDay to be a
                // ProgramDay.
                activity.openAddExerciseActivity(((ProgramDay) mDay).getId());
                break;
        }
    }

    /**
     * Writes one column, named by field ("max" or "step"), of the MeasureExType row for one
     * exercise type and measure, on every text change.
     */
    private class CustomTextWatcher implements TextWatcher {
        private String field;
        private EditText editText;
        private long exTypeId, measureId;

        CustomTextWatcher(EditText editText, String field, long exTypeId, long measureId) {
            this.field = field;
            this.editText = editText;
            this.exTypeId = exTypeId;
            this.measureId = measureId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable data) {
            // Empty text is ignored, so clearing a field neither writes nor changes the error
            // shown.
            if (!data.toString().isEmpty()) {
                try {
                    double number = Double.parseDouble(data.toString());
                    // Zero and negative values are sent to the same error path as unparsable text:
                    // "0" and "abc" both show the error, while "2.5" clears it and is stored.
                    if (number <= 0) throw new Exception();

                    getParent().setErrorEnabled(false);
                    DBHelper dbHelper = DBHelper.getInstance();

                    ContentValues cv = new ContentValues();
                    cv.put(field, number);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Rows are matched by type id and measure id, so the change applies to that
                    // type wherever it is used.
                    db.update("MeasureExType", cv, "ex_type_id = ? and measure_id = ?", new String[]{String.valueOf(exTypeId), String.valueOf(measureId)});
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    TextInputLayout parent = getParent();
                    parent.setError(getString(R.string.mistake));
                    parent.setErrorEnabled(true);
                }
            }
        }

        /**
         * Walks up the view tree to the nearest TextInputLayout; the loop has no other exit, so
         * each watched field is expected to sit inside one.
         */
        TextInputLayout getParent() {
            for (ViewParent parent = editText.getParent();
                 ; parent = parent.getParent()) {
                if (parent instanceof TextInputLayout) {
                    return (TextInputLayout) parent;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the day's kind and id are saved; onCreateView uses them to load the day again from
        // the catalog or the database.
        if (mDay instanceof MockProgramDay) {
            isMock = true;
            dayId = ((MockProgramDay) mDay).getId();
        } else {
            isMock = false;
            dayId = ((ProgramDay) mDay).getId();
        }
        Icepick.saveInstanceState(this, outState);
    }
}
