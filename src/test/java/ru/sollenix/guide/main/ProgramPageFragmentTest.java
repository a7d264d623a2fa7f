/*
 * Tests the guide's first two tabs, each on a fresh main screen from setUp. A row of an expandable
 * list is reached by turning a group and child index into a packed position, then a flat position,
 * then a visible child by subtracting the first visible position. Clicks that start activities are
 * checked through the intent they leave, and a TrainingActivity is started from that intent to see
 * what it shows. Created and renamed programs are read back from DBHelper's READ object as well as
 * from the list.
 */
package ru.sollenix.guide.main;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.sollenix.guide.GuideScreens;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.main.ExercisePageFragment;
import ru.sollenix.gymapplib.training.TrainingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's exercises and programs tabs: open an exercise, a catalog program; create and rename an own one. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPageFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = GuideScreens.main();
    }

    @Test
    public void opensAnExerciseAndACatalogProgram() {
        ExercisePageFragment exercises = GuideScreens.tab(main, 0, ExercisePageFragment.class);
        ExpandableListView catalog = exercises.getView().findViewById(R.id.exercise_list);
        catalog.expandGroup(3);
        TestSupport.idle();
        // With groups 0 to 2 collapsed, flat rows 0 to 3 are group headers, so row 4 is the first
        // exercise of group 3.
        catalog.performItemClick(null, 4, 0);
        assertEquals(ExerciseViewActivity.class.getName(), TestSupport.nextStarted(main));

        ProgramPageFragment programs = GuideScreens.tab(main, 1, ProgramPageFragment.class);
        ExpandableListView list = programs.getView().findViewById(R.id.program_s_list);
        // With every group collapsed, the list's texts are just the group headers.
        assertEquals(List.of("My programs", "For women", "Beginner", "Strength", "Fat loss", "Single muscle group"),
                TestSupport.texts(list));
        list.expandGroup(2);
        TestSupport.idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        assertEquals("Beginner full body", ((TextView) list.getChildAt(flat - list.getFirstVisiblePosition())
                .findViewById(R.id.programListItem)).getText().toString());
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        TrainingActivity training = TestSupport.start(TrainingActivity.class, open);
        // The screen is titled with the group's name, not with the program's own name read from
        // the row.
        assertEquals("Beginner", training.getSupportActionBar().getTitle().toString());
        assertTrue(TestSupport.texts(training.getWindow().getDecorView()).contains("Workout A"));
    }

    @Test
    public void createsAndRenamesAnOwnProgram() {
        ProgramPageFragment programs = GuideScreens.tab(main, 1, ProgramPageFragment.class);
        ExpandableListView list = programs.getView().findViewById(R.id.program_s_list);
        programs.getView().findViewById(R.id.fab).performClick();
        MaterialDialog create = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name_input)).setText("Push pull");
        create.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        // The newest program is the last one in the list read from the database.
        List<Program> own = DBHelper.getInstance(main).READ.getProgramList();
        assertEquals("Push pull", own.get(own.size() - 1).getName());
        assertTrue(TestSupport.texts(list).contains("Push pull"));
        // a second program of that name is refused
        programs.getView().findViewById(R.id.fab).performClick();
        create = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name_input)).setText("Push pull");
        create.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        // The count is unchanged because the dialog refused the repeated name.
        assertEquals(own.size(), DBHelper.getInstance(main).READ.getProgramList().size());

        // Own programs are the children of group 0; the new one is its last child, at index
        // own.size() - 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, own.size() - 1));
        list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.imageMenuClick).performClick();
        // The popup item is matched by its shown text, the app's string for rename.
        popupItem(main.getString(R.string.rename)).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name_input)).setText("Upper lower");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        // The program is read back by id, so the check holds whatever the list order.
        assertEquals("Upper lower", DBHelper.getInstance(main).READ.getProgramById(own.get(own.size() - 1).getId()).getName());
        list.expandGroup(0);
        TestSupport.idle();
        assertTrue(TestSupport.texts(list).contains("Upper lower"));

        // and opens from the database, not from the catalog
        flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, own.size() - 1));
        // The last argument, the row id, is the child index here.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, own.size() - 1);
        TrainingActivity training = TestSupport.start(TrainingActivity.class, shadowOf(main).getNextStartedActivity());
        // The decor's texts also serve as the assertion message, showing what the screen held if
        // the check fails.
        assertTrue(TestSupport.texts(training.getWindow().getDecorView()).toString(),
                TestSupport.texts(training.getWindow().getDecorView()).contains("Upper lower"));
    }

    private static View popupItem(String title) {
        // The app's latest popup window is the one the menu icon opened; its content is taken as a
        // LinearLayout of TextView items.
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        LinearLayout items = (LinearLayout) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no popup item " + title);
    }
}
