/*
 * Writes entity objects into the database through DBHelper's WRITE and READ helpers and sets the
 * generated row ids back on the same objects. Most persist methods insert only when the object's
 * id is null, so calling again with an object already saved does nothing. Persisting an exercise
 * first persists its type. Persisting a type reuses or inserts each measure by preset UID and then
 * links it to the type with its list position. Overloads without an SQLiteDatabase open and close
 * the database themselves, or leave that to DBHelper; those that take one leave it to the caller.
 */
package ru.sollenix.gymapplib.db.entity;

import android.database.sqlite.SQLiteDatabase;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;
import ru.sollenix.gymapplib.db.entity.old.TrainingSetValue;
import ru.sollenix.gymapplib.db.entity.old.TrainingStamp;

public class EntityManager {

    private DBHelper dbHelper;

    public EntityManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Opens the writable database, delegates, and closes it in finally, so it is closed even if an
     * insert throws.
     */
    public ExerciseType persist(ExerciseType ex_type) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            return persist(db, ex_type);
        } finally {
            dbHelper.closeDatabase();
        }

    }

    public ExerciseType persist(SQLiteDatabase db, ExerciseType ex_type) {
        if (ex_type.getId() == null) {
            long id = dbHelper.WRITE.insertExerciseType(db, ex_type.getName(), ex_type.getIcon().name(), ex_type.getPresetUID());
            ex_type.setId(id);

            // Position of the measure within the type's list, starting at 0, stored with each link
            // row.
            int i = 0;
            for (Measure m : ex_type.getMeasures()) {
                // Looks up an existing measure with the same preset UID first, so several types
                // share one measure row instead of inserting it again.
                Long m_id = dbHelper.READ.getMeasureIdByPresetUID(db, m.getPresetUID());
                if (m_id == null) {
                    // Enum valueOf throws IllegalArgumentException when the preset UID matches no
                    // MeasureNameMapping constant, and NullPointerException when it is null.
                    MeasureNameMapping measureNameMapping = MeasureNameMapping.valueOf(m.getPresetUID());
                    m_id = dbHelper.WRITE.insertMeasure(db, m.getName(), m.getPresetUID(), measureNameMapping.getMasterId());
                }
                m.setId(m_id);

                dbHelper.WRITE.insertMeasureExType(db, id, m_id, i, m.getMax(), m.getStep(), m.getType().code);
                i++;
            }
        }
        return ex_type;
    }

    /**
     * The type is persisted first because insertExercise needs its id; an exercise without a type
     * is stored with a null type id.
     */
    public Exercise persist(SQLiteDatabase db, Exercise exercise) {
        if (exercise.getId() == null) {

            ExerciseType ex_type = exercise.getType();

            if (ex_type != null) {
                ex_type = persist(db, ex_type);
            }

            long id = dbHelper.WRITE.insertExercise(db, exercise.getName(), ex_type == null ? null : ex_type.getId(), exercise.getPresetUID());
            exercise.setId(id);

        }
        return exercise;
    }

    /**
     * insertTrainingStamp is called without a database, so opening and closing are left to
     * DBHelper. A null status throws at name() before anything is written.
     */
    public TrainingStamp persist(TrainingStamp trainingStamp) {
        if (trainingStamp.getId() == null) {
            long id = dbHelper.WRITE.insertTrainingStamp(trainingStamp.getStartDate(), trainingStamp.getEndDate(), trainingStamp.getComment(), trainingStamp.getStatus().name());
            trainingStamp.setId(id);
        }
        return trainingStamp;
    }

    /**
     * The set row and all its value rows go into one transaction. If any insert throws,
     * endTransaction runs without setTransactionSuccessful and rolls all of them back.
     */
    public TrainingSet persist(TrainingSet trainingSet) {
        if (trainingSet.getId() == null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // When no database is returned, nothing is written and the set comes back with its id
            // still null.
            if (db != null) {

                db.beginTransaction();

                try {
                    long id = dbHelper.WRITE.insertTrainingSet(db, trainingSet.getTrainingStampId(), trainingSet.getExerciseId(), trainingSet.getTrainingId(), trainingSet.getDate());

                    if (trainingSet.getValues() != null && !trainingSet.getValues().isEmpty()) {
                        for (TrainingSetValue value : trainingSet.getValues()) {
                            Long tr_set_v_id = dbHelper.WRITE.insertTrainingSetValue(db, id, value.getPosition().intValue(), value.getValue());
                            value.setId(tr_set_v_id);
                        }
                    }
                    // Set only after every value row is inserted, so an exception leaves the set's
                    // id null.
                    trainingSet.setId(id);

                    db.setTransactionSuccessful();
                } finally {

                    db.endTransaction();
                }

            }
        }
        return trainingSet;
    }


    /**
     * Always inserts, with no null-id check, reusing the type's existing id. It stores the
     * prefixed icon resource name rather than the enum name used by persist. New measures go
     * through insertMeasure_ver10 without a master id.
     */
    public void persistWithId_v8(SQLiteDatabase db, ExerciseType ex_type) {

        long id = dbHelper.WRITE.insertExerciseTypeWithId(db, ex_type.getId(), ex_type.getName(), ex_type.getIcon().getIconResName(), ex_type.getPresetUID());
        ex_type.setId(id);

        int i = 0;
        for (Measure m : ex_type.getMeasures()) {
            Long m_id = dbHelper.READ.getMeasureIdByPresetUID(db, m.getPresetUID());
            if (m_id == null) {
                m_id = dbHelper.WRITE.insertMeasure_ver10(db, m.getName(), m.getPresetUID());
            }
            m.setId(m_id);

            dbHelper.WRITE.insertMeasureExType(db, id, m_id, i, m.getMax(), m.getStep(), m.getType().code);
            i++;
        }

    }

    public void persist(SQLiteDatabase db, Lang lang) {
    }
}
