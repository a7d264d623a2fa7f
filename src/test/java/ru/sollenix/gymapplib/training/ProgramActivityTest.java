/*
 * Robolectric tests of the program list screen. setUp starts ProgramActivity on a database from
 * TestSupport.freshDb() and keeps its ExpandableListView, whose headers are "My programs" followed
 * by five catalog categories. Rows are reached by expanding a group and turning a (group, child)
 * pair into a flat list position. Each test then checks which activity a click starts, or whether
 * an AboutProDialog fragment was added instead. popupItem is shared with ProgramManagementTest.
 */
package ru.sollenix.gymapplib.training;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.pro.AboutProDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My programs and the catalog categories, search, locked categories; the pro gate of a catalog copy. */
@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    private ProgramActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        TestSupport.freshDb();
        activity = TestSupport.start(ProgramActivity.class);
        list = activity.findViewById(R.id.program_s_list);
    }

    @Test
    public void showsCategoriesAndOpensAFreeCatalogProgram() {
        // No group is expanded yet, so the collected texts are just the six headers, in list
        // order.
        List<String> texts = TestSupport.texts(list);
        assertEquals(List.of("My programs", "For women", "Beginner", "Strength", "Fat loss", "Single muscle group"), texts);

        // Group 2 is "Beginner"; its first program is free, so clicking it starts
        // TrainingActivity.
        View row = row(2, 0);
        assertEquals("Beginner full body", ((TextView) row.findViewById(R.id.programListItem)).getText().toString());
        click(2, 0);
        assertEquals(TrainingActivity.class.getName(), TestSupport.nextStarted(activity));
    }

    @Test
    public void lockedCategoryShowsTheProOfferInsteadOfTheProgram() {
        // Group 3 is "Strength": its row is shown, but a click must add the pro dialog and start
        // no activity.
        assertEquals("Strength split", ((TextView) row(3, 0).findViewById(R.id.programListItem)).getText().toString());
        click(3, 0);
        assertTrue(aboutProShown());
        assertNull(TestSupport.nextStarted(activity));
    }

    @Test
    public void searchFindsCatalogProgramsByNameAndByTag() {
        // while searching, the group headers give way to the matching programs
        search("arm");
        assertEquals(List.of("Arm blaster"), TestSupport.texts(list));

        // "Women" is the name of a tag of "Toned at home", not of the program
        search("women");
        assertTrue(TestSupport.texts(list).contains("Toned at home"));

        // clearing the field searches by itself once typing pauses
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);
        // setQuery with submit false runs no search itself, so the main looper clock is moved on
        // by a second to let the delayed search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Allows up to 20 extra idles until all six groups are back, so the check does not depend
        // on how many steps the refresh takes.
        for (int i = 0; i < 20 && list.getExpandableListAdapter().getGroupCount() < 6; i++) {
            TestSupport.idle();
        }
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void copyingACatalogProgramFromTheListNeedsPro() {
        // Group 1 is "For women"; Edit in its first row's menu would copy a catalog program, which
        // must show the pro offer instead.
        row(1, 0).findViewById(R.id.imageMenuClick).performClick();
        popupItem("Edit").performClick();
        TestSupport.idle();
        assertTrue(aboutProShown());
    }

    private void search(String term) {
        SearchView searchView = activity.findViewById(R.id.search_view);
        searchView.setQuery(term, true);
        TestSupport.idle();
    }

    /**
     * getChildAt counts only views on screen, so the first visible position is subtracted from the
     * flat one. With only group 2 open, its child 0 comes after headers 0 to 2, at flat position
     * 3.
     */
    private View row(int group, int child) {
        list.expandGroup(group);
        TestSupport.idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private void click(int group, int child) {
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row(group, child), flat, child);
        TestSupport.idle();
    }

    /**
     * Returns true as soon as any fragment in the support manager is an AboutProDialog.
     */
    private boolean aboutProShown() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutProDialog) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static and package-private so ProgramManagementTest can reuse it. It expects the latest
     * popup window's content to be a LinearLayout of TextViews, one per item, and fails naming the
     * title when none matches.
     */
    static View popupItem(String title) {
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
