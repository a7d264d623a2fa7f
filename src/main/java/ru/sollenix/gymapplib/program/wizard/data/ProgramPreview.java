/*
 * Holds everything the wizard collects about one program. It is Serializable so the activity can
 * keep it in its saved-state bundle when it is recreated.
 */
package ru.sollenix.gymapplib.program.wizard.data;

import java.io.Serializable;

import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.program.DaysPerWeek;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.db.entity.program.WorkoutType;

public class ProgramPreview implements Serializable {

    /**
     * True when the preview was loaded from an existing program. In that case programId picks the
     * row that createProgram replaces.
     */
    public boolean editMode;

    /**
     * Starts empty rather than null, so the name check can call trim() on it.
     */
    public String programName = "";
    public String photoUri = null;
    public String photoPath = null;

    public long programId;
    public Program program;

    public DaysPerWeek daysPerWeek;
    public MainGoalTag goalTag;
    public TargetGender targetGender;
    public TrainingLevel trainingLevel;
    public WorkoutType workoutType;
}
