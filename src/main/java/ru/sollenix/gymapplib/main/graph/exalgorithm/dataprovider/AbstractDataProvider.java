/*
 * Loads every training that contains the chosen exercise and groups those trainings by calendar
 * day. The result is a map from a midnight-truncated Date to TrainingRepsData. Each training
 * becomes one TrainingRepsItem holding that exercise's sets, so a day with two trainings holds two
 * items. Call setExercise before getValues, because both queries read the exercise id through the
 * DBHelper singleton obtained from the application context.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithmDataProviderInterface;

public class AbstractDataProvider implements ExAlgorithmDataProviderInterface {
    protected Exercise exercise = null;
    protected DBHelper dbHelper = null;

    public AbstractDataProvider(DBHelper dbHelper) {
        super();

        this.dbHelper = dbHelper;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public Map<Date, TrainingRepsData> getValues() {
        return getTrainingRepsData(exercise);
    }

    public List<Training> getTrainingsHistory(Exercise exercise) {
        List<Training> trainings = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                .getAllTrainingsWithExercise(exercise.getId());
        return trainings;
    }

    public List<TrainingExSet> getTrainingExerciseReps(Training training, Exercise exercise) {
        List<TrainingExSet> sets = DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                .getTrainingSetListInTrainingByExercise(exercise.getId(), training.getId());
        return sets;
    }

    protected Map<Date, TrainingRepsData> getTrainingRepsData(Exercise exercise) {
        // Because this is a HashMap, days come back in no particular order. Within a day, items
        // follow the order in which the query returns trainings.
        Map<Date, TrainingRepsData> result = new HashMap<>();

        List<Training> trainings = getTrainingsHistory(exercise);
        for(Training training: trainings) {
            // Отсекаем время в дате (не больше 24 часов). Округление в нижнюю сторону
            Calendar calendar = Calendar.getInstance();
            // Truncation uses the default time zone of Calendar.getInstance(). Trainings at 07:10
            // and 18:45 on the same local day map to the same key, so the later one appends to the
            // existing entry.
            calendar.setTimeInMillis(training.getCreateTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date trainingDate = calendar.getTime();

            TrainingRepsData trainingRepsData;
            if( result.containsKey(trainingDate) == true ) {
                trainingRepsData = result.get(trainingDate);
            } else {
                trainingRepsData = new TrainingRepsData();
                trainingRepsData.setDate(trainingDate);

                result.put(trainingDate, trainingRepsData);
            }

            // The item is added before its sets are filled, which works because the day entry
            // holds the same object reference.
            TrainingRepsItem trainingRepsItem = new TrainingRepsItem();
            trainingRepsData.addTraining( trainingRepsItem );

            List<TrainingExSet> sets = getTrainingExerciseReps(training, exercise);
            for(TrainingExSet set: sets) {
                trainingRepsItem.addReps( set );
            }
        }

        return result;
    }
}
