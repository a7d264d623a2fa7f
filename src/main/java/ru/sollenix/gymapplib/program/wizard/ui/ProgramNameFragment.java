/*
 * Builds the wizard's name step in code: a padded single-line field whose trimmed text is written
 * into the program preview held by AddProgramWizardActivity. When the preview already has a name,
 * the field is filled with it, so returning to the step shows the earlier input. The text watcher
 * is attached only between onResume and onPause. As a result, the prefill in onCreateView triggers
 * no write, and edits reach the preview only while the step is visible.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import ru.sollenix.gymapplib.R;

/**
 * First wizard step: the name of the program.
 */
public class ProgramNameFragment extends BaseProgramFragment {

    /**
     * Null until onCreateView runs; updateProgramPreview checks for that.
     */
    EditText name;

    /**
     * Created in onCreateView and attached in onResume, so onResume depends on onCreateView having
     * run first.
     */
    TextWatcher textWatcher;

    public static BaseProgramFragment createFragment() {
        return new ProgramNameFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity must be AddProgramWizardActivity, or the cast fails. The preview it
        // returns may be null, and later code guards against that.
        programPreview = ((AddProgramWizardActivity) getActivity()).getProgramPreview();
        FrameLayout rootView = new FrameLayout(getActivity());
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        rootView.setPadding(padding, padding, padding, padding);
        name = new EditText(getActivity());
        name.setHint(R.string.input_program_name_notification);
        name.setSingleLine(true);
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        rootView.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change copies the whole field, so the preview follows the text on every
                // edit.
                updateProgramPreview();
            }
        };

        // The field stays empty when there is no preview or the preview has no name yet.
        if (programPreview != null && programPreview.programName != null) {
            name.setText(programPreview.programName);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        name.addTextChangedListener(textWatcher);
    }

    @Override
    public void onPause() {
        // Detached while paused so the same watcher is never attached twice; the next onResume
        // attaches it again.
        name.removeTextChangedListener(textWatcher);
        super.onPause();
    }

    @Override
    public void updateProgramPreview() {
        // Does nothing before the view exists or without a preview. Otherwise it stores the
        // trimmed text, so "  Push day " becomes "Push day".
        if (programPreview != null && name != null) {
            programPreview.programName = name.getText().toString().trim();
        }
    }
}
