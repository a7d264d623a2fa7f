/*
 * Walks AddProgramWizardActivity through its pages: a name page, a tags page with goal and level
 * spinners, and a photo page, where the last next click saves. page finds a page's root view among
 * the support fragments by class, and nameField takes that view's first child. next clicks the
 * next button and idles so fragment changes and posted work finish before the next step. The tests
 * create a program from ProgramActivity's FAB, edit one passed by EDIT_PROGRAM_KEY, reject bad
 * names by toast, and restore the wizard from a state bundle that has passed through a parcel.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.training.ProgramActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A program made with the wizard (name, tags; the photo is pro) from My programs' add button. */
@RunWith(RobolectricTestRunner.class)
public class AddProgramWizardActivityTest {

    private DBHelper db;

    @Before
    public void setUp() {
        db = TestSupport.freshDb();
    }

    @Test
    public void createsAProgramWithNameAndTagsWhileThePhotoStaysLocked() {
        ProgramActivity programs = TestSupport.start(ProgramActivity.class);
        programs.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(programs).getNextStartedActivity();
        assertEquals(AddProgramWizardActivity.class.getName(), next.getComponent().getClassName());

        AddProgramWizardActivity wizard = TestSupport.start(AddProgramWizardActivity.class, next);
        nameField(wizard).setText("Push pull legs");
        next(wizard);
        ((Spinner) page(wizard, ProgramTagsFragment.class).findViewById(R.id.spinner_goal)).setSelection(1);
        ((Spinner) page(wizard, ProgramTagsFragment.class).findViewById(R.id.spinner_level)).setSelection(2);
        // Idling lets the spinner selection callbacks run before the page is left. Positions 1 and
        // 2 are stored as values()[0] and values()[1], as the assertions below show.
        TestSupport.idle();
        next(wizard);

        View photo = page(wizard, ProgramPhotoFragment.class);
        // The app is not pro, so the photo page shows its lock. Clicking the photo opens
        // AboutProDialog and starts no activity such as an image picker.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.lock).getVisibility());
        photo.findViewById(R.id.rl_photo).performClick();
        TestSupport.idle();
        assertTrue(aboutProShown(wizard));
        assertNull(shadowOf(wizard).getNextStartedActivity());

        next(wizard); // "Save" on the last page
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // The program is looked up by the name typed on the first page, so a save under any other
        // name would make this null.
        Program program = db.READ.getProgramByName(db.getWritableDatabase(), "Push pull legs");
        TagTable tags = program.getTagTable();
        assertEquals(MainGoalTag.values()[0], tags.getMainGoalTag());
        assertEquals(TrainingLevel.values()[1], tags.getTrainingLevel());
        // The workout-type tag was never chosen, so it stays null.
        assertNull(tags.getWorkoutType());

        SearchView search = programs.findViewById(R.id.search_view);
        // ProgramActivity, still alive behind the wizard, filters its list on the submitted query.
        // Only the new program matches "push".
        search.setQuery("push", true);
        TestSupport.idle();
        assertEquals(List.of("Push pull legs"), TestSupport.texts(programs.findViewById(R.id.program_s_list)));
    }

    @Test
    public void editsAnOwnProgramsNameAndKeepsItsTags() {
        // Writes a program named "Mine" whose only tag is goal values()[1], and returns its id for
        // the edit intent.
        long id = db.WRITE.replaceProgram(db.getWritableDatabase(), null, "Mine", null, false, false, null, 0L, null,
                new TagTable(null, MainGoalTag.values()[1], null, null, null));
        Intent edit = new Intent().putExtra(AddProgramWizardActivity.EDIT_PROGRAM_KEY, id);
        AddProgramWizardActivity wizard = TestSupport.start(AddProgramWizardActivity.class, edit);
        // With EDIT_PROGRAM_KEY the wizard loads that program, takes the edit_program title and
        // fills the name field.
        assertEquals(wizard.getString(R.string.edit_program), wizard.getSupportActionBar().getTitle().toString());
        assertEquals("Mine", nameField(wizard).getText().toString());

        nameField(wizard).setText("Mine, heavier");
        // Three clicks pass the name, tags and photo pages; the third one saves.
        next(wizard);
        next(wizard);
        next(wizard);
        Program program = db.READ.getProgramById(id);
        assertEquals("Mine, heavier", program.getName());
        // The tags page was passed untouched, and the stored goal tag survives the save.
        assertEquals(MainGoalTag.values()[1], program.getTagTable().getMainGoalTag());
    }

    @Test
    public void refusesAnEmptyOrTakenName() {
        AddProgramWizardActivity wizard = TestSupport.start(AddProgramWizardActivity.class);
        // With an empty name, the saving click is refused with a toast and the wizard stays open.
        next(wizard);
        next(wizard);
        next(wizard);
        assertEquals(wizard.getString(R.string.input_program_name_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isFinishing());

        // A program named "Full body" now exists, so saving under the same name is refused.
        db.WRITE.createProgram("Full body");
        nameField(wizard).setText("Full body");
        next(wizard);
        next(wizard);
        next(wizard);
        assertEquals(wizard.getString(R.string.program_with_this_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isFinishing());
        // Two programs: the fresh database's own one plus "Full body". Neither wizard attempt
        // added a row.
        assertEquals(2, db.READ.getProgramList().size());
    }

    @Test
    public void keepsAnEditAcrossARestartOfTheScreen() {
        Program program = db.READ.getProgramList().get(0); // the app's own program: days with exercises
        Intent edit = new Intent(TestSupport.app(), AddProgramWizardActivity.class)
                .putExtra(AddProgramWizardActivity.EDIT_PROGRAM_KEY, program.getId());
        ActivityController<AddProgramWizardActivity> controller = Robolectric.buildActivity(AddProgramWizardActivity.class, edit).setup();
        nameField(controller.get()).setText("Renamed");
        next(controller.get());

        // as the system does when the screen goes away: the saved state is written to a parcel
        Bundle saved = new Bundle();
        // State is saved after pause and before stop, then the old activity is destroyed.
        controller.pause().saveInstanceState(saved).stop();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back with the test's class loader checks
        // that the saved state survives marshalling. Simply reusing the same Bundle object would
        // not check that.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        controller.destroy();

        AddProgramWizardActivity wizard = Robolectric.buildActivity(AddProgramWizardActivity.class, edit).setup(restored).get();
        TestSupport.idle();
        // One next click was made before saving, so the restored pager must be on page 1.
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        // The preview keeps the name typed before the restart rather than reloading the stored
        // one.
        assertEquals("Renamed", wizard.getProgramPreview().programName);
    }

    private static EditText nameField(AddProgramWizardActivity wizard) {
        // The name field must be the first child of the name page's root view, so a layout change
        // there breaks these tests.
        return (EditText) ((ViewGroup) page(wizard, ProgramNameFragment.class)).getChildAt(0);
    }

    private static View page(AddProgramWizardActivity wizard, Class<? extends Fragment> type) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void next(AddProgramWizardActivity wizard) {
        wizard.findViewById(R.id.next_button).performClick();
        // Idling after each click lets page changes, toasts and the save run before the caller
        // asserts.
        TestSupport.idle();
    }

    private static boolean aboutProShown(AddProgramWizardActivity wizard) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutProDialog) {
                return true;
            }
        }
        return false;
    }
}
