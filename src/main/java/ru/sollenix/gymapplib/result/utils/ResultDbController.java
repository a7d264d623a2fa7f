/*
 * Records and reads back the sets of one exercise in the training for a program day. It turns
 * wheel input into stored sets, and stored sets into display rows of the form "value1 x value2".
 * Most calls first resolve the training through getTrainingId, which caches its id in
 * currentTrainingId. They then find or create the training-to-exercise link row that the sets hang
 * from. loadLatestData uses currentTrainingId to skip the current training when it picks the
 * previous one, so that skip works only after loadData or a write has set the id. Comments are
 * stored in two places: on the link row when one exists, and in default shared preferences keyed
 * per exercise.
 */
package ru.sollenix.gymapplib.result.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.result.MeasureWheels;
import ru.sollenix.gymapplib.utils.MeasureFormatter;
import ru.sollenix.gymapplib.utils.TrainingDurationManger;

public class ResultDbController {
    /**
     * Prefix of the preference key; the exercise id is appended, so a stored comment is per
     * exercise, not per training.
     */
    private final static String COMMENT = "comment_";
    private Activity context;
    private long prDayId;
    private long lateDate;
    private long exerciseId;
    /**
     * Training whose sets loadLatestData last returned; compared against currentTrainingId, the
     * cached id of the training that new sets go into.
     */
    private Long latestTrainingId;
    private Long currentTrainingId;
    private boolean isCatalogProgram;


    public ResultDbController(Activity context, long prDayId, boolean isCatalogProgram, long exerciseId) {
        this.context = context;
        this.prDayId = prDayId;
        this.isCatalogProgram = isCatalogProgram;
        this.exerciseId = exerciseId;
    }

    /**
     * Reuses the cached id only while it still matches the open training for the day. Otherwise it
     * asks TrainingDurationManger for a training: first with the last flag false, then with true
     * if that gives null. Each call refreshes the cache.
     */
    private long getTrainingId() {
        // another page may have closed or dropped the cached training (an open one without sets)
        Training open = currentTrainingId == null ? null : DBHelper.getInstance().READ.getOpenTrainingForDay(prDayId);
        if (open != null && currentTrainingId.equals(open.getId())) {
            return currentTrainingId;
        }
        // The timeout is stored as a string of milliseconds, with a default of three hours
        // (10800000). Integer.valueOf throws NumberFormatException if the stored string is not an
        // integer.
        String workoutExpiringTimeout = PreferenceManager.getDefaultSharedPreferences(context).getString("workout_expiring", String.valueOf(TimeUnit.HOURS.toMillis(3)));
        currentTrainingId = TrainingDurationManger.getTraining(prDayId, isCatalogProgram, Integer.valueOf(workoutExpiringTimeout), false);
        if (currentTrainingId == null) {
            currentTrainingId = TrainingDurationManger.getTraining(prDayId, isCatalogProgram, Integer.valueOf(workoutExpiringTimeout), true);
        }
        return currentTrainingId;
    }

    /**
     * Finds the link row for the resolved training and this exercise, inserting one when none
     * exists. Even read paths that call this can therefore create a row.
     */
    private long getTrainingToExerciseId() {
        long trainingId = getTrainingId();
        TrainingToExercise tmpTrainingToEx = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExercise(trainingId, exerciseId);
        if (tmpTrainingToEx == null) {
            tmpTrainingToEx = new TrainingToExercise(null, exerciseId, trainingId, null, true, null, null);
            tmpTrainingToEx = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingToExercise(tmpTrainingToEx);
        }
        return tmpTrainingToEx.getId();
    }

    /**
     * The set is linked and stamped by getTrainingExSetFromDb before insertion; delayedSync then
     * queues the change for syncing.
     */
    public TrainingExSet addTrainingExSetToDb(List<MeasureWheels> objectSet) {
        TrainingExSet trainingExSet = getTrainingExSetFromDb(objectSet);
        trainingExSet = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingExSet(trainingExSet);
        AndroidApplication.getInstance().delayedSync();
        return trainingExSet;
    }

