/*
 * Contract that the result-screen listeners use to write sets to the database through updateDb and
 * then add, replace or remove the matching list rows. It also opens wheel dialogs. Most methods
 * declare NullPointerException. Every listener in this document that calls them catches it and
 * recreates the activity.
 */
package ru.sollenix.gymapplib.result.holders;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.result.utils.ResultDbController;
import ru.sollenix.gymapplib.result.utils.WheelFragmentDialog;

public interface HolderController {
    /**
     * requestCode picks the operation: callers here pass 567 to delete, 818 to edit and 785 to
     * add. For deletes and edits, position counts only rows that are not "EMPTY" placeholders.
     */
    TrainingExSet updateDb(List<MeasureWheels> measures, int requestCode, int position) throws NullPointerException;

    void replaceHolder(String data, int position) throws NullPointerException;

    void removeHolder(String item, int oldPosition) throws NullPointerException;

    void addHolder(String data) throws NullPointerException;

    void addHolder(String data, int position) throws NullPointerException;

    ResultDbController getResultDbController(Activity context);

    WheelFragmentDialog attachWheelFragment(String title) throws NullPointerException;

    WheelFragmentDialog attachWheelFragment(String title, TimerActivityController timerActivityController, Integer position) throws NullPointerException;

    void onCommentFieldCreated(EditText commentField);
}
