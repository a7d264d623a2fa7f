/*
 * Static input checks that return true when the value is acceptable and otherwise show a short
 * toast with the reason and return false.
 */
package ru.sollenix.gymapplib.utils;

import android.content.Context;
import android.widget.Toast;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;

public class ValidatorUtils {

    public static boolean validateEmpty(Context context, String valueToValidate) {
        boolean isValid = false;

        // Only a zero-length string fails, so whitespace-only input passes; a null value throws
        // NullPointerException.
        if (valueToValidate.length() <= 0) {
            Toast.makeText(context, R.string.this_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    public static boolean validateTraining(Context context, String valueToValidate) {
        boolean isValid = false;
        DBHelper dbh = DBHelper.getInstance(context);

        // Fails when the database reports a training with this name already stored;
        // validateExercise applies the same rule to exercise names.
        if (dbh.READ.isTrainingInDB(valueToValidate)) {
            Toast.makeText(context, R.string.training_with_this_name_already_exists, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    public static boolean validateExercise(Context context, String valueToValidate) {
        boolean isValid = false;
        DBHelper dbh = DBHelper.getInstance(context);
        if (dbh.READ.isExerciseInDB(valueToValidate)) {
            Toast.makeText(context, R.string.exercise_with_this_name_already_exists, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

}
