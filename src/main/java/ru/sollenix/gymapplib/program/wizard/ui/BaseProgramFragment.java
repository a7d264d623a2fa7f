/*
 * Base class for the wizard page fragments; it holds the shared ProgramPreview that each page
 * exposes through getProgramPreview.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.support.v4.app.Fragment;

import ru.sollenix.gymapplib.program.wizard.data.ProgramPreview;

public abstract class BaseProgramFragment extends Fragment implements WizardPage {

    protected String TAG = getClass().getSimpleName();

    ProgramPreview programPreview;

    @Override
    public ProgramPreview getProgramPreview() {
        return programPreview;
    }
}
