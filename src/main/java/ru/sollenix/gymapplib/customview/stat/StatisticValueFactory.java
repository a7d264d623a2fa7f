/*
 * Turns each statistic into a count read through the shared DbReader and wraps that count, as
 * text, in a StatItem.
 */
package ru.sollenix.gymapplib.customview.stat;

import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.DbReader;

/**
 * Reads the value of one statistic from the database (called off the main thread).
 */
public class StatisticValueFactory {

    public static StatItem create(StatisticEnum stat) {
        // Each read below opens and closes the database itself.
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        long value;
        switch (stat) {
            case TRAININGS_COMPLETED:
                value = read.getClosedTrainingCount();
                break;
            case TRAININGS_LAST_30_DAYS:
                long now = System.currentTimeMillis();
                // The window is the 30 days up to now, 2,592,000,000 ms wide, with both ends
                // included. What is counted is trainings, not their sets.
                value = read.getTrainingStampInIntervalWithTrainingSet(now - TimeUnit.DAYS.toMillis(30), now).size();
                break;
            case PROGRAMS:
                value = read.getProgramList().size();
                break;
            case EXERCISES:
                value = read.getAllExercises().size();
                break;
            case BODY_MEASUREMENTS:
                // Counts the chosen body params, not their values.
                value = read.getBodyParamsUserChosen(true).size();
                break;
            case NUTRITION_ENTRIES:
                value = read.getAllSportFoodValues().size();
                break;
            default:
                // Each of the six constants has its own case, so none of them reaches this branch.
                value = 0;
        }
        return new StatItem(stat, String.valueOf(value));
    }
}
