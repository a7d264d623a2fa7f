/*
 * Shows training programs in an expandable list and lets the user create, rename and delete their
 * own programs. onCreateView builds the create, rename and delete dialogs and the rename/delete
 * pop-up once, and every onResume rebuilds the list. To rebuild, refreshPrograms calls
 * prepareListData, which gathers headers and children from the database and the bundled catalog
 * and hands them to setExpandableListView and then setListeners. A row's tools button stores that
 * program's id in cur_pr_tr_id, and the pop-up's rename and delete actions read it back later.
 * Create, delete and a changed rename each write through DBHelper, ask the application for a
 * delayed sync and rebuild the list.
 */
package ru.sollenix.guide.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramExpandableListAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.item.ItemClickEventsProvider;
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
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

public class ProgramPageFragment extends Fragment {
    /**
     * Action ids for the pop-up items; the listener in createTrainingTools switches on these
     * values, so the two must stay distinct.
     */
    private final static int ID_RENAME_TRAINING = 2;
    private final static int ID_DELETE_TRAINING = 4;

    /**
     * Static, so the value is shared by every instance and outlives a recreated fragment; -1 means
     * no group to reopen. It holds only the most recent expand: collapsing any group resets it to
     * -1 even if another group is still open.
     */
    private static int groupPosition = -1;
    private QuickAction trainingActionTools;
    private MaterialDialog deleteTrainingDialog;
    /**
     * Id of the program whose tools button was last tapped; the rename and delete actions act on
     * this id, so it has meaning only after a tools click.
     */
    private long cur_pr_tr_id;
    private ExpandableListView expListView;
    private ProgramExpandableListAdapter listAdapter;
    private EditDialog createInputTextDialog;
    private EditDialog renameTrainingDialog;
    /**
     * Root view kept for setExpandableListView, which looks up the list and the button in it
     * during onResume, so it has to be set in onCreateView first.
     */
    private View view;

