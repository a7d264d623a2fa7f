/*
 * Shows the days of one training program as a vertical list, for either a catalog MockProgram or a
 * stored Program. A catalog program gets a read-only MockDaysRecyclerAdapter. A stored program
 * gets a DaysRecyclerAdapter with drag reordering, a per-row quick-action menu (edit, move,
 * delete) and create, edit and delete dialogs that write through DBHelper and then rebuild the
 * list. onResume picks the path by the runtime type of mProgram, and onSaveInstanceState and
 * onCreateView carry the program's id and kind across recreation. The row menu stores the tapped
 * day's id and view in fields that the menu's action handlers read later, and dialogReference
 * tracks the last dialog reported as shown so that it can be hidden.
 */
package ru.sollenix.gymapplib.training;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.DeletionDialog;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.EditProgramDayDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.SimpleItemTouchHelperCallback;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

public class ProgramItemFragment extends Fragment implements OnStartDragListener, UpdatePositionListener, DialogController {

    /**
     * Ids of the three quick-action menu items; the item click listener switches on them, so each
     * value must stay distinct.
     */
    private static final int ID_EDIT_TRAINING = 2;
    private static final int ID_MOVE_TRAINING = 3;
    private static final int ID_DELETE_TRAINING = 4;
    static final boolean GRID_LAYOUT = false;

    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private DaysRecyclerAdapter dbAdapter;
    /**
     * Holds either a MockProgram or a Program; the code picks a branch with instanceof and casts
     * otherwise, so any other type fails with ClassCastException in setDbProgramList or
     * onSaveInstanceState.
     */
    private Object mProgram;
    private QuickAction trainingActionTools;
    private View toolsView;
    /**
     * Id of the day whose row menu was last opened, set by the tools click listener; the edit and
     * delete handlers read it, so it always refers to the most recent menu tap.
     */
    private long cur_tr_id;
    private Integer movePosition;
    private EditDialog createInputTextDialog;
    private EditProgramDayDialog editProgramDayDialog;
    private DeletionDialog deleteTrainingDialog;
    private TrainingActivity activity;
    /**
     * Last dialog passed to onShowDialog; getAndSet swaps in a new value and returns the old one
     * in a single step, so the old dialog can be hidden.
     */
    private final AtomicReference<DialogHolder> dialogReference = new AtomicReference<>();

    /**
     * Used by ProgramPagerAdapter for each page; the argument must be a MockProgram or a Program.
     */
    public static ProgramItemFragment newInstance(Object program) {
        ProgramItemFragment fragment = new ProgramItemFragment();
        fragment.setProgram(program);
        return fragment;
    }

