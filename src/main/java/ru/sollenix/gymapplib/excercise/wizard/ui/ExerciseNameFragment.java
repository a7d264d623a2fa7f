/*
 * Page of the add-exercise wizard that edits the exercise name and description and copies them
 * into the exercisePreview shared through AddExerciseWizardActivity. onCreateView fills the fields
 * from the preview and pushes them back once. A TextWatcher keeps the preview updated, but only
 * between onResume and onPause. Each write happens only while the pager's current page is an
 * ExerciseNameFragment.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.sollenix.gymapplib.R;

public class ExerciseNameFragment extends BaseExerciseFragment {

    EditText name, description;

    TextWatcher textWatcher;

    public static ExerciseNameFragment createFragement() {
        return new ExerciseNameFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_add_excercise_name, container, false);
        exercisePreview = ((AddExerciseWizardActivity)getActivity()).getExercisePreview();
        Log.d("ExerciseNameFragment", " -> onCreateView: exercisePreview = " + exercisePreview);
        name = (EditText) rootView.findViewById(R.id.et_ex_name);
        description = (EditText) rootView.findViewById(R.id.et_ex_description);

        // Only afterTextChanged acts, so each edit copies both fields in full.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateExercisePreview();
            }
        };

        // The fields are filled before the watcher is attached in onResume, so restoring the text
        // does not trigger updates. The explicit call below does the first sync.
        if (exercisePreview != null) {
            if (exercisePreview.exerciseName != null) name.setText(exercisePreview.exerciseName);
            if (exercisePreview.exerciseDescription != null) description.setText(exercisePreview.exerciseDescription);

            updateExercisePreview();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("ExerciseNameFragment", " -> onResume: exercisePreview = " + exercisePreview);
        super.onResume();
        // Attached here and detached in onPause, so a hidden page does not write to the shared
        // preview.
        name.addTextChangedListener(textWatcher);
        description.addTextChangedListener(textWatcher);

    }

    @Override
    public void onPause() {
        name.removeTextChangedListener(textWatcher);
        description.removeTextChangedListener(textWatcher);
        super.onPause();
    }

    @Override
    public void updateExercisePreview() {
        // Skips the write unless the pager is showing this page, so stray text events from an
        // off-screen page are ignored.
        BaseExerciseFragment fragment = ((AddExerciseWizardActivity) getActivity()).pagerAdapter.getCurrentFragment();
        if (fragment instanceof ExerciseNameFragment) {
            Log.d(TAG, "updateExercisePreview() called");
            // The name is trimmed but the description is stored as typed, e.g. "  Squat " is
            // stored as "Squat".
            exercisePreview.exerciseName = name.getText().toString().trim();
            exercisePreview.exerciseDescription = description.getText().toString();
        }
    }
}
