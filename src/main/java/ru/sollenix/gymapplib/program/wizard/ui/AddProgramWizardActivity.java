/*
 * Runs the three-step wizard that creates or edits a training program. One ProgramPreview is
 * shared with the page fragments through getProgramPreview. It is restored from saved state,
 * loaded from the database by the id in the launch intent, or created blank. Moving between pages
 * through the pager, the step strip, the buttons or Back keeps currentPage, the strip and the
 * bottom bar in step, and asks the shown page to update the preview. Next on the last page
 * validates and saves through ProgramHelper, then deletes the temporary photo file and finishes
 * with RESULT_OK.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.excercise.wizard.ui.StepPagerStrip;
import ru.sollenix.gymapplib.excercise.wizard.ui.WizardViewPager;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.program.wizard.ProgramWizardAdapter;
import ru.sollenix.gymapplib.program.wizard.data.ProgramHelper;
import ru.sollenix.gymapplib.program.wizard.data.ProgramPreview;
import ru.sollenix.gymapplib.utils.SoftKeyboardHelper;

public class AddProgramWizardActivity extends AbstractAnimateTransitionActivity  {
    ProgramPreview programPreview;

    // Intent key for the id of the program to edit
    public static final String EDIT_PROGRAM_KEY = "launched for edit program";
    /**
     * Bundle key for the serialized preview.
     */
    public static final String PREVIEW_PROGRAM_SAVE = "preview program save";
    /**
     * Zero, which is the default when the extra is absent, means a new program is created.
     */
    public long programIdKey;

    /**
     * Index of the shown page. It is updated on page selection and read by onBackPressed to step
     * back.
     */
    private int currentPage;
    static final String CURRENT_STEP_PAGER = "current step pager";

    WizardViewPager pager;
    StepPagerStrip stepPagerStrip;
    private Button nextButton;
    private Button prevButton;

    public ProgramWizardAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_program_wizard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState != null) {
            // Saved state takes priority over the intent, so edits made before a rotation are
            // kept.
            programPreview = (ProgramPreview) savedInstanceState.getSerializable(PREVIEW_PROGRAM_SAVE);
            currentPage = savedInstanceState.getInt(CURRENT_STEP_PAGER);
        } else {
            programPreview = new ProgramPreview();
            // Without extras, the blank preview created just above is kept.
            if (getIntent().getExtras() != null) {
                programIdKey = getIntent().getExtras().getLong(EDIT_PROGRAM_KEY);
            if (programIdKey != 0) {
                programPreview = ProgramHelper.restoreTrainingPreviewById(AddProgramWizardActivity.this, programIdKey);
            } else {
                programPreview = new ProgramPreview();
            }}
        }
        if (programPreview.editMode) {
            getSupportActionBar().setTitle(R.string.edit_program);
        } else {
            getSupportActionBar().setTitle(R.string.creating_program);
        }
        // The pager must be set up before the buttons, because updateBottomBar reads
        // pager.getCurrentItem().
        setupPager();
        setupNextPrevButtons();
    }

    private void setupPager() {
        pagerAdapter = new ProgramWizardAdapter(getSupportFragmentManager());
        pager = (WizardViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        stepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
        stepPagerStrip.setPageCount(pagerAdapter.getCount());
        stepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // A strip tap past the last page is clamped to the last page, and tapping the page
                // already shown does nothing.
                position = Math.min(pagerAdapter.getCount() - 1, position);
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll between pages hides the soft keyboard, so it does not stay open over
                // the next page.
                SoftKeyboardHelper.hideKeyboard(pager);

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                stepPagerStrip.setCurrentPage(position);
                // Asks the adapter's current page fragment to update the shared preview.
                updateCurrentPage();
                updateBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restores the saved page after recreation, or page 0 on a fresh start.
        pager.setCurrentItem(currentPage);
        stepPagerStrip.setCurrentPage(currentPage);
    }

    void updateCurrentPage() {
        // getCurrentFragment is null until the adapter has produced a page.
        if (pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().updateProgramPreview();
        }
    }

    private void setupNextPrevButtons() {
        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // On the last page, Next saves the program instead
                                              // of moving forward.
                                              if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                                                  createProgram();
                                              } else {
                                                  pager.setCurrentItem(pager.getCurrentItem() + 1);
                                              }
                                          }
                                      }
        );
        prevButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // The previous button shares the Back logic, so it
                                              // steps back one page.
                                              onBackPressed();
                                          }
                                      }
        );
        updateBottomBar();
    }

    void updateBottomBar() {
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
            // The previous button stays visible but is disabled on the first page.
            prevButton.setEnabled(position > 0);
        }
    }

    @Nullable
    public ProgramPreview getProgramPreview() {
        return programPreview;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(PREVIEW_PROGRAM_SAVE, programPreview);
        // The page index is stored as a serialized Integer, and getInt in onCreate reads it back.
        outState.putSerializable(CURRENT_STEP_PAGER, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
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
        }
        return result;
    }

    protected void createProgram() {

        // An empty or blank name sends the user back to the name page.
        if (TextUtils.isEmpty(programPreview.programName.trim())) {
            Toast.makeText(this, R.string.input_program_name_notification, Toast.LENGTH_SHORT).show();
            pager.setCurrentItem(0);
        } else if (ProgramHelper.isProgramExistsAndNoEditMode(programPreview)) {
            Toast.makeText(AddProgramWizardActivity.this,
                    R.string.program_with_this_name_already_exists, Toast.LENGTH_SHORT).show();
            pager.setCurrentItem(0);
        } else {
            boolean created = ProgramHelper.createProgram(programPreview);
            if (created) {
                if (programPreview.editMode) {
                    Toast.makeText(AndroidApplication.getAppContext().getApplicationContext(),
                            getResources().getString(R.string.successfully_edited), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AndroidApplication.getAppContext().getApplicationContext(),
                            getResources().getString(R.string.program_x_is_created, programPreview.programName), Toast.LENGTH_SHORT).show();
                    AndroidApplication.getInstance().sendStatistic("create", "create_program");
                }
            } else {
                Toast.makeText(AndroidApplication.getAppContext(), R.string.error, Toast.LENGTH_SHORT).show();
                // After a failed save the activity stays open and the temporary photo is kept, so
                // the user can retry.
                return;
            }
            // The photo file is deleted only after a successful save, because its bytes are
            // already in the database.
            checkCachedImage();

            setResult(RESULT_OK);
            finish();
        }
    }

    private void checkCachedImage() {
        // The path is not cleared after deletion.
        if (programPreview.photoPath != null) {
            File cachedImg = new File(programPreview.photoPath);   //путь к самой картинке, которую только что отредактировали
            cachedImg.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages in reverse. Only on the first page does it drop the photo file and
        // leave the activity.
        if (currentPage > 0) {
            currentPage--;
            pager.setCurrentItem(currentPage);
            stepPagerStrip.setCurrentPage(currentPage);
        } else {
            checkCachedImage();
            super.onBackPressed();
        }
    }
}
