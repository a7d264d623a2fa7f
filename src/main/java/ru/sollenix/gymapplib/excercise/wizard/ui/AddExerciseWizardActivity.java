/*
 * Hosts the add-or-edit exercise wizard: four paged steps that share one ExercisePreview, with a
 * step strip and next and back buttons kept in step with the pager. The preview comes from saved
 * state, from the database when an exercise id is passed in, or starts empty. On the last step,
 * next validates the preview, saves it through ExerciseHelper, reports the result and finishes.
 * Leaving by back from the first step deletes the cached photo files.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.excercise.wizard.Constants;
import ru.sollenix.gymapplib.excercise.wizard.ExerciseWizardAdapter;
import ru.sollenix.gymapplib.excercise.wizard.data.ExerciseHelper;
import ru.sollenix.gymapplib.excercise.wizard.data.ExercisePreview;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.utils.SoftKeyboardHelper;

public class AddExerciseWizardActivity extends AbstractAnimateTransitionActivity {

    /**
     * Intent extra holding the id of the exercise to edit; a missing extra or 0 starts a new
     * exercise.
     */
    public static final String EDIT_EXERCISE_KEY = "launched for edit exercise";

    /**
     * Bundle keys for the current step and the serialized preview.
     */
    static final String CURRENT_STEP_PAGER = "current step pager";
    public static final String PREVIEW_EXERCISE_SAVE = "preview exercise save";
    public long exerciseIdKey;

    public ExerciseWizardAdapter pagerAdapter;
    WizardViewPager pager;
    StepPagerStrip stepPagerStrip;

    private Button nextButton;
    private Button prevButton;
    ExercisePreview exercisePreview;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_add_exercise);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the preview and step come from the bundle, so an edit is not reloaded
        // from the database.
        if (savedInstanceState != null) {
            // Setup the initial state from a savedInstanceState
            exercisePreview = (ExercisePreview) savedInstanceState.getSerializable(PREVIEW_EXERCISE_SAVE);
            // The step was stored as a boxed Integer through putSerializable, which getInt reads
            // back.
            currentPage = savedInstanceState.getInt(CURRENT_STEP_PAGER);
        } else {
            // Setup the initial state for a new AddExerciseWizardActivity
            exercisePreview = new ExercisePreview();

            if (getIntent().getExtras() != null) {
                exerciseIdKey = getIntent().getExtras().getLong(EDIT_EXERCISE_KEY);
                // A non-zero id loads the stored exercise into an edit-mode preview and writes its
                // images to cache files.
                if (exerciseIdKey != 0) {
                    exercisePreview = ExerciseHelper.restoreExercisePreviewById(this, exerciseIdKey);
                } else {
                    exercisePreview = new ExercisePreview();
                }
            }
        }

        if (exercisePreview.editMode) {
            getSupportActionBar().setTitle(R.string.edit_exercise);

        } else {
            getSupportActionBar().setTitle(R.string.creating_exercise);

        }
        // The pager must exist before the buttons are set up, because updateBottomBar reads its
        // current item.
        setupPager();
        setupNextPrevButtons();
    }

    private void setupPager() {
        pagerAdapter = new ExerciseWizardAdapter(getSupportFragmentManager());

        pager = (WizardViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        stepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
        stepPagerStrip.setPageCount(pagerAdapter.getCount());

        stepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // Clamps taps past the last step, so position 5 on the four-page pager becomes 3.
                position = Math.min(pagerAdapter.getCount() - 1, position);
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the keyboard on every scroll so a keyboard opened on one step does not
                // stay up while moving to another.
                SoftKeyboardHelper.hideKeyboard(pager);
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage must track the pager because onBackPressed steps back from it.
                currentPage = position;
                stepPagerStrip.setCurrentPage(position);

                updateCurrentPage();
                updateBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restoring the saved step can run onPageSelected before the buttons exist, which is why
        // updateBottomBar checks nextButton for null.
        pager.setCurrentItem(currentPage);
        stepPagerStrip.setCurrentPage(currentPage);
    }

    /**
     * Calls updateExercisePreview on the adapter's current fragment, and is skipped while the
     * adapter has produced none.
     */
    void updateCurrentPage() {
        if (pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().updateExercisePreview();
        }
    }


    private void setupNextPrevButtons() {
        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last step, next saves instead of paging forward.
                if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    createExercise();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back shares onBackPressed, so it moves one step back. Because the button is
                // disabled on step 0, it never closes the wizard.
                onBackPressed();
            }
        });

        updateBottomBar();
    }

    void updateBottomBar() {
        // nextButton is null until setupNextPrevButtons runs, and page changes can arrive before
        // that.
        if (nextButton != null) {
            int position = pager.getCurrentItem();
            if (position == pagerAdapter.getCount() - 1) {
                nextButton.setText(R.string.save);
                nextButton.setTextColor(ContextCompat.getColor(this, R.color.step_pager_selected_tab_color));
            } else {
                nextButton.setText(R.string.next_1);
                nextButton.setTextColor(ContextCompat.getColorStateList(this, R.drawable.btn_wizard_color));
            }
            prevButton.setVisibility(View.VISIBLE);
            // The back button stays visible but is disabled on the first step.
            prevButton.setEnabled(position > 0);
        }
    }

    /**
     * Must be called after setupNextPrevButtons has run, because nextButton is used without a null
     * check.
     */
    public void setNextButtonAvailability(boolean enable) {
        updateBottomBar();
        nextButton.setEnabled(enable);
    }

    @Nullable
    public ExercisePreview getExercisePreview() {
        return exercisePreview;
    }

    @Override
    protected void onResume() {
        Log.w("AddExerciseWizardActivi", " -> onResume: currentPage = " + currentPage);
        if (exercisePreview != null) {
            Log.w("AddExerciseWizardActivi", " -> onResume: exercisePreview = " + exercisePreview.exerciseName);
        }


        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.w("AddExerciseWizardActivi", " -> onSaveInstanceState: ");
        outState.putSerializable(PREVIEW_EXERCISE_SAVE, exercisePreview);
        // Saves the pager's own position, which is the step actually shown.
        outState.putSerializable(CURRENT_STEP_PAGER, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.w("AddExerciseWizardActivi", " -> onRestoreInstanceState: ");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Checks run in order. A blank name after trimming, or a name held by another exercise, sends
     * the user back to the name step and keeps the wizard open. Past those checks, the cached
     * photos are deleted and the activity finishes with RESULT_OK whether or not the save ran or
     * succeeded, with a toast telling which.
     */
    protected void createExercise() {
        long ex_id;

        if (TextUtils.isEmpty(exercisePreview.exerciseName.trim())) {
            Toast.makeText(this, R.string.input_exercise_name, Toast.LENGTH_SHORT).show();
            pager.setCurrentItem(0);
        } else if (ExerciseHelper.isExerciseExistsAndNoEditMode(exercisePreview)) {
            {
                Toast.makeText(this, R.string.exercise_with_this_name_already_exists, Toast.LENGTH_SHORT).show();
                pager.setCurrentItem(0);
            }
        } else {

            // Equipment, type and mechanics must all be chosen; if any is missing, a generic error
            // toast is shown instead of saving.
            if (exercisePreview.equipment == null || exercisePreview.typeId == null || exercisePreview.mechanicId == null) {
                Toast.makeText(AndroidApplication.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
            } else {

                ex_id = ExerciseHelper.createUserExercise(exercisePreview);
                String category = getCategoryByExId(ex_id);

                // createUserExercise returns -1 on failure, so only a positive id counts as saved.
                if (ex_id > 0) {

                    if (exercisePreview.editMode) {
                        Toast.makeText(AndroidApplication.getAppContext().getApplicationContext(), getResources().getString(R.string.successfully_edited) + "\n" + getString(R.string.exercise_in_category_) + " " + category,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AndroidApplication.getAppContext().getApplicationContext(), getResources().getString(R.string.exercise_created, exercisePreview.exerciseName) + "\n" + getString(R.string.exercise_in_category_) + " " + category,
                                Toast.LENGTH_SHORT).show();
                        AndroidApplication.getInstance().sendStatistic("create", "create_exercise");
                    }
                } else {
                    Toast.makeText(AndroidApplication.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            checkCachedImage();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns the name of the first catalog whose exercise list contains this exercise, or an
     * empty string when none does. The contains check relies on Exercise equality.
     */
    private String getCategoryByExId(long exId) {

        String category = "";
        Exercise exercise = DBHelper.getInstance().READ.getExerciseById(exId);

        List<Catalog> catalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(-1L);
        for (Catalog catalog : catalogs) {
            if (catalog.getExercises().contains(exercise)) {
                category = catalog.getName();
                break;
            }
        }

        return category;
    }

    /**
     * Deletes the file behind every non-null photo path. A failed delete is only logged, and the
     * paths stay in the preview.
     */
    private void checkCachedImage() {
        boolean isDeleted;
        for (int i = 0; i < Constants.ADD_PHOTO_AMOUNT; i++) {

            if (exercisePreview.photosPath.get(i) != null) {
                File cachedImg = new File(exercisePreview.photosPath.get(i));
                isDeleted = cachedImg.delete();
                Log.d("AddExerciseWizardActivi", " -> checkCachedImage: " + exercisePreview.photosPath.get(i) + " del = " + isDeleted);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Steps back one page while past the first, keeping pager and strip together. Only on the
        // first step are the cached photos removed and the activity closed.
        if (currentPage > 0) {
            currentPage--;
            pager.setCurrentItem(currentPage);
            stepPagerStrip.setCurrentPage(currentPage);
        } else {
            checkCachedImage();
            super.onBackPressed();
        }
    }

    /**
     * Compresses the bitmap into the stream the content resolver opens for uri and returns the
     * same uri. A FileNotFoundException from opening reaches the caller, and the stream is closed
     * either way.
     */
    public static Uri writeBitmapToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality)
            throws FileNotFoundException {
        OutputStream outputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(format, quality, outputStream);
        } finally {
            closeSafe(outputStream);
        }
        return uri;
    }

    /**
     * Accepts null, since the stream stays null when opening it throws. Close failures are ignored
     * so they cannot replace an exception already in flight.
     */
    private static void closeSafe(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }


}
