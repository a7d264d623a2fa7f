/*
 * Robolectric tests of program and day management, driven through ProgramActivity's list,
 * TrainingActivity's toolbar popup and day cards, and StartTrainingActivity's settings menu, on a
 * fresh database held in db. Each action is confirmed through the MaterialDialog that ShadowDialog
 * reports last. Results are then read back from db.READ and db.CFG rather than from the screen.
 * Own programs are made with db.WRITE.createProgram before a screen starts and appear in group 0
 * of the list. Catalog programs are matched to their ids by name through CatalogProgramFactory.
 */
package ru.sollenix.gymapplib.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.main.StartTrainingActivity;
import ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rename, edit, copy and delete programs, make one current, add, edit, move and delete days. */
@RunWith(RobolectricTestRunner.class)
public class ProgramManagementTest {

    private DBHelper db;

    @Before
    public void setUp() {
        db = TestSupport.freshDb();
    }

    @Test
    public void renamesEditsAndDeletesAnOwnProgramFromTheList() {
        // The program is created before the activity starts, so the list built at start already
        // holds "Mine", as child 1 of group 0.
        long id = db.WRITE.createProgram("Mine");
        ProgramActivity programs = TestSupport.start(ProgramActivity.class);
        ExpandableListView list = programs.findViewById(R.id.program_s_list);

        // popupItem reads the latest popup window, so the row menu is reopened through tools
        // before each action.
        tools(list, 1);
        ProgramActivityTest.popupItem(programs.getString(R.string.rename)).performClick();
        MaterialDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.name_input)).setText("Upper lower");
        // The new name is checked in the database, not in the list.
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Upper lower", db.READ.getProgramById(id).getName());

        tools(list, 1);
        ProgramActivityTest.popupItem(programs.getString(R.string.edit)).performClick();
        // For an own program, Edit opens no dialog. It starts the wizard with the program id under
        // EDIT_PROGRAM_KEY; the default of 0 makes a missing extra fail.
        Intent edit = shadowOf(programs).getNextStartedActivity();
        assertEquals(AddProgramWizardActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra(AddProgramWizardActivity.EDIT_PROGRAM_KEY, 0));

        tools(list, 1);
        ProgramActivityTest.popupItem(programs.getString(R.string.delete_1)).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Only one child of group 0 is left once "Mine" is gone.
        assertNull(db.READ.getProgramById(id));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void copiesAFreeCatalogProgramAndMakesItCurrent() {
        TrainingActivity training = openFromProgramList(2, 0); // Beginner: "Beginner full body"
        // Making a catalog program current stores its catalog id under CURRENT_PROGRAM_MY;
        // catalogId finds that id by name.
        popupMenuItem(training, R.string.menu_make_current);
        assertEquals(catalogId("Beginner full body"), db.CFG.get(SettingName.CURRENT_PROGRAM_MY));

        // Edit on a catalog program asks to copy it. Confirming appends the copy to the user's
        // programs, so it is taken from the end of getProgramList.
        popupMenuItem(training, R.string.edit);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        List<Program> mine = db.READ.getProgramList();
        Program copy = mine.get(mine.size() - 1);
        assertEquals("Beginner full body", copy.getName());
        List<ProgramDay> days = db.READ.getProgramDayList(copy.getId(), false);
        assertEquals(2, days.size());
        assertEquals("Workout A", days.get(0).getName());
        assertEquals(4, db.READ.getExerciseIdsInTraining(days.get(0).getId()).size());
        assertTrue(copy.getTagTable().getTrainingLevel() != null);
    }

    @Test
    public void choosesTheCurrentProgramFromTheStartScreen() {
        // The settings action opens a popup whose "set current" item launches ProgramActivity in
        // choose mode. The main looper clock is then moved on by 200 ms before the started intent
        // is read.
        StartTrainingActivity start = TestSupport.start(StartTrainingActivity.class);
        popupMenuItem(start, R.id.action_settings, R.string.menu_set_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent choose = shadowOf(start).getNextStartedActivity();
        assertTrue(choose.getBooleanExtra(ProgramActivity.EXTRA_KEY_CHANGE_CURRENT, false));

        // Started with that same intent, the list runs in choose mode: no fab, and rows with a
        // check box that the toolbar action saves.
        ProgramActivity programs = TestSupport.start(ProgramActivity.class, choose);
        assertEquals(View.GONE, programs.findViewById(R.id.fab).getVisibility());
        // Group 1 child 0 is "Toned at home"; ticking it and pressing the choose action makes it
        // current and finishes the screen.
        row(programs.findViewById(R.id.program_s_list), 1, 0).findViewById(R.id.checkExercise).performClick();
        shadowOf(programs).clickMenuItem(R.id.action_choose_exercise);
        assertEquals(catalogId("Toned at home"), db.CFG.get(SettingName.CURRENT_PROGRAM_MY));
        assertTrue(programs.isFinishing());

        // A new start screen reads the setting back, and the program name must appear somewhere in
        // its decor view.
        start = TestSupport.start(StartTrainingActivity.class);
        assertTrue(TestSupport.texts(start.getWindow().getDecorView()).contains("Toned at home"));
    }

    @Test
    public void addsMovesEditsAndDeletesDaysThenTheProgram() {
        long id = db.WRITE.createProgram("Mine");
        // "Mine" is child 1 of group 0, so this opens its own page.
        TrainingActivity training = openFromProgramList(0, 1);
        addDay(training, "Legs");
        addDay(training, "Arms");
        assertEquals(List.of("Legs", "Arms"), dayNames(id));

        RecyclerView cards = cards(training, id);
        // Move only shows the drag handle. The drag itself is played by calling onItemMove(1, 0)
        // on the adapter, which must store the new order.
        dayTools(training, card(cards, "Arms"), R.string.move_1);
        assertEquals(View.VISIBLE, card(cards, "Arms").findViewById(R.id.imageDragCard).getVisibility());
        ((DaysRecyclerAdapter) cards.getAdapter()).onItemMove(1, 0); // the drag that follows
        assertEquals(List.of("Arms", "Legs"), dayNames(id));

        // cards is called afresh after each change, so the search runs on the page as it stands
        // after the refresh.
        dayTools(training, card(cards(training, id), "Arms"), R.string.edit);
        MaterialDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Arms and shoulders");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("Arms and shoulders", "Legs"), dayNames(id));

        dayTools(training, card(cards(training, id), "Legs"), R.string.delete_1);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("Arms and shoulders"), dayNames(id));

        // Deleting from the program's own page removes it from the database and finishes
        // TrainingActivity.
        popupMenuItem(training, R.string.delete_1);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(db.READ.getProgramById(id));
        assertTrue(training.isFinishing());
    }

    /**
     * Clicks the row the same way as ProgramActivityTest.click, then starts TrainingActivity with
     * the very intent the list fired, so the page gets the list's extras.
     */
    private TrainingActivity openFromProgramList(int group, int child) {
        ProgramActivity programs = TestSupport.start(ProgramActivity.class);
        ExpandableListView list = programs.findViewById(R.id.program_s_list);
        View row = row(list, group, child);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row, flat, child);
        Intent next = shadowOf(programs).getNextStartedActivity();
        return TestSupport.start(TrainingActivity.class, next);
    }

    /**
     * Compares exact names over the catalog list; the first match wins, and an unknown name fails
     * the test.
     */
    private static Long catalogId(String name) {
        for (MockProgram program : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
            if (program.getName().equals(name)) {
                return program.getId();
            }
        }
        throw new AssertionError("no catalog program " + name);
    }

    private void addDay(TrainingActivity training, String name) {
        // A day is added through the fab's name dialog and confirmed with its positive button.
        training.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Names come straight from the database in its stored order, so the move and rename checks do
     * not rest on what the cards show.
     */
    private List<String> dayNames(long programId) {
        List<String> names = new ArrayList<>();
        for (ProgramDay day : db.READ.getProgramDayList(programId, false)) {
            names.add(day.getName());
        }
        return names;
    }

    /** The day cards of the page that shows the given program. */
    private static RecyclerView cards(TrainingActivity training, long programId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets a refreshed list lay out its cards
        for (Fragment f : training.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgramItemFragment && f.getView() != null
                    && ((ProgramItemFragment) f).getmProgram() instanceof Program
                    && ((Program) ((ProgramItemFragment) f).getmProgram()).getId() == programId) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no page for program " + programId);
    }

    /**
     * Returns the first laid-out card whose collected texts include the day name as a whole entry.
     */
    private static View card(RecyclerView cards, String day) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (TestSupport.texts(cards.getChildAt(i)).contains(day)) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + day);
    }

    /**
     * Opens a card's own menu, picks the item with that string resource, then idles.
     */
    private static void dayTools(TrainingActivity training, View card, int item) {
        card.findViewById(R.id.imageMenuClick).performClick();
        ProgramActivityTest.popupItem(training.getString(item)).performClick();
        TestSupport.idle();
    }

    private static void tools(ExpandableListView list, int child) {
        row(list, 0, child).findViewById(R.id.imageMenuClick).performClick();
    }

    /**
     * Same lookup as ProgramActivityTest.row, made static for the static helpers here.
     */
    private static View row(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        TestSupport.idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /**
     * TrainingActivity's popup is opened through its action_day_menu view.
     */
    private static void popupMenuItem(TrainingActivity training, int title) {
        popupMenuItem(training, R.id.action_day_menu, title);
    }

    /** The toolbar's "more" action opens a popup menu; picks the item with that title. */
    private static void popupMenuItem(Activity activity, int action, int title) {
        activity.findViewById(action).performClick();
        TestSupport.idle();
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        // The menu's ListView may be nested inside the popup view, so findList searches for it
        // depth-first.
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getCount(); i++) {
            // Item views are built from the adapter rather than taken from the list's children,
            // and the click passes the adapter's own item id.
            View item = items.getAdapter().getView(i, null, items);
            if (TestSupport.texts(item).contains(activity.getString(title))) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /**
     * Returns the first ListView met depth-first, or null. The loop condition ends at once for a
     * view that is not a ViewGroup.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Idles before reading the latest dialog. Any dialog that is not a MaterialDialog fails here
     * with ClassCastException.
     */
    private static MaterialDialog latestDialog() {
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (MaterialDialog) dialog;
    }
}
