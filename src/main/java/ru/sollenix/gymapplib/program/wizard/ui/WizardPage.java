/*
 * Contract for wizard pages sharing and updating one program preview.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import ru.sollenix.gymapplib.program.wizard.data.ProgramPreview;

public interface WizardPage {
    void updateProgramPreview();
    ProgramPreview getProgramPreview();
}
