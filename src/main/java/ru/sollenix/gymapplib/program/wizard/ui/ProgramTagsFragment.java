/*
 * Wizard page where the user can optionally tag the program with a goal, training level, workout
 * type, target gender and days per week, each through its own spinner. Each spinner writes
 * straight into the programPreview shared with the hosting AddProgramWizardActivity. Every spinner
 * lists the localized names of its enum's values in declaration order, preceded by a "no section"
 * entry at position 0 that stands for a null tag. After all spinners are built,
 * restoreSpinnersState selects ordinal + 1 for each tag already set, so coming back to the page
 * shows earlier choices. Selection handlers map a position back to a constant by matching its
 * label against each constant's string.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.program.DaysPerWeek;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.db.entity.program.WorkoutType;

public class ProgramTagsFragment extends BaseProgramFragment {

    /**
     * Looked up in onCreateView before the init methods run, since those set adapters and
     * listeners on them.
     */
    Spinner spinnerGoal;
    Spinner spinnerLevel;
    Spinner spinnerType;
    Spinner spinnerGender;
    Spinner spinnerDays;
    View rootView;

    /**
     * Label lists whose positions mirror the spinners: index 0 is "no section" and index i + 1 is
     * the label of values()[i]; the selection handlers read the chosen label back from these.
     */
    ArrayList<String> goals;
    ArrayList<String> levels;
    ArrayList<String> types;
    ArrayList<String> genders;
    ArrayList<String> days;

    public static ProgramTagsFragment createFragment() {
        return new ProgramTagsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The cast requires the host to be AddProgramWizardActivity, whose preview object receives
        // every tag chosen here.
        programPreview = ((AddProgramWizardActivity) getActivity()).getProgramPreview();
        rootView = inflater.inflate(R.layout.fragment_page_add_program_tags, container, false);
        spinnerGoal = (Spinner) rootView.findViewById(R.id.spinner_goal);
        spinnerLevel = (Spinner) rootView.findViewById(R.id.spinner_level);
        spinnerType = (Spinner) rootView.findViewById(R.id.spinner_type);
        spinnerGender = (Spinner) rootView.findViewById(R.id.spinner_gender);
        spinnerDays = (Spinner) rootView.findViewById(R.id.spinner_days);
        initSpinnerGoal();
        initSpinnerLevel();
        initSpinnerType();
        initSpinnerGender();
        initSpinnerDays();
        // Must run after the init methods, because each of them calls setSelection(0) and would
        // otherwise undo the restored positions.
        restoreSpinnersState();
        return rootView;
    }

    /**
     * Left empty because every spinner listener writes its tag into programPreview as soon as a
     * choice is made.
     */
    @Override
    public void updateProgramPreview() {
    }

    /**
     * The offset of one skips the leading "no section" entry; a tag holding the constant with
     * ordinal 2 selects position 3. A null tag keeps the position 0 set during init.
     */
    private void restoreSpinnersState(){
        if (programPreview.goalTag != null) {
            spinnerGoal.setSelection(programPreview.goalTag.ordinal() + 1);
        }
        if (programPreview.trainingLevel != null) {
            spinnerLevel.setSelection(programPreview.trainingLevel.ordinal() + 1);
        }
        if (programPreview.workoutType != null) {
            spinnerType.setSelection(programPreview.workoutType.ordinal() + 1);
        }
        if (programPreview.targetGender != null) {
            spinnerGender.setSelection(programPreview.targetGender.ordinal() + 1);
        }
        if (programPreview.daysPerWeek != null) {
            spinnerDays.setSelection(programPreview.daysPerWeek.ordinal() + 1);
        }
    }

    private void initSpinnerGoal() {
        goals = new ArrayList<String>();
        // Filled in declaration order so that list index minus one equals ordinal, which
        // restoreSpinnersState relies on.
        for (int i = 0; i < MainGoalTag.values().length; i++) {
            goals.add(getString(MainGoalTag.values()[i].getStringResId()));
        }
        // Added at the front after the loop, shifting every goal label up by one position.
        goals.add(0, getString(R.string.no_section));

        // The same 20sp item layout is used for both the closed spinner and its dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_dropdown_item_20sp, goals);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_20sp);
        spinnerGoal.setAdapter(adapter);
        // Starts on "no section"; restoreSpinnersState may move it afterwards.
        spinnerGoal.setSelection(0);
        spinnerGoal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 clears the tag, so picking "no section" removes an earlier goal.
                if (position == 0) {
                    programPreview.goalTag = null;
                } else {
                    // The chosen label is compared with each constant's localized string; the loop
                    // does not stop at a match, so the last constant with that label wins.
                    for (int i = 0; i < MainGoalTag.values().length; i++) {
                        if (getString(MainGoalTag.values()[i].getStringResId()).equals(goals.get(position))) {
                            programPreview.goalTag = MainGoalTag.values()[i];
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    private void initSpinnerLevel() {
        // Built like the goal list: index 0 means no level and index i + 1 is
        // TrainingLevel.values()[i].
        levels = new ArrayList<String>();
        for (int i = 0; i < TrainingLevel.values().length; i++) {
            levels.add(getString(TrainingLevel.values()[i].getStringResId()));
        }
        levels.add(0, getString(R.string.no_section));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_dropdown_item_20sp, levels);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_20sp);
        spinnerLevel.setAdapter(adapter);
        spinnerLevel.setSelection(0);
        spinnerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // "no section" sets the level back to null; otherwise the label is matched against
                // each TrainingLevel string.
                if (position == 0) {
                    programPreview.trainingLevel = null;
                } else {
                    for (int i = 0; i < TrainingLevel.values().length; i++) {
                        if (getString(TrainingLevel.values()[i].getStringResId()).equals(levels.get(position))) {
                            programPreview.trainingLevel = TrainingLevel.values()[i];
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    private void initSpinnerType() {
        // Built like the goal list: index 0 means no type and index i + 1 is
        // WorkoutType.values()[i].
        types = new ArrayList<String>();
        for (int i = 0; i < WorkoutType.values().length; i++) {
            types.add(getString(WorkoutType.values()[i].getStringResId()));
        }
        types.add(0, getString(R.string.no_section));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_dropdown_item_20sp, types);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_20sp);
        spinnerType.setAdapter(adapter);
        spinnerType.setSelection(0);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // "no section" sets the workout type back to null; otherwise the label is matched
                // against each WorkoutType string.
                if (position == 0) {
                    programPreview.workoutType = null;
                } else {
                    for (int i = 0; i < WorkoutType.values().length; i++) {
                        if (getString(WorkoutType.values()[i].getStringResId()).equals(types.get(position))) {
                            programPreview.workoutType = WorkoutType.values()[i];
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    private void initSpinnerGender() {
        // Built like the goal list: index 0 means no gender and index i + 1 is
        // TargetGender.values()[i].
        genders = new ArrayList<String>();
        for (int i = 0; i < TargetGender.values().length; i++) {
            genders.add(getString(TargetGender.values()[i].getStringResId()));
        }
        genders.add(0, getString(R.string.no_section));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_dropdown_item_20sp, genders);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_20sp);
        spinnerGender.setAdapter(adapter);
        spinnerGender.setSelection(0);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // "no section" sets the target gender back to null; otherwise the label is matched
                // against each TargetGender string.
                if (position == 0) {
                    programPreview.targetGender = null;
                } else {
                    for (int i = 0; i < TargetGender.values().length; i++) {
                        if (getString(TargetGender.values()[i].getStringResId()).equals(genders.get(position))) {
                            programPreview.targetGender = TargetGender.values()[i];
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    private void initSpinnerDays() {
        // Built like the goal list: index 0 means no value and index i + 1 is
        // DaysPerWeek.values()[i].
        days = new ArrayList<String>();
        for (int i = 0; i < DaysPerWeek.values().length; i++) {
            days.add(getString(DaysPerWeek.values()[i].getStringResId()));
        }
        days.add(0, getString(R.string.no_section));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_dropdown_item_20sp, days);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_20sp);
        spinnerDays.setAdapter(adapter);
        spinnerDays.setSelection(0);
        spinnerDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // "no section" sets days per week back to null; otherwise the label is matched
                // against each DaysPerWeek string.
                if (position == 0) {
                    programPreview.daysPerWeek = null;
                } else {
                    for (int i = 0; i < DaysPerWeek.values().length; i++) {
                        if (getString(DaysPerWeek.values()[i].getStringResId()).equals(days.get(position))) {
                            programPreview.daysPerWeek = DaysPerWeek.values()[i];
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

}