    /**
     * position is 1-based: position 1 removes the first set in the link row's list (index 0). A
     * position outside 1..size throws IndexOutOfBoundsException from get.
     */
    public void removeTrainingExSetFromDb(int position) {
        DBHelper db = DBHelper.getInstance();
        TrainingToExercise trainingToEx = db.READ.getTrainingToExercisesById(getTrainingToExerciseId());
        TrainingExSet trainingExSet = trainingToEx.getTrainingSets().get(position - 1);
        db.WRITE.deleteTrainingExSet(trainingExSet);

        AndroidApplication.getInstance().delayedSync();
    }

    /**
     * Only value1 and value2 are copied onto the existing set, so its id and timestamp stay. The
     * helper set built here is never inserted, but building it still sends the write_set statistic
     * and may create the link row.
     */
    public TrainingExSet replaceTrainingExSetInDb(final int position, List<MeasureWheels> objectSet) {
        DBHelper db = DBHelper.getInstance();
        TrainingToExercise trainingToEx = db.READ.getTrainingToExercisesById(getTrainingToExerciseId());
        TrainingExSet trainingExSet = trainingToEx.getTrainingSets().get(position - 1);

        TrainingExSet newTrainingExSet = getTrainingExSetFromDb(objectSet);
        trainingExSet.setValue1(newTrainingExSet.getValue1());
        trainingExSet.setValue2(newTrainingExSet.getValue2());

        db.WRITE.updateTrainingExSet(trainingExSet);
        return trainingExSet;
    }

    /**
     * Builds an unsaved set stamped with the current time and tied to the current link row. It
     * sends the write_set statistic on each call, including edits.
     */
    private TrainingExSet getTrainingExSetFromDb(List<MeasureWheels> objectSet) {
        sendStatistic(prDayId, isCatalogProgram);
        TrainingExSet trainingExSet = new TrainingExSet(null, getTrainingToExerciseId(), System.currentTimeMillis(), null, null);
        addTrainingSetValues(trainingExSet, objectSet);
        return trainingExSet;
    }

    /**
     * May create the link row first, since it resolves the id through getTrainingToExerciseId.
     */
    public TrainingExSet getLastTrainingExSetFromDb() {
        DBHelper db = DBHelper.getInstance();
        return db.READ.getLastTrainingExSet(getTrainingToExerciseId());
    }

    /** A shown row "value1 x value2" back as the set's values, each side read in the form of its measure. */
    public ArrayList<Double> getSetValues(String row) {
        List<Measure> measures = DBHelper.getInstance().READ.getMeasuresInExercise(exerciseId);
        ArrayList<Double> values = new ArrayList<>();
        String[] sides = row.split(" x ");
        for (int i = 0; i < sides.length; i++) {
            // A side beyond the exercise's measures is parsed with a null measure.
            values.add(MeasureFormatter.getDoubleValue(sides[i], i < measures.size() ? measures.get(i) : null));
        }
        return values;
    }

    /**
     * Refreshes the cached training id before reading, which isCurrentAndLastTrainingSame and the
     * comment methods depend on. Each set of this exercise in that training becomes one formatted
     * row.
     */
    public ArrayList<String> loadData() {
        long trainingId = getTrainingId();
        currentTrainingId = trainingId;
        DBHelper db = DBHelper.getInstance();
        ArrayList<String> data = new ArrayList<>();
        List<TrainingExSet> trainingExSetList = db.READ.getTrainingSetListInTrainingByExercise(exerciseId, trainingId);
        Pair<Measure, MeasureType> measurePair = getMeasures(db);
        for (TrainingExSet trainingExSet : trainingExSetList) {
            Pair<TrainingExSet, Measure> res = new Pair<>(trainingExSet, measurePair.first);
            data.add(ResultStringFormatter.filterTrainingExSet(res, measurePair.second));
        }
        return data;
    }

    /**
     * value1 is always formatted as a plain number, so only the second measure matters here. With
     * zero or one measure the pair is (null, Numeric).
     */
    private Pair<Measure, MeasureType> getMeasures(DBHelper db) {
        List<Measure> measureList = db.READ.getMeasuresInExercise(exerciseId);
        MeasureType secondValueMeasureType = MeasureType.Numeric;

        Measure tmpMeasure = null;
        if (measureList.size() > 1) {
            tmpMeasure = measureList.get(1);
            secondValueMeasureType = measureList.get(1).getType();
        }
        return new Pair<>(tmpMeasure, secondValueMeasureType);

    }

