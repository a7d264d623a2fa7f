/*
 * Adds a catalog exercise to the end of a program day through the shared database helper, logging
 * instead of throwing on SQL failure, then requests a delayed sync.
 */
package ru.sollenix.gymapplib.excercise;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.utils.Log;

public final class Exercises {
    private Exercises() {
    }

    public static void add(long exerciseId, long dayId) {
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            dbHelper.WRITE.insertExerciseInProgramDayAtEnd(db, dayId, exerciseId);
        } catch (SQLException exception) {
            Log.e("LOG_TAG", "Failed to add exercise with id " + exerciseId, exception);
        } finally {
            // Runs whether or not the insert worked, and the sync below also runs after a failed
            // insert.
            dbHelper.closeDatabase();
        }

        AndroidApplication.getInstance().delayedSync();
    }
}
