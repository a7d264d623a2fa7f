/*
 * Holds everything the wizard collects about one exercise and is shared by its steps. The activity
 * writes it into saved state as a Serializable, so every field type must also be serializable.
 */
package ru.sollenix.gymapplib.excercise.wizard.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.excercise.wizard.Constants;

/**
 * Контейнер для передвижения между фрагментами
 */
public class ExercisePreview implements Serializable {

    public String exerciseName = "";
    public String exerciseDescription = "";
    public Muscle exercisePrimaryMuscle;
    public List<Muscle> exerciseSecondaryMuscles = new ArrayList<>();
    public Long typeId;
    public Long mechanicId;
    public ExerciseType equipment;
    /**
     * photosUri and photosPath are parallel lists: index i describes photo slot i, and null marks
     * an empty slot.
     */
    public ArrayList<String> photosUri = new ArrayList<>();
    public ArrayList<String> photosPath;
    public boolean editMode; //режим редактиования или создания
    public Exercise exercise;
    /**
     * Id of the exercise being edited; it is only read when editMode is true.
     */
    public long exerciseId;


    /**
     * Both lists are filled with Constants.ADD_PHOTO_AMOUNT nulls up front so callers can use set
     * on any slot index, which an empty list would reject.
     */
    public ExercisePreview() {
        for (int i = 0; i < Constants.ADD_PHOTO_AMOUNT; i++) {
            photosUri.add(i, null);
        }
        photosPath = new ArrayList<>();
        for (int i = 0; i < Constants.ADD_PHOTO_AMOUNT; i++) {
            photosPath.add(i, null);
        }

    }

    @Override
    public String toString() {

        String s = "exerciseName = " + exerciseName + "\n";
        s += "exerciseDescription = " + exerciseDescription + "\n";
        s += "exercisePrimaryMuscle = " + exercisePrimaryMuscle + "\n";
        s += "typeId = " + typeId + "\n";
        s += "mechanicId = " + mechanicId + "\n";
        s += "equipmentId = " + equipment + "\n";

        return s;
    }
}