    public ProgramItemFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_training, container, false);
        // Assumes the host is a TrainingActivity; the FAB and openExerciseActivity calls further
        // down rely on this.
        activity = (TrainingActivity) getActivity();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // The dialogs and the menu are built once for each view creation; they need getResources()
        // and the activity field set above.
        createCreateTrDialog();
        createDeletionDialog();
        createTrainingTools();

        // When the framework recreates the fragment it uses the no-argument constructor, so
        // setProgram is never called and the program has to be reloaded from the id and kind saved
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Falls back to 0 if the key is missing.
            long programId = savedInstanceState.getLong("programId", 0);
            boolean isMock = savedInstanceState.getBoolean("isMock", false);

            mProgram = isMock ?
                    CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(programId) :
                    DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(programId);

        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshes any existing adapter first; the branch below then builds a new adapter anyway.
        if (dbAdapter != null) {
            dbAdapter.notifyDataSetChanged();
        }

        if (mProgram instanceof MockProgram)
            setDayList();
        else
            setDbProgramList();
    }

    /**
     * Keeps only the catalog days whose programId matches this program's id. longValue() compares
     * the numbers and not the identity of the Long objects. For example, with program id 3, only
     * the days with programId 3 are kept, in catalog order.
     */
    private void setDayList() {
        List<MockProgramDay> mDays = new ArrayList<>();

        for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList())
            if (mProgram instanceof MockProgram && programDay.getProgramId().longValue() == ((MockProgram) mProgram).getId().longValue())
                mDays.add(programDay);
        setMockProgramList(mDays);
    }

    /**
     * Installs the catalog adapter. Tapping start opens the exercise screen with this program's id
     * and the tapped position. The FAB is attached and shown, but the final setVisibility(GONE)
     * leaves it hidden for catalog programs.
     */
    public void setMockProgramList(List<MockProgramDay> mDays) {
        setRecyclerView();

        final MockProgram pr = (MockProgram) mProgram;
        final MockDaysRecyclerAdapter mockAdapter = new MockDaysRecyclerAdapter(CatalogProgramFactory.getInstance().fetchMockProgramObject(), mDays, pr.getContent(), this.getContext());

        mockAdapter.setStartProgramCallback(new MockDaysRecyclerAdapter.StartProgramCallback() {
            @Override
            public void call(MockProgramObject mockProgramObject, List<MockProgramDay> programDays, int position) {
                ((TrainingActivity) getActivity()).openExerciseActivity(pr.getId(), position);
            }
        });

        mRecyclerView.setAdapter(mockAdapter);

        ((TrainingActivity) getActivity()).getFab().attachToRecyclerView(mRecyclerView);
        ((TrainingActivity) getActivity()).getFab().show();
        mockAdapter.notifyDataSetChanged();
        activity.getFab().setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference and hides the last shown dialog, so that it does not stay open
        // after the fragment leaves its activity.
        hideDialog(dialogReference.getAndSet(null));
    }

    private void hideDialog(DialogHolder dialog) {
        if (dialog != null)
            dialog.hide();
    }

    /**
     * Builds a new adapter from a fresh database read on each call; refreshList relies on this to
     * show created, edited, deleted or moved days.
     */
    public void setDbProgramList() {
        setRecyclerView();

        final Program pr = (Program) mProgram;
        dbAdapter = new DaysRecyclerAdapter(CatalogProgramFactory.getInstance().fetchMockProgramObject(),
                DBHelper.getInstance(getContext()).READ.getProgramDayList(pr.getId(), false),
                "", getContext(), this, this);

        dbAdapter.setStartProgramCallback(new DaysRecyclerAdapter.StartProgramCallback() {
            @Override
            public void call(MockProgramObject mockProgramObject, List<ProgramDay> programDays, int position) {
                ((TrainingActivity) getActivity()).openExerciseActivity(pr.getId(), position);
            }
        });

        mRecyclerView.setAdapter(dbAdapter);

        ((TrainingActivity) getActivity()).getFab().attachToRecyclerView(mRecyclerView);
        ((TrainingActivity) getActivity()).getFab().show();
        dbAdapter.notifyDataSetChanged();

        dbAdapter.setToolsClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The keys "tools_view", "program_day" and "position" must match the ones the
                // adapter puts into the map.
                View v = (View) map.get("tools_view");
                ProgramDay program_day = (ProgramDay) map.get("program_day");
                // The fields set below are read only when a menu item is later tapped, so setting
                // them after show() still takes effect before any action runs.
                trainingActionTools.show(v);
                toolsView = v;
                movePosition = (Integer) map.get("position");
                cur_tr_id = program_day.getId();
            }
        });


        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(dbAdapter);
        // Detaches the previous helper before attaching a new one; otherwise each refresh would
        // add another helper to the same RecyclerView, and drags would be handled more than once.
        if (mItemTouchHelper != null)
            mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Returns false so the RecyclerView still gets every touch event after the parent is
        // allowed to intercept again.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Let the parent intercept touch events again
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
    }


    public void setRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

    }

    public void setProgram(Object program) {
        this.mProgram = program;
    }

    public Object getmProgram() {
        return mProgram;
    }

    private void createCreateTrDialog() {

        String title = getResources().getString(R.string.create_new_training);
        String positiveButton = getResources().getString(R.string.create);
        String negativeButton = getResources().getString(R.string.cancel_1);

        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {

            @Override
            public void onPositiveClick(String text) {

                // The new day goes into the program stored in the CURRENT_PROGRAM setting, which
                // falls back to the first program id; this is not necessarily the program shown
                // here. Its position is the current day count, so it is added last: with 4 days it
                // gets position 4.
                Long programId = ConfigManager.getInstance().get(SettingName.CURRENT_PROGRAM, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getFirstProgramId());
                // Surrounding whitespace is removed before saving; the input has already passed
                // the empty-string and existing-training validators set up below.
                String s = text.trim();
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.createProgramDay(s, programId, (long) DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayCount(programId));
                AndroidApplication.getInstance().delayedSync();
                Toast.makeText(getContext(), R.string.training_is_successfully_created, Toast.LENGTH_SHORT).show();
                refreshList();

            }

            @Override
            public void onNegativeClick() {
                createInputTextDialog.cancel();
            }
        };

        createInputTextDialog = DialogProvider.createInputTextDialog(getActivity(), title, positiveButton, negativeButton, new EmptyStringValidator(new TrainingExistValidator()), listener);

        // Reports the dialog when it appears, so that any previously shown dialog is hidden.
        createInputTextDialog.addOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onShowDialog(createInputTextDialog);
            }
        });

    }

    private void createTrainingTools() {
        ActionItem editItem = new ActionItem(ID_EDIT_TRAINING, getResources().getString(R.string.edit));
        ActionItem moveItem = new ActionItem(ID_MOVE_TRAINING, getResources().getString(R.string.move_1));
        ActionItem deleteItem = new ActionItem(ID_DELETE_TRAINING, getResources().getString(R.string.delete_1));
        trainingActionTools = QuickActionFactory.getInstance(getContext());
        trainingActionTools.addActionItem(editItem);
        trainingActionTools.addActionItem(moveItem);
        trainingActionTools.addActionItem(deleteItem);

        trainingActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                quickAction.getActionItem(pos);

                switch (actionId) {
                    case ID_EDIT_TRAINING:
                        // Reloads the day by id so that the dialog shows the stored name and
                        // description.
                        ProgramDay programDayById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayById(cur_tr_id);
                        showEditProgramDayDialog(programDayById);

                        break;

                    case ID_MOVE_TRAINING:

                        // Expects the tag of the tapped tools view to be a
                        // DaysRecyclerAdapter.MyViewHolder; the cast fails if it is not.
                        DaysRecyclerAdapter.MyViewHolder holder = (DaysRecyclerAdapter.MyViewHolder) toolsView.getTag();

                        dbAdapter.updateCardPos(holder);
                        break;

                    case ID_DELETE_TRAINING:
                        // The day's name is read fresh and inserted into the localized
                        // confirmation message before each show.
                        String tr_name = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayById(cur_tr_id).getLocalisedName();

                        deleteTrainingDialog.setMessage(String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_training_day), tr_name));
                        deleteTrainingDialog.show();

                        break;
                }
            }
        });

    }

    /**
     * Creates a new dialog for each edit. Confirming writes the new name and description into the
     * same ProgramDay object, replaces the stored row and rebuilds the list.
     */
    private void showEditProgramDayDialog(final ProgramDay programDayById) {

        editProgramDayDialog = new EditProgramDayDialog(getActivity(),
                programDayById.getLocalisedName(),
                programDayById.getDescription(), new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {

                // The map must contain "name" and "description"; a missing value causes a
                // NullPointerException at toString().
                programDayById.setName(map.get("name").toString());
                programDayById.setDescription(map.get("description").toString());

                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(programDayById);
                refreshList();

            }
        });
        editProgramDayDialog.show();

        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onShowDialog(editProgramDayDialog);
            }
        };
        editProgramDayDialog.addOnShowListener(onShowListener);

    }

    private void createDeletionDialog() {
        String title = getResources().getString(R.string.delete_training);
        String cancelButton = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);

        // Built with a null message; the delete action sets the real message just before each
        // show.
        deleteTrainingDialog = new DeletionDialog(activity, this, title, null, btnDel, cancelButton,
                new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {

                        // Deletes the day from the most recent menu tap.
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgramDay(cur_tr_id);
                        refreshList();
                        Toast.makeText(getContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteTrainingDialog.cancel();
                    }
                });

    }


    public void refreshList() {
        setDbProgramList();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is set in setDbProgramList, so drags can only start on stored-program
        // lists.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void changePosition(int from, int to) {
        // A drop in the same place is skipped; otherwise the affected positions are written and a
        // sync is scheduled.
        if (from != to) {
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.changeProgramDayPositions(getNewDayIdOrder(from, to));
            AndroidApplication.getInstance().delayedSync();
        }

    }

    /**
     * Reads the adapter's items, which are expected to be in their new order already, and maps the
     * id of each day between from and to (inclusive) to its index. For example, a move from 1 to 3
     * or from 3 to 1 maps the ids at indices 1, 2 and 3 to 1, 2 and 3. Days outside that range
     * keep their stored positions.
     */
    private Map<Long, Long> getNewDayIdOrder(int from, int to) {
        Map<Long, Long> map = new HashMap<>();

        List<ProgramDay> items = dbAdapter.getItems();

        int begin, end;
        if (from < to) {
            begin = from;
            end = to;
        } else {
            begin = to;
            end = from;
        }
        for (int i = begin; i <= end; i++) {

            ProgramDay item = items.get(i);
            Log.d("LOG_TAG", "item: " + item.getLocalisedName() + " pos: " + i);
            map.put(item.getId(), (long) i);
        }
        Log.d("LOG_TAG", "getNewIdOrder" + map);
        return map;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves the kind and id that onCreateView reads back after recreation.
        if (mProgram instanceof MockProgram) {
            outState.putBoolean("isMock", true);
            outState.putLong("programId", ((MockProgram) mProgram).getId());
        } else {
            outState.putBoolean("isMock", false);
            outState.putLong("programId", ((Program) mProgram).getId());
        }

    }

    @Override
    public void onShowDialog(DialogHolder dialog) {
        // Hides whichever dialog was shown before, so at most one tracked dialog stays visible.
        hideDialog(dialogReference.getAndSet(dialog));
    }
}
