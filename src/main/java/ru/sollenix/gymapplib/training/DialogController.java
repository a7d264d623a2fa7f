/*
 * Interface for showing a DialogHolder through whoever implements it.
 */
package ru.sollenix.gymapplib.training;

import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;

public interface DialogController {
    void onShowDialog(DialogHolder dialog);
}
