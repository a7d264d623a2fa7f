/*
 * Static helpers that read history entries for a time interval from the database and search entity
 * lists. getTrainingsInPeriod flattens trainings and some of their exercise links into one Entity
 * list. getNutritionInPeriod passes the interval straight to the reader. The get overloads look
 * entities up by id, by class, or by id and exact class.
 */
package ru.sollenix.gymapplib.history.controllers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.observers.Entity;

public final class DbController {
    /**
     * Builds a mixed list in which each kept Training is followed by its off-program exercise
     * links. For day id 0, a training whose create time equals one already listed is not added
     * again, but its exercises still are. Example: two day-zero rows with create time 1000 give
     * one Training followed by the exercises of both rows.
     */
    public static List<Entity> getTrainingsInPeriod(Long firstElem, Long lastElem) {
        List<Entity> trainings = new ArrayList<>();
        List<Training> trainingsList =
                DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingStampInIntervalWithTrainingSet(firstElem, lastElem);
        for (Training training : trainingsList) {
            boolean needAdd = true;
            if (training.getDayId() == 0) {
                for (Object item : trainings) {
                    if (item instanceof Training && ((Training) item).getCreateTime().longValue() == training.getCreateTime().longValue()) {
                        needAdd = false;
                    }
                }
            }
            if (needAdd) {
                trainings.add(training);
            }

            for (TrainingToExercise trainingToExercise : training.getTrainingToExerciseList()) {
                if (training.getDayId() == 0 && !trainingToExercise.getByProgram()) {
                    trainings.add(trainingToExercise);
                }
            }
        }
        return trainings;
    }

    public static List<SportFoodValue> getNutritionInPeriod(Long firstElement, Long lastElement) {
        return DBHelper.getInstance(AndroidApplication.getAppContext())
                .READ.getSportFoodValuesInInterval(firstElement, lastElement);
    }

    /**
     * Groups the values into consecutive pairs, then unpacks them in the same order, so the result
     * holds the input values in read order. With five values v1..v5 the pairs are (v1,v2), (v3,v4)
     * and (v5,null), and the result is v1..v5.
     */
    public static List<BodyParamValue> getMeasuresInPeriod(Long firstElement, Long lastElement) {
        List<Pair<BodyParamValue, BodyParamValue>> bodyParamValuePairs = new ArrayList<>();
        List<BodyParamValue> bodyParamValueList
                = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamValuesByPeriod(firstElement, lastElement, false);
        BodyParamValue first = null;
        BodyParamValue second = null;
        for (BodyParamValue value : bodyParamValueList) {
            if (first != null && second != null) {
                bodyParamValuePairs.add(new Pair<>(first, second));
                first = null;
                second = null;
            }
            if (first == null) {
                first = value;
            } else if (second == null) {
                second = value;
            }
        }
        // Adds the last pair, which may hold only one value; an empty input adds nothing and the
        // method returns an empty list.
        if (first != null) {
            bodyParamValuePairs.add(new Pair<>(first, second));
        }
        List<BodyParamValue> presetBodyParamData = new ArrayList<>();
        for (Pair<BodyParamValue, BodyParamValue> bodyParamValuePair : bodyParamValuePairs) {
            presetBodyParamData.add(bodyParamValuePair.first);
            if (bodyParamValuePair.second != null) {
                presetBodyParamData.add(bodyParamValuePair.second);
            }
        }
        return presetBodyParamData;
    }

    /**
     * Returns the first entity whose id equals the given id, or null when none matches; null
     * entries and entries without an id are skipped.
     */
    @Nullable
    public static <T extends Entity> T get(@NonNull final Long id, @NonNull List<T> entities) {
        List<T> resultList = Lists.newArrayList(Iterables.filter(entities, new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return input != null && input.getId() != null && input.getId().equals(id);
            }
        }));

        return !resultList.isEmpty() ? resultList.get(0) : null;
    }

    /**
     * Returns a new list, in the original order, of the elements that are instances of entityClass
     * or of its subclasses.
     */
    @NonNull
    public static <T extends Entity> List<T> get(@NonNull List<Entity> entities, @NonNull Class<T> entityClass) {
        return Lists.newArrayList(Iterables.filter(entities, entityClass));
    }

    /**
     * Сравнивает по id и по об'ектному классу
     */
    @Deprecated
    public static int get(@NonNull Entity entity, @NonNull List<Entity> entities) {
        // Stays -1 when no element has both an equal id and exactly the same runtime class.
        int result = -1;
        for (Entity item : entities) {
            if (item.getId().equals(entity.getId()) && item.getClass().equals(entity.getClass())) {
                result = entities.indexOf(item);
                break;
            }

        }
        return result;
    }
}
