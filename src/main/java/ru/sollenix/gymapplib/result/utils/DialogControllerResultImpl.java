/*
 * No-op DialogController for the result screen: showing a dialog adds no behaviour here.
 */
package ru.sollenix.gymapplib.result.utils;

import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.training.DialogController;

public class DialogControllerResultImpl implements DialogController {

    @Override
    public void onShowDialog(DialogHolder dialog) {
        //DO NOTHING
    }
}
