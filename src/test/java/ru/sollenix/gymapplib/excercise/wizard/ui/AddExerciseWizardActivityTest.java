/*
 * Walks the own-exercise wizard page by page with its next button and checks its validation and
 * what it saves; setUp gives each test a fresh database. The first test goes through name, muscle,
 * equipment, photos and save. It then finds the exercise by name and inside the Biceps catalog.
 * The second test jumps to the last page with saveFromLastStep to trigger the name checks for a
 * blank name, a taken name, and a preset's name in other case. It then reopens the saved exercise
 * in edit mode and saves it under its unchanged name.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.main.ExerciseMainActivity;
import ru.sollenix.gymapplib.pro.AboutProDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An own exercise made with the wizard (name, muscles, equipment; photos locked when not pro). */
@RunWith(RobolectricTestRunner.class)
public class AddExerciseWizardActivityTest {
    private DBHelper db;

    @Before
    public void setUp() {
        db = TestSupport.freshDb();
    }

    @Test
    public void createsOwnExerciseThatTheCatalogShows() {
        ExerciseMainActivity catalog = TestSupport.start(ExerciseMainActivity.class);
        catalog.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        AddExerciseWizardActivity wizard = TestSupport.start(AddExerciseWizardActivity.class, intent);

        ((TextView) wizard.findViewById(R.id.et_ex_name)).setText("Hammer curl");
        next(wizard);
        ((Spinner) wizard.findViewById(R.id.spinner_core)).setSelection(1); // Biceps, after "no section"
        TestSupport.idle();
        next(wizard);
        Spinner equipment = wizard.findViewById(R.id.spinner_equipment);
        // More than one item means there is at least one choice besides position 0.
        assertTrue(equipment.getCount() > 1);
        equipment.setSelection(1);
        TestSupport.idle();
        next(wizard);

        // photos belong to the pro app: each slot shows a lock and offers the pro version
        RecyclerView photos = wizard.findViewById(R.id.recycler_photos);
        // Measuring and laying out the list by hand gives it child views, so getChildAt(0) can
        // return the first photo slot.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 2000);
        // 0 is View.VISIBLE, so the lock is shown on the first slot.
        assertEquals(0, photos.getChildAt(0).findViewById(R.id.lock).getVisibility());
        photos.getChildAt(0).findViewById(R.id.rl_photo).performClick();
        TestSupport.idle();
        // Clicking a locked slot shows the pro offer as a dialog fragment.
        assertTrue(wizard.getSupportFragmentManager().findFragmentByTag("") instanceof AboutProDialog);

        next(wizard); // save
        assertTrue(wizard.isFinishing());
        // The wizard finishes with RESULT_OK set.
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        // The name lookup gives the id, and the full record is then read by that id to check its
        // muscle and type.
        Exercise created = db.READ.getExerciseById(db.READ.getExerciseByName(db.getWritableDatabase(), "Hammer curl").getId());
        assertNotNull(created);
        assertEquals("Biceps", created.getPrimary_muscle().getName());
        // The stored type prints the same text as the spinner's second item.
        assertEquals(equipment.getItemAtPosition(1).toString(), created.getType().toString());
        boolean inBiceps = false;
        // Every catalog and each of its exercises is scanned. The flag turns true only when Hammer
        // curl is found inside the Biceps catalog.
        for (Catalog c : db.READ.getExerciseCatalogsExceptExInTr(-1L)) {
            for (Exercise e : c.getExercises()) {
                inBiceps |= c.getName().equals("Biceps") && e.getLocalisedName().equals("Hammer curl");
            }
        }
        assertTrue(inBiceps);
    }

    @Test
    public void refusesBlankOrTakenNameButLetsAnExerciseKeepItsOwn() {
        AddExerciseWizardActivity first = TestSupport.start(AddExerciseWizardActivity.class);
        ((TextView) first.findViewById(R.id.et_ex_name)).setText("Hammer curl");
        saveFromLastStep(first);
        assertTrue(first.isFinishing());
        // The first save succeeded, and this id is used later to open the exercise in edit mode.
        long id = db.READ.getExerciseByName(db.getWritableDatabase(), "Hammer curl").getId();

        AddExerciseWizardActivity wizard = TestSupport.start(AddExerciseWizardActivity.class);
        ViewPager pager = wizard.findViewById(R.id.pager);
        saveFromLastStep(wizard);
        // A blank name is refused with a toast, and the pager returns to the name page at index 0.
        assertEquals(wizard.getString(R.string.input_exercise_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        ((TextView) wizard.findViewById(R.id.et_ex_name)).setText("Hammer curl");
        saveFromLastStep(wizard);
        // A name that is already taken is refused the same way, and the wizard stays open.
        assertEquals(wizard.getString(R.string.exercise_with_this_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(wizard.isFinishing());
        ((TextView) wizard.findViewById(R.id.et_ex_name)).setText("dumbbell Curl"); // a preset's name
        saveFromLastStep(wizard);
        // This name differs from a preset's only in letter case, and it is still refused.
        assertFalse(wizard.isFinishing());

        // Passing the id under EDIT_EXERCISE_KEY opens the wizard in edit mode with its own title.
        Intent edit = new Intent().putExtra(AddExerciseWizardActivity.EDIT_EXERCISE_KEY, id);
        AddExerciseWizardActivity editor = TestSupport.start(AddExerciseWizardActivity.class, edit);
        assertEquals(editor.getString(R.string.edit_exercise), editor.getSupportActionBar().getTitle().toString());
        assertEquals("Hammer curl", ((TextView) editor.findViewById(R.id.et_ex_name)).getText().toString());
        saveFromLastStep(editor);
        // An exercise keeping its own name is not a clash, so the editor saves and finishes.
        assertTrue(editor.isFinishing());
    }

    /**
     * Page 3 is the last step. Pressing next there saves and runs the same checks as clicking
     * through every page.
     */
    private static void saveFromLastStep(AddExerciseWizardActivity wizard) {
        ((ViewPager) wizard.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.idle();
        next(wizard);
    }

    private static void next(AddExerciseWizardActivity wizard) {
        wizard.findViewById(R.id.next_button).performClick();
        TestSupport.idle();
    }
}