    /**
     * Takes no arguments; everything shown is built from the database and the catalog when the
     * fragment resumes.
     */
    public static ProgramPageFragment newInstance() {
        ProgramPageFragment createPostcardPageFragment = new ProgramPageFragment();
        return createPostcardPageFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialogs are built here rather than in the constructor because they need
        // getResources() and getActivity(), which work only once the fragment is attached.
        View view = inflater.inflate(R.layout.program_fragment, null);
        createCreateTrDialog();
        createDeletionDialog();
        createRenameTrDialog();
        createTrainingTools();
        this.view = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here picks up programs changed while the fragment was paused; it also
        // installs a new adapter, so the previously open group has to be expanded again below.
        refreshPrograms();
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.llTraining);
        // Example: if the user last expanded group 2, the static field still holds 2 and that
        // group opens again; the index is reused as is, so this relies on the groups keeping the
        // same order.
        if (groupPosition != -1) {
            expListView.expandGroup(groupPosition);
        }
    }

    private void createRenameTrDialog() {
        String title = getResources().getString(R.string.rename_routine);
        String positiveButton = getResources().getString(R.string.rename_1);
        String negativeButton = getResources().getString(R.string.cancel_1);
        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String text) {
                // Reads the current name so that submitting the same name skips the write, the
                // sync and the rebuild.
                Program programDayById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id);
                if (text != null) {
                    if (!text.equals(programDayById.getLocalisedName())) {
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameProgram(cur_pr_tr_id, text);
                        AndroidApplication.getInstance().delayedSync();
                        refreshPrograms();
                    }
                }
                // The success toast and the close run whether or not anything was written, for
                // example when the unchanged name is submitted.
                Toast.makeText(getActivity(), R.string.training_is_successfully_renamed, Toast.LENGTH_SHORT).show();
                renameTrainingDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                renameTrainingDialog.cancel();
            }
        };
        // Here EmptyStringValidator is nested inside TrainingExistValidator, the reverse of the
        // create dialog's nesting.
        renameTrainingDialog = DialogProvider.createInputTextDialog(getActivity(), title, positiveButton, negativeButton, new TrainingExistValidator(new EmptyStringValidator()),
                listener);
    }

    private void createDeletionDialog() {

        String title = getResources().getString(R.string.delete_program);
        String cancelButton = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);

        // The message is null at this point; it is filled with the chosen program's name each time
        // the delete item is picked in createTrainingTools.
        deleteTrainingDialog = DialogProvider.createSimpleDialog(getActivity(),
                title,
                null,
                btnDel,
                cancelButton,
                new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Removes the program whose id the last tools click stored, then rebuilds
                        // the list.
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgram(cur_pr_tr_id);
                        AndroidApplication.getInstance().delayedSync();
                        refreshPrograms();
                        Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        // Rebuilding installs a new adapter, so group 0, the first header
                        // prepareListData added, is opened again here.
                        expListView.expandGroup(0);
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteTrainingDialog.cancel();
                    }
                });
    }

    private void refreshPrograms() {
        prepareListData();
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        Log.d("ROTATE_PROBLEM", "prepareListData");
        // Headers follow the order of ProgramCategory.values(). The map pairs each header with its
        // children: database Program rows for the user's group and catalog MockProgram objects for
        // the rest, hence List<?>.
        List<MockProgramTag> listDataHeader = new ArrayList<MockProgramTag>();
        HashMap<MockProgramTag, List<?>> listDataChild = new HashMap<MockProgramTag, List<?>>();
        // Adding child data
        for (ProgramCategory category :
                ProgramCategory.values()) {
            // the user's own programs come first, under a made-up tag 0, as in guide.training.ProgramActivity
            if (category == ProgramCategory.MY_PROGRAM) {
                MockProgramTag myProgramTag = new MockProgramTag();
                myProgramTag.setId(0L);
                myProgramTag.setName("my_program");
                listDataHeader.add(myProgramTag);
                // Children are read fresh from the database, so a program created or renamed a
                // moment ago shows up on this rebuild.
                listDataChild.put(myProgramTag, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList());
                continue;
            }
            // A category gets a header only when a catalog tag of type 1 has the category's first
            // tag id; if no tag matches, the category is left out of the list.
            for (MockProgramTag programTag :
                    CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
                // 0 - because only first action as program action
                if (programTag.getTypeId() == 1 &&
                        programTag.getId().equals(category.getProgramTagIds().get(0))) {
                    // header
                    listDataHeader.add(programTag);
                    //children
                    List<Long> childsIds = new ArrayList<>();
                    // Collects the ids of programs linked to any of the category's tags. Example:
                    // tags [5, 7] with links 5→10, 7→10 and 7→11 give childsIds [10, 10, 11].
                    for (long tagId :
                            category.getProgramTagIds()) {
                        for (MockProgramToTag programToTag :
                                CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramToTagList()) {
                            if (programToTag.getTagId() == tagId) {
                                childsIds.add(programToTag.getProgramId());
                            }
                        }
                    }
                    // Walking the catalog program list rather than childsIds puts children in
                    // catalog order and adds each list entry at most once; with the example above,
                    // programs 10 and 11 each appear once despite the repeated id.
                    List<MockProgram> childsNames = new ArrayList<>();
                    for (MockProgram program :
                            CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
                        if (childsIds.contains(program.getId())) {
                            childsNames.add(program);
                        }
                    }

                    listDataChild.put(programTag, childsNames); // Header, Child data

                }
            }
        }
        // The adapter is created in setExpandableListView, so it has to run before setListeners
        // registers callbacks on it.
        setExpandableListView(listDataHeader, listDataChild);
        setListeners();
    }

    /**
     * Multiplies by the density scale, so it turns dp into pixels despite its name: at density 3.0
     * an input of 50 gives 150.
     */
    private int getDipsFromPixel(int pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale);

    }

    public void setExpandableListView(List<MockProgramTag> listDataHeader,
                                      HashMap<MockProgramTag, List<?>> listDataChild) {

        // Looked up again on each rebuild, and a fresh adapter and fresh listeners are attached to
        // it every time.
        expListView = (ExpandableListView) view.findViewById(R.id.program_s_list);

        listAdapter = new ProgramExpandableListAdapter(getActivity(),
                listDataHeader,
                listDataChild,
                new ItemClickEventsProvider() {
                    @Override
                    public void setAdapterViewLongClickListener(AdapterView.OnItemLongClickListener listener) {
                        expListView.setOnItemLongClickListener(listener);
                    }

                    @Override
                    public void setExpandableChildClickListener(ExpandableListView.OnChildClickListener listener) {
                        expListView.setOnChildClickListener(listener);
                    }
                });

        // Places the group indicator near the right edge of the screen. Example: a 1080-pixel-wide
        // display at density 3.0 gives bounds 1080−150 = 930 to 1080−30 = 1050.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        (display).getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older versions
        // fall back to the absolute variant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expListView.setIndicatorBounds(width - getDipsFromPixel(50), width - getDipsFromPixel(10));
        } else {
            expListView.setIndicatorBoundsRelative(width - getDipsFromPixel(50), width - getDipsFromPixel(10));
        }

        // setting list adapter
        // Listview Group click listener
        expListView.setAdapter(listAdapter);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.attachToListView(expListView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the create dialog, passing the system input method manager to
                // its show call.
                createInputTextDialog.show((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            }
        });
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int position) {
                // Records the expanded group in the static field that onResume reads after the
                // next rebuild.
                groupPosition = position;
            }
        });
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int position) {
                groupPosition = -1;
            }
        });

    }

    /*
     *
     * Setting the listeners for the items.
     */
    private void setListeners() {
        // Invoked by the adapter when a child row is chosen; the adapter supplies isBlocked and
        // isMock for that row.
        listAdapter.setChildInfoReturnCallback(new ProgramExpandableListAdapter.ChildInfoReturnCallback() {

            @Override
            public void callIntent(List<?> programList,
                                   Object childProgram,
                                   int groupPosition,
                                   int childPosition,
                                   boolean isBlocked,
                                   String tagName,
                                   boolean isMock) {
                boolean isPro = AndroidApplication.getInstance().isProVersion();
                // if user not PRO - show dialog for PRO create
                if (isBlocked && !isPro) {
                    // A blocked program for a non-PRO user opens the PRO dialog instead of the
                    // training; its positive button picks the guide or the app market page by
                    // isGymGuide().
                    AboutProDialog.newInstance(new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> map) {
                            if (AndroidApplication.getInstance().isGymGuide()) {
                                new GuideProMarketPage().open(getActivity());
                            } else {
                                new AppProMarketPage().open(getActivity());
                            }
                        }
                    }).show(getActivity().getSupportFragmentManager(), "");
                }

                else {
                    // an own program (not a catalog one) opens from the database: pr_id -1
                    TrainingActivity.start(getActivity(), groupPosition, childPosition, isMock ? 0 : -1, null);
                    // When the hosting activity's intent carries requestCode 10, the activity is
                    // finished right after the training is started.
                    if (getActivity().getIntent().hasExtra("requestCode") && getActivity().getIntent().getExtras().getInt("requestCode") == 10) {
                        getActivity().getIntent().getExtras().clear();
                        getActivity().finish();
                    }
                }
            }
        });
        listAdapter.setToolsClickListener(new MapPositiveClickListener() {

            @Override
            public void positiveClick(Map<String, Object> map) {
                // The adapter puts the row's tools button under "tools_view", which anchors the
                // pop-up, and the row's Program under "program_day". Its id is stored for the
                // rename or delete action that follows.
                View v = (View) map.get("tools_view");
                Program program_day = (Program) map.get("program_day");
                trainingActionTools.show(v);
                cur_pr_tr_id = program_day.getId();
            }
        });

    }

    /*
     *
     * Creating the tools pop-up window.
     */
    private void createTrainingTools() {

        ActionItem renameItem;
        ActionItem deleteItem;

        renameItem = new ActionItem(ID_RENAME_TRAINING, getResources().getString(R.string.rename));
        deleteItem = new ActionItem(ID_DELETE_TRAINING, getResources().getString(R.string.delete_1));

        trainingActionTools = QuickActionFactory.getInstance(getActivity());
        trainingActionTools.addActionItem(renameItem);
        trainingActionTools.addActionItem(deleteItem);
        trainingActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(QuickAction quickAction,
                                    int pos,
                                    int actionId) {
                quickAction.getActionItem(pos);

                // here we can filter which action item was clicked with pos or actionId parameter
                switch (actionId) {

                    case ID_RENAME_TRAINING:
                        // Fetches the program again by the stored id so the rename dialog opens
                        // prefilled with its current localized name.
                        Program programDayById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        renameTrainingDialog.show(programDayById.getLocalisedName(), imm);
                        break;
                    case ID_DELETE_TRAINING:
                        String tr_name = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id)
                                .getLocalisedName();
                        // The message is rebuilt on each delete because cur_pr_tr_id changes
                        // between clicks; the format string receives the program's localized name.
                        deleteTrainingDialog.setMessage(String.format(
                                getResources().getString(R.string.are_you_sure_you_want_to_delete_training_program), tr_name));
                        deleteTrainingDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*
     *
     * Creating dialog window to set the name for training program.
     */
    private void createCreateTrDialog() {
        String title = getResources().getString(R.string.create_new_routine);
        String positiveButton = getResources().getString(R.string.create);
        String negativeButton = getResources().getString(R.string.cancel_1);
        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String text) {
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.createProgram(text);
                AndroidApplication.getInstance().delayedSync();
                Toast.makeText(getActivity(), R.string.routine_successfully_created, Toast.LENGTH_SHORT).show();
                refreshPrograms();
                // Group 0 is expanded so the new program is visible; it is the user's own group
                // only while MY_PROGRAM is the first ProgramCategory value.
                expListView.expandGroup(0);
                createInputTextDialog.cancel();

            }

            @Override
            public void onNegativeClick() {
                createInputTextDialog.cancel();
            }

        };
        // Here EmptyStringValidator wraps TrainingExistValidator, the reverse of the rename
        // dialog's nesting.
        createInputTextDialog = DialogProvider.createInputTextDialog(getActivity(), title, positiveButton, negativeButton,
                new EmptyStringValidator(new TrainingExistValidator()), listener);
    }
}