    /**
     * History is newest first. Entry 0 is used unless it is the current training and a second
     * entry exists; in that case entry 1 is used. Example: history [T7, T5] with current T7 gives
     * T5's rows and create time, while history [T7] alone gives T7's own rows. With no history the
     * list is empty and lateDate keeps its previous value.
     */
    public ArrayList<String> loadLatestData() {
        DBHelper db = DBHelper.getInstance();
        ArrayList<String> data = new ArrayList<>();
        List<TrainingToExercise> exerciseStamps = db.READ.getExerciseHistoryDesc(exerciseId);
        if (exerciseStamps != null && !exerciseStamps.isEmpty()) {
            long trainingId = exerciseStamps.get(0).getTrainingId();
            latestTrainingId = trainingId;
            List<TrainingExSet> trainingExSetList = exerciseStamps.get(0).getTrainingSets();
            // latestTrainingId was just set to entry 0, so this test asks whether the newest
            // history entry is the training in progress.
            if (isCurrentAndLastTrainingSame() && exerciseStamps.size() > 1 && exerciseStamps.get(1) != null) {
                trainingId = exerciseStamps.get(1).getTrainingId();
                latestTrainingId = trainingId;
                trainingExSetList = exerciseStamps.get(1).getTrainingSets();
            }
            long createTime = db.READ.getTrainingById(trainingId).getCreateTime();
            lateDate = createTime;
            Pair<Measure, MeasureType> measurePair = getMeasures(db);
            for (TrainingExSet trainingExSet : trainingExSetList) {
                Pair<TrainingExSet, Measure> res = new Pair<>(trainingExSet, measurePair.first);
                data.add(ResultStringFormatter.filterTrainingExSet(res, measurePair.second));
            }
        }
        return data;
    }

    public boolean isCurrentAndLastTrainingSame() {
        return (latestTrainingId != null && currentTrainingId != null && latestTrainingId.equals(currentTrainingId));
    }

    /**
     * Stays 0 until loadLatestData has found any history.
     */
    public long getDateLatestData() {
        return lateDate;
    }

    private void sendStatistic(long pr_day_id, Boolean isCatalogProgram) {
        String type = (isCatalogProgram) ? "catalog_program" : "user_program";
        AndroidApplication.getInstance().sendStatistic("write_set", type, "DAY_ID: " + pr_day_id);
    }

    /**
     * The first wheel fills value1 and the second fills value2; further wheels are ignored. An
     * empty list leaves both values null.
     */
    private void addTrainingSetValues(TrainingExSet trainingExSet, List<MeasureWheels> objectSet) {
        int i = 0;
        for (MeasureWheels object : objectSet) {
            switch (i) {
                case 0:
                    trainingExSet.setValue1(MeasureFormatter.getDoubleValue(object.getStringValue(), object.getMeasure()));
                    break;
                case 1:
                    trainingExSet.setValue2(MeasureFormatter.getDoubleValue(object.getStringValue(), object.getMeasure()));
                    break;
                default:
                    break;
            }
            i++;
        }
    }

    /**
     * The database comment is updated only when a link row already exists for the cached training.
     * The preference is written regardless.
     */
    public void setCommentToDb(String comment) {
        if (currentTrainingId != null) {
            TrainingToExercise tmpTrainingToEx = DBHelper.getInstance().READ.getTrainingToExercise(currentTrainingId, exerciseId);
            if (tmpTrainingToEx != null) {
                DBHelper.getInstance().WRITE.updateTrainingToExerciseComment(tmpTrainingToEx.getId(), comment);
            }
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(COMMENT + exerciseId, comment);
        editor.apply();
    }

    /**
     * The preference wins whenever its key exists, even if it was written during an earlier
     * training. Otherwise the comment on the current link row is used, and null is returned when
     * neither is found.
     */
    public String getCommentFromDb() {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(COMMENT + exerciseId)) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(COMMENT + exerciseId, context.getResources().getString(R.string.comment_hint_string));
        } else if (currentTrainingId != null) {
            TrainingToExercise tmpTrainingToEx = DBHelper.getInstance().READ.getTrainingToExercise(currentTrainingId, exerciseId);
            return (tmpTrainingToEx != null && tmpTrainingToEx.getComment() != null) ? tmpTrainingToEx.getComment() : null;
        } else return null;
    }
}
