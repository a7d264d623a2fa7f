/*
 * Drives the calculators tab under Robolectric: setUp builds a fresh guide screen, selects its
 * third tab and keeps the page's ListView, whose rows are the calculator cards. Every interaction
 * goes through that list. card scrolls a position into view and returns its row, open expands a
 * card's fields, and compute types two values and reads the result. option picks a card's menu
 * item and then forces a layout so later lookups see the changed list. Tests check computed
 * results, refusal of empty fields, and the menu's info, move, clear and delete actions, followed
 * by re-adding a card through the add button.
 */
package ru.sollenix.guide;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapp.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The guide's calculators: compute from entered values, info, move, clear, delete and re-add. */
@RunWith(RobolectricTestRunner.class)
public class CalcMainFragmentTest {

    private MainActivity main;
    private CalcMainFragment page;
    private ListView list;

    @Before
    public void setUp() {
        main = GuideScreens.main();
        page = GuideScreens.tab(main, 2, CalcMainFragment.class);
        list = page.getView().findViewById(android.R.id.list);
    }

    @Test
    public void computesEachCalculatorFromTheEnteredValues() {
        // The default measure system gives kg here; the settings tests expect the same number with
        // lb after switching to imperial.
        assertEquals("MAX WEIGHT:  114.24 kg", compute(0, "100", "5"));
        // The percentage rows come out as whole numbers by truncation: 0.95 × 114.24 = 108.53
        // shows as 108, and 0.90 × 114.24 = 102.82 as 102.
        assertTrue(text(card(0), R.id.percent_text_view).startsWith("95%=108\n90%=102\n"));
        assertEquals("WORKING WEIGHT:  88.90 kg", compute(1, "100", "5"));
        assertEquals("Repetitions: 6", compute(2, "120", "100"));
        // 81 kg at 1.80 m gives 81 / 1.8² = 25.00, which the label classes as overweight.
        assertEquals("BMI:25.00 Overweight", compute(3, "180", "81"));

        View calories = open(4);
        type(calories, R.id.age_field, "30");
        type(calories, R.id.weight_field, "80");
        type(calories, R.id.height_field, "180");
        ((Spinner) calories.findViewById(R.id.trainings_per_week_spinner)).setSelection(1);
        ((Spinner) calories.findViewById(R.id.weight_goal_spinner)).setSelection(2);
        calories.findViewById(R.id.calc_button).performClick();
        assertEquals("KCAL: 2873.13 kcal/day, Fats:63, Protein:237, Carbohydrates:337",
                text(calories, R.id.calc_value_text_view));

        type(calories, R.id.height_field, "180.5"); // the whole centimetres count
        calories.findViewById(R.id.calc_button).performClick();
        assertEquals("KCAL: 2873.13 kcal/day, Fats:63, Protein:237, Carbohydrates:337",
                text(calories, R.id.calc_value_text_view));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        View bmi = open(3);
        type(bmi, R.id.first_param_field, "180");
        bmi.findViewById(R.id.calc_button).performClick();
        // With the second field empty, the click sets an error on that field and leaves the result
        // label at its bare prefix.
        assertEquals("Enter a value", ((EditText) bmi.findViewById(R.id.second_param_field)).getError().toString());
        assertEquals("BMI:", text(bmi, R.id.calc_value_text_view));

        View calories = open(4);
        type(calories, R.id.age_field, "30");
        calories.findViewById(R.id.calc_button).performClick();
        // Weight and height are both empty here; the error is read from the height field, and the
        // result stays the bare prefix.
        assertEquals("Enter a value", ((EditText) calories.findViewById(R.id.height_field)).getError().toString());
        assertEquals("KCAL: ", text(calories, R.id.calc_value_text_view));
    }

    @Test
    public void infoMoveClearDeleteAndReAdd() {
        option(0, 0);
        // The info action shows a dialog, taken here as the latest dialog shown.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(info.getWindow().getDecorView()).containsAll(List.of("One-rep maximum",
                "Estimates the weight you can lift once from a weight and its repetitions")));
        info.dismiss();

        // move: the card is lifted and dropped onto the third place
        option(0, 1);
        View first = card(0);
        View handler = first.findViewById(R.id.handler);
        int[] at = new int[2];
        handler.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // The handle's window coordinates minus the list's window coordinates give the handle's
        // centre in the list's own coordinates, which is what dispatchTouchEvent on the list uses.
        float x = at[0] - listAt[0] + handler.getWidth() / 2f;
        float y = at[1] - listAt[1] + handler.getHeight() / 2f;
        // getTop is already relative to the list, so the drop point is the vertical centre of the
        // card at position 2.
        float to = card(2).getTop() + card(2).getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, to);
        touch(MotionEvent.ACTION_UP, x, to);
        // The lifted first card and the third card trade places; the working weight, BMI and
        // calories cards keep their positions.
        assertEquals(List.of("MAXIMUM REPETITIONS", "WORKING WEIGHT", "ONE-REP MAXIMUM", "BMI CALCULATOR", "DAILY CALORIES"), titles());

        // clear: the entered values and the result go
        compute(3, "180", "81");
        option(3, 2);
        assertEquals("BMI:", text(card(3), R.id.calc_value_text_view));
        assertEquals("", text(card(3), R.id.first_param_field));

        // delete, then add it back with the add button; it stays after a restart
        option(3, 3);
        // Five cards minus the deleted one.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(!titles().contains("BMI CALCULATOR"));
        page.getView().findViewById(R.id.fab).performClick();
        TestSupport.idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The add dialog offers only calculators that are not active, here just the deleted one.
        assertEquals(1, add.getListView().getAdapter().getCount());
        add.getListView().performItemClick(null, 0, 0);
        TestSupport.idle();
        // A re-added calculator goes to the end of the list.
        assertEquals("BMI CALCULATOR", titles().get(4));
        // A newly built parser, not the screen's own, also counts five active calculators.
        assertEquals(5, new DataParser(main).activeCalculators.size());
    }

    private String compute(int position, String first, String second) {
        View card = open(position);
        type(card, R.id.first_param_field, first);
        type(card, R.id.second_param_field, second);
        card.findViewById(R.id.calc_button).performClick();
        return text(card, R.id.calc_value_text_view);
    }

    /** Taps the card to show its fields, if they are hidden. */
    private View open(int position) {
        View card = card(position);
        if (card.findViewById(R.id.editing_container).getVisibility() != View.VISIBLE) {
            card.performClick();
            TestSupport.idle();
        }
        // The row is looked up again after the tap, since the list may have rebound its child
        // views.
        return card(position);
    }

    /** Picks an item of the card's options menu: info, move, clear, delete. */
    private void option(int position, int item) {
        ((Spinner) card(position).findViewById(R.id.spinner)).setSelection(item);
        TestSupport.idle();
        // Forces a measure and layout at the list's current size, so its child views reflect the
        // menu action before card reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        TestSupport.idle();
    }

    private View card(int position) {
        TestSupport.idle();
        // getChildAt counts only rows on screen, so an off-screen position is scrolled to first;
        // with rows 2 to 4 visible, position 4 is child 2.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            TestSupport.idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles come from the adapter's items, so off-screen rows count too; they are
            // upper-cased to compare with the headings the cards show.
            out.add(((Calculator) list.getAdapter().getItem(i)).title.toUpperCase());
        }
        return out;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys; the event goes back to the
        // pool once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        TestSupport.idle();
    }

    private static void type(View card, int field, String value) {
        ((EditText) card.findViewById(field)).setText(value);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
