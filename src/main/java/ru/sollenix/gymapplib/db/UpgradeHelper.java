/*
 * Holds every schema step for the app's SQLite database: table creation, seed data, and a chain of
 * upgradeFrom methods that each move the schema from one version number to the next. The steps do
 * their work through READ for queries, WRITE for row changes and EM for persisting entity graphs,
 * keep settings in dbHelper.CFG, and read bundled JSON catalogs from CONTEXT's raw resources. The
 * database itself is passed into every method, and the shared fields are never reassigned after
 * construction. Most newer steps rethrow failures wrapped in RuntimeException, while the steps for
 * 4→5, 5→6, 7→8 and 8→9 only log and let their own transaction roll back. Many column additions
 * check isFieldExist first, so they can run on a schema that already has the column.
 */
package ru.sollenix.gymapplib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.EntityManager;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseNameMapping;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.ExerciseTypeIcon;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureNameMapping;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramNameMapping;
import ru.sollenix.gymapplib.db.entity.old.ProgramDayNameMapping;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;
import ru.sollenix.gymapplib.db.entity.old.TrainingSetValue;
import ru.sollenix.gymapplib.db.entity.old.TrainingStamp;
import ru.sollenix.gymapplib.db.entity.old.TrainingStampStatus;
import ru.sollenix.gymapplib.db.entity.old.TrainingStat;
import ru.sollenix.gymapplib.dialog.BannerManager;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.service.JsonLoader;
import ru.sollenix.gymapplib.service.JsonLoader_v12;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.BackupManager;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

/*Все create database*/
public class UpgradeHelper {
    /**
     * Collaborators set once by the constructor; dbHelper also supplies CFG for settings, plus its
     * own READ and WRITE, which some later migration helpers call directly instead of these
     * fields.
     */
    protected DBHelper dbHelper;
    protected DbReader READ;
    protected DbWriter WRITE;
    protected EntityManager EM;
    protected Context CONTEXT;

    public UpgradeHelper(DBHelper dbHelper, DbReader READ, DbWriter WRITE, EntityManager EM, Context CONTEXT) {
        this.dbHelper = dbHelper;
        this.READ = READ;
        this.WRITE = WRITE;
        this.EM = EM;
        this.CONTEXT = CONTEXT;
    }

    /**
     * Seeds a fresh database with one program holding two days, each with two catalog exercises;
     * it depends on exercises with these master ids already being in the database, because each
     * one is resolved to its local id here.
     */
    protected void createInitialProgram(SQLiteDatabase db) {
        // No id is passed, and the returned id becomes the parent of both days created below.
        long pr_id = WRITE.replaceProgram(
                db, null, null, ProgramNameMapping.MY_PROGRAM.name(), false, false, null, null);

        // The arms day gets sort position 0 and the legs day, created next, gets 1, which fixes
        // their order inside the program.
        long armsDayId = WRITE.replaceProgramDay(
                db,
                null,
                pr_id,
                null,
                null,
                ProgramDayNameMapping.ARMS_DAY.name(),
                false,
                null,
                0L,
                null);


        long legsDayId = WRITE.replaceProgramDay(
                db,
                null,
                pr_id,
                null,
                null,
                ProgramDayNameMapping.LEGS_DAY.name(),
                false,
                null,
                1L,
                null);

        // Each master id is turned into the local exercise id by READ before being appended at the
        // end of the day, so calls made in this order give the day's exercise order.
        WRITE.insertExerciseInProgramDayAtEnd(
                db, armsDayId, READ.getExerciseIdByMasterId(db, 32L));
        WRITE.insertExerciseInProgramDayAtEnd(
                db, armsDayId, READ.getExerciseIdByMasterId(db, 17L));

        WRITE.insertExerciseInProgramDayAtEnd(
                db, legsDayId, READ.getExerciseIdByMasterId(db, 54L));
        WRITE.insertExerciseInProgramDayAtEnd(
                db, legsDayId, READ.getExerciseIdByMasterId(db, 47L));
    }

    /**
     * Any failure is logged and rethrown as RuntimeException, so the caller sees the step fail
     * instead of going on with a half-upgraded schema.
     */
    protected void upgradeFrom_10_To_11(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_10_To_11 start");

            alter_10_11(db);

            Log.i("LOG_TAG", "upgradeFrom_10_To_11 success");
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_10_To_11 problem", t);
            throw new RuntimeException(t);
        }
    }

    /**
     * Adds the catalog columns to EXERCISE and creates the settings, language, catalog, muscle and
     * lookup tables; the outer catch wraps any error in RuntimeException, and the finally only
     * logs.
     */
    protected void upgradeFrom_11_To_12(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_11_To_12 start");

            try {
                alterExerciseTable_v12(db);
                createTables_v12(db);
            } catch (SQLiteException e) {
                Log.w("LOG_TAG", e);
                throw e;
            }

            Log.i("LOG_TAG", "upgradeFrom_11_To_12 setTransactionSuccessful");
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_11_To_12 problem", t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_11_To_12 endTransaction");
        }
    }

    /**
     * Loads the English catalog and then the Russian one with the same loader, one syncDB call per
     * raw resource.
     */
    private void loadJsonData_v12(SQLiteDatabase db) throws IOException, JSONException, PortalExchangeException {
        Log.i("LOG_TAG", "loadJsonData_v12");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_en), "en");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ru), "ru");
    }

    /**
     * Creates SETTINGS, LANG, CATALOG, the muscle tables and the per-language lookup tables, in
     * that order.
     */
    private void createTables_v12(SQLiteDatabase db) {
        createSettingTable(db);
        createLangTable(db);
        createCatalogTable(db);
        createMuscleTable(db);
        createEnvExerciseTables(db);
    }

    /**
     * Adds thirteen EXERCISE columns with no existence check, so running it on a table that
     * already has any of them throws SQLiteException at that statement.
     */
    protected void alterExerciseTable_v12(SQLiteDatabase db) {
        Log.i("LOG_TAG", "alterExerciseTable_v12");
        db.execSQL("alter table EXERCISE add column CATALOG_ID integer;");
        db.execSQL("alter table EXERCISE add column GENERAL_TYPE_ID text;");
        db.execSQL("alter table EXERCISE add column LEVEL_ID integer;");
        db.execSQL("alter table EXERCISE add column TECHNIQUE_1 text;");
        db.execSQL("alter table EXERCISE add column TECHNIQUE_2 text;");
        db.execSQL("alter table EXERCISE add column TECHNIQUE_3 text;");
        db.execSQL("alter table EXERCISE add column TECHNIQUE_4 text;");
        db.execSQL("alter table EXERCISE add column MECHANICS_ID integer;");
        db.execSQL("alter table EXERCISE add column EQUIPMENT_ID integer;");
        db.execSQL("alter table EXERCISE add column MASTER_ID integer;");
        db.execSQL("alter table EXERCISE add column IS_DELETED integer;");
        db.execSQL("alter table EXERCISE add column IS_STRIKED integer;");
        db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");
    }

    /**
     * Adds MEASURE.master_id only if missing, then adjusts seeded types; any failure is wrapped in
     * RuntimeException.
     */
    protected void upgradeFrom_9_To_10(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_9_To_10 start");

            // The check lets this step run on a MEASURE table that already carries the column, as
            // the one built by createMeasureTable does.
            if (!isFieldExist(db, "MEASURE", "master_id")) {
                db.execSQL("alter table MEASURE add column master_id integer;");
            }

            updateInitialtypes_ver10(db);

            Log.i("LOG_TAG", "upgradeFrom_9_To_10 end");
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_9_To_10 problem", t);
            throw new RuntimeException(t);
        }
    }

    /**
     * Adjusts seeded exercise types found by preset UID and adds five new seeded types; the two
     * numbers in each Measure are its max and step, as extendTypes_ver_5 changing the first to 299
     * shows.
     */
    protected void updateInitialtypes_ver10(SQLiteDatabase db) {

        // Passing null clears the stored name of the BARBELL preset type.
        WRITE.updateExerciseTypeNameByPresetUID(
                db, ExTypeNameMapping.BARBELL, null);

        // Swaps the LONG_DISTANCE type's DISTANCE_LONG measure for a DISTANCE_SHORT one with max
        // 9999 and step 100.0, so the value moves in steps of 100 up to 9999.
        WRITE.updateExerciseTypeMeasureByPresetUID_ver10(
                db,
                ExTypeNameMapping.LONG_DISTANCE,
                MeasureNameMapping.DISTANCE_LONG,
                new Measure(null, null,
                        MeasureNameMapping.DISTANCE_SHORT.name(),
                        9999,
                        100.0,
                        MeasureType.Numeric));

        // Each new type lists its measures in display order; for the temporal TIME measures, the
        // max and step values here are 2 and 1.0.
        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_kettlebell, null, ExTypeNameMapping.KETTLEBELL.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 96, 4.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_machine, null, ExTypeNameMapping.MACHINE.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 99, 1.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_swimming, null, ExTypeNameMapping.SWIMMING.name()),
                new Measure(null, null, MeasureNameMapping.SWIMMINGPOOL.name(), 99, 1.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_aerobics, null, ExTypeNameMapping.AEROBICS.name()),
                new Measure(null, null, MeasureNameMapping.INTENSITY.name(), 10, 1.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_cyclingsport, null, ExTypeNameMapping.BICYCLE.name()),
                new Measure(null, null, MeasureNameMapping.DISTANCE_LONG.name(), 99, 0.01, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));
    }

    /**
     * Rewrites icon names inside its own transaction; a failure is only logged, so endTransaction
     * rolls the changes back and the upgrade goes on.
     */
    protected void upgradeFrom_8_To_9(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_8_To_9 start");
            db.beginTransaction();
            updateInitialtypes_ver9(db);

            Log.i("LOG_TAG", "upgradeFrom_8_To_9 end");
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_8_To_9 problem", t);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces stored icon resource names with the ExerciseTypeIcon constant name, so icons are
     * then found by name rather than by a full resource name.
     */
    protected void updateInitialtypes_ver9(SQLiteDatabase db) {
        WRITE.updateIconResByIconRes(db, ExerciseTypeIcon.icon_ex_power.getIconResName(), ExerciseTypeIcon.icon_ex_power.name());
        WRITE.updateIconResByIconRes(db, ExerciseTypeIcon.icon_ex_cycle.getIconResName(), ExerciseTypeIcon.icon_ex_cycle.name());
        WRITE.updateIconResByIconRes(db, ExerciseTypeIcon.icon_ex_dumbbell.getIconResName(), ExerciseTypeIcon.icon_ex_dumbbell.name());
        WRITE.updateIconResByIconRes(db, ExerciseTypeIcon.icon_ex_count.getIconResName(), ExerciseTypeIcon.icon_ex_count.name());
        WRITE.updateIconResByIconRes(db, ExerciseTypeIcon.icon_ex_weight.getIconResName(), ExerciseTypeIcon.icon_ex_weight.name());
        WRITE.updateIconResByIconRes(db, ExerciseTypeIcon.icon_ex_size.getIconResName(), ExerciseTypeIcon.icon_ex_size.name());

        // The second group matches rows that still hold the older literal resource names, which
        // the first group's getIconResName values do not cover.
        WRITE.updateIconResByIconRes(db, "myApp.trainingdiary:drawable/icon_ex_power", ExerciseTypeIcon.icon_ex_power.name());
        WRITE.updateIconResByIconRes(db, "myApp.trainingdiary:drawable/icon_ex_cycle", ExerciseTypeIcon.icon_ex_cycle.name());
        WRITE.updateIconResByIconRes(db, "myApp.trainingdiary:drawable/icon_ex_dumbbell", ExerciseTypeIcon.icon_ex_dumbbell.name());
        WRITE.updateIconResByIconRes(db, "myApp.trainingdiary:drawable/icon_ex_count", ExerciseTypeIcon.icon_ex_count.name());
        WRITE.updateIconResByIconRes(db, "myApp.trainingdiary:drawable/icon_ex_weight", ExerciseTypeIcon.icon_ex_weight.name());
        WRITE.updateIconResByIconRes(db, "myApp.trainingdiary:drawable/icon_ex_size", ExerciseTypeIcon.icon_ex_size.name());
    }

    /**
     * Rebuilds the type and measure tables while keeping each seeded type's old id; on failure it
     * only logs, and the whole rebuild is rolled back.
     */
    protected void upgradeFrom_7_To_8(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_7_To_8 start");
            db.beginTransaction();
            // Type ids must be read before the drop below, since the old icon names are the only
            // way to find each type again.
            Map<ExTypeNameMapping, Long> exTypeMap = getExTypeIds(db);

            // After this drop the new Measure, MeasureExType and ExerciseType tables start empty,
            // so everything depends on createInitialTypes_ver8 writing the types back.
            dropExTypeMeasureTables(db);
            createMeasureTable_v11(db);
            createMeasureExTypeTable_v11(db);
            createExerciseTypeTable_v11(db);
            // Recreates the six seeded types under their saved ids, so exercises whose type_id
            // points at them still resolve.
            createInitialTypes_ver8(db, exTypeMap);
            // Tags seeded exercises with preset UIDs after the types exist again.
            updateInitialExercises(db);

            Log.i("LOG_TAG", "upgradeFrom_7_To_8 end");
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_7_To_8 problem", t);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps each of six seeded types to its current row id by looking it up through its old icon
     * resource name.
     */
    protected Map<ExTypeNameMapping, Long> getExTypeIds(SQLiteDatabase db) {
        Map<ExTypeNameMapping, Long> mapId = new HashMap<>();
        Map<ExTypeNameMapping, String> mapName = new HashMap<>();

        mapName.put(ExTypeNameMapping.BARBELL, "myApp.trainingdiary:drawable/icon_ex_power");
        mapName.put(ExTypeNameMapping.LONG_DISTANCE, "myApp.trainingdiary:drawable/icon_ex_cycle");
        mapName.put(ExTypeNameMapping.DUMBBELL, "myApp.trainingdiary:drawable/icon_ex_dumbbell");
        mapName.put(ExTypeNameMapping.QUANTITY, "myApp.trainingdiary:drawable/icon_ex_count");
        mapName.put(ExTypeNameMapping.WEIGHT, "myApp.trainingdiary:drawable/icon_ex_weight");
        mapName.put(ExTypeNameMapping.SIZE, "myApp.trainingdiary:drawable/icon_ex_size");

        for (ExTypeNameMapping key : mapName.keySet()) {
            String value = mapName.get(key);
            Long id = READ.getExerciseTypeIdByIconRes(db, value);
            Log.d("LOG_TAG", "FOUND: " + id);
            // A type that is not found is left out, so map.get in createInitialTypes_ver8 returns
            // null for it and that type is persisted without a preset id.
            if (id != null) mapId.put(key, id);
        }

        return mapId;
    }

    /**
     * Sets the preset UID on exercises matched by their stored literal names; all calls share one
     * try, so the first failure skips the remaining names and is only logged.
     */
    protected void updateInitialExercises(SQLiteDatabase db) {
        try {
            WRITE.updateExercisePresetUIDByName(db, "Жим лежа", ExerciseNameMapping.BENCH_PRESS.name());
            WRITE.updateExercisePresetUIDByName(db, "Разводка гантелей", ExerciseNameMapping.DUMBBELL_LATERAL_RAISES.name());
            WRITE.updateExercisePresetUIDByName(db, "Присед", ExerciseNameMapping.SQUATS_WITH_WEIGHTS.name());
            WRITE.updateExercisePresetUIDByName(db, "Становая тяга", ExerciseNameMapping.DEADLIFT.name());
            WRITE.updateExercisePresetUIDByName(db, "Штанга на бицепс стоя", ExerciseNameMapping.STANDED_BARBELL_CURLS.name());
            WRITE.updateExercisePresetUIDByName(db, "Французский жим", ExerciseNameMapping.FRENCH_PRESS.name());
            WRITE.updateExercisePresetUIDByName(db, "Бег (км)", ExerciseNameMapping.JOGGING.name());
            WRITE.updateExercisePresetUIDByName(db, "Отжимания от пола", ExerciseNameMapping.PUSHUPS.name());
            WRITE.updateExercisePresetUIDByName(db, "Подтягивания", ExerciseNameMapping.PULLUPS.name());
            WRITE.updateExercisePresetUIDByName(db, "Вес", ExerciseNameMapping.WEIGHT.name());
            WRITE.updateExercisePresetUIDByName(db, "Объем бицепса", ExerciseNameMapping.BITCEPS_SIZE.name());
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
        }
    }

    /**
     * Drops the three tables that hold types, measures and their links; IF EXISTS keeps this from
     * failing when a table is already gone.
     */
    protected void dropExTypeMeasureTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS ExerciseType");
        db.execSQL("DROP TABLE IF EXISTS MeasureExType");
        db.execSQL("DROP TABLE IF EXISTS Measure");
    }

    /**
     * Adds preset and deleted columns, creates the stamp, set and value tables, then moves the old
     * stats into them, all in one transaction that a failure rolls back before it is rethrown.
     */
    protected void upgradeFrom_6_To_7(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "upgradeFrom_6_To_7 start");
            // Together these two calls add preset_uid and deleted columns to Exercise,
            // ExerciseType and Measure.
            alterDeleted_6_7(db);
            alterPresetUid_6_7(db);

            createTrainingStampTable_6_7(db);
            createTrainingSetTable_6_7(db);
            createTrainingSetValueTable_6_7(db);

            // Runs last because it writes into the three tables created just above.
            transferTrainingStatDataToSetStampValue_6_7(db);

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_6_To_7 problem", t);
            throw new RuntimeException(t);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Converts each old TrainingStat row into a set with its values, and groups rows into stamps
     * by training date.
     */
    protected void transferTrainingStatDataToSetStampValue_6_7(SQLiteDatabase db) {

        List<TrainingStat> trainingStats = READ.getAllTrainingStat(db);
        // The epoch-zero date acts as a start marker, so the first stat with any other date opens
        // the first stamp.
        Date trainingDate = new Date(0);
        Long tr_stamp_id = null;

        for (TrainingStat stat : trainingStats) {
            // Only consecutive stats with equal dates share a stamp, so the grouping follows the
            // order in which READ returns the stats.
            if (!trainingDate.equals(stat.getTrainingDate())) {
                // The stamp that was open for the previous date is closed before the next one is
                // created; there is no previous stamp on the first pass.
                if (tr_stamp_id != null) {
                    READ.getTrainingSetWithMaxIdFromTrainingStamp(db, tr_stamp_id);
                    WRITE.closeTrainingStamp(db, tr_stamp_id);
                }

                // New stamps start with status OPEN and no end date or comment.
                tr_stamp_id = WRITE.insertTrainingStamp(db, stat.getTrainingDate(), null, null, TrainingStampStatus.OPEN.name());
                trainingDate = stat.getTrainingDate();
            }

            // Each stat becomes one set under the current stamp, keeping its exercise, training id
            // and own timestamp.
            long tr_set_id = WRITE.insertTrainingSet(db, tr_stamp_id, stat.getExerciseId(), stat.getTrainingId(), stat.getDate());
            createTrainingValuesByString(db, tr_set_id, stat.getValue());
        }
    }

    /**
     * Splits a stored stat string into measure values and writes one value row per part, with
     * positions counting from 0.
     */
    protected void createTrainingValuesByString(SQLiteDatabase db, long tr_set_id, String value) {
        List<String> str_values = MeasureFormatter.toMeasureValues(value);
        for (int i = 0; i < str_values.size(); i++) {
            // Starts at 0.0, so a part that fails to parse is still written as 0.0 at its
            // position.
            Double d_v = 0.0;
            try {
                String str_v = str_values.get(i);
                // A time written as min:sec is stored in milliseconds, for example "1:30" gives
                // (1*60+30)*1000 = 90000.0; any other part is parsed as a double, so "62.5" gives
                // 62.5.
                if (str_v.contains(":")) {
                    String[] time_list = str_v.split(":");
                    int min = Integer.valueOf(time_list[0]);
                    int sec = Integer.valueOf(time_list[1]);
                    d_v = Integer.valueOf((min * 60 + sec) * 1000).doubleValue();
                } else {
                    d_v = Double.valueOf(str_v);
                }
            } catch (Throwable t) {
                Log.e("LOG_TAG", t.getMessage(), t);
            }

            WRITE.insertTrainingSetValue(db, tr_set_id, i, d_v);
        }
    }

    /**
     * Adds sync columns, creates the body-parameter tables, records the current language, loads
     * the English and Russian catalogs and moves old body-measurement exercises over; any failure
     * is wrapped in RuntimeException.
     */
    public void upgradeFrom_12_To_13(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_12_To_13 start");

            // Each column add is guarded, so the step also works on an EXERCISE table that already
            // has these columns.
            if (!isFieldExist(db, "EXERCISE", "DEVICE_ID"))
                db.execSQL("alter table EXERCISE add column DEVICE_ID text;");

            if (!isFieldExist(db, "EXERCISE", "MODIFY_DATE"))
                db.execSQL("alter table EXERCISE add column MODIFY_DATE integer;");

            // The v13 BODYPARAMSVALUE table lacks DEVICE_ID and MODIFY_DATE, which is why the two
            // guarded adds right after it are needed.
            createBodyParamsTables_v13(db);

            if (!isFieldExist(db, "BODYPARAMSVALUE", "DEVICE_ID"))
                db.execSQL("alter table BODYPARAMSVALUE add column DEVICE_ID text;");

            if (!isFieldExist(db, "BODYPARAMSVALUE", "MODIFY_DATE"))
                db.execSQL("alter table BODYPARAMSVALUE add column MODIFY_DATE integer;");

            if (!isFieldExist(db, "EXERCISE", "UPDATE_TIME"))
                db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");

            alterExTypes_v13(db);

            // The locale's language is stored lowercased as CURRENT_LANG before the catalogs load.
            String lang = LocaleUtils.getCurrentLang(CONTEXT);
            Log.i("LOG_TAG", "lang:" + lang);
            dbHelper.CFG.put(db, SettingName.CURRENT_LANG, lang.toLowerCase());

            // Uses the JsonLoader_v12 loader, unlike the fresh-install path, which uses
            // JsonLoader.
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_en), "en");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ru), "ru");

            // Runs last, so BODYPARAMS already exists and any rows the catalog sync wrote can be
            // seen by the master-id lookup.
            transferOldBodyParams_v13(db);

            Log.i("LOG_TAG", "upgradeFrom_12_To_13 finish");
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_12_To_13 problem", t);
            throw new RuntimeException(t);
        }
    }

    private void alterExTypes_v13(SQLiteDatabase db) {
    }

    // Moves the old body-measurement exercises into BODYPARAMS/BODYPARAMSVALUE and deletes them
    private void transferOldBodyParams_v13(SQLiteDatabase db) {
        // Each old exercise must have a type with at least one measure and sets with at least one
        // value, because element 0 of those lists is read; an empty list throws, and the caller
        // wraps that.
        List<Exercise> exerciseList = READ.getExercisesOldBodyParams(db);
        Log.d("LOG_TAG", "exerciseList" + exerciseList);

        for (Exercise ex : exerciseList) {
            // The body parameter reuses the measure at position 0 of the exercise's type.
            Long measure_id = ex.getType().getMeasures().get(0).getId();

            // Only the BITCEPS_SIZE and WEIGHT preset names get master ids, 6 and 1 here; any
            // other exercise gets none and always yields a new body parameter.
            Long masterId = null;
            if (ex.getName() != null) {
                if (ExerciseNameMapping.BITCEPS_SIZE.name().equals(ex.getName())) {
                    masterId = 6L;
                }
                if (ExerciseNameMapping.WEIGHT.name().equals(ex.getName())) {
                    masterId = 1L;
                }
            }

            // With a master id, the existing body parameter having it is looked up, so
            // replaceBodyParam can target that row instead of adding a second one.
            Long id = null;
            if (masterId != null) {
                id = READ.getBodyParamIdByMasterId(db, masterId);
            }

            // The localised exercise name becomes the parameter's user name, with 0 and 1 passed
            // for the two fields after the measure id.
            Long body_param_id = WRITE.replaceBodyParam(db, id, ex.getLocalisedName(), measure_id, 0L, 1, masterId);

            Log.d("LOG_TAG", "OldBodyParam, ex.getName(): " + ex.getName()
                    + " measure_id: " + measure_id
                    + " body_param_id: " + body_param_id
                    + " ex.getPresetUID: " + ex.getPresetUID()
                    + " ex.getUser_name: " + ex.getUser_name());
            Log.d("LOG_TAG", "READ.getBodyParamById(db, body_param_id): " + READ.getBodyParamById(db, body_param_id));

            // Every recorded set of the exercise becomes one body-parameter value dated at the
            // set's time.
            List<Long> tr_set_list = READ.getTrainingSetIdListByExercise(db, ex.getId());
            for (Long tr_set : tr_set_list) {
                TrainingSet trainingSet = READ.getTrainingSet(db, tr_set);
                if (trainingSet != null) {
                    // Only the first value of a set is carried over, and sets without a value or a
                    // date are skipped.
                    TrainingSetValue value = trainingSet.getValues().get(0);
                    Date date = trainingSet.getDate();
                    if (value != null && date != null) {
                        WRITE.replaceBodyParamValue(db, null, body_param_id, date.getTime(), value.getValue(), null, 0L, null);
                    }
                }
            }

            // The exercise is removed together with its statistics once all of its values have
            // been copied.
            WRITE.deleteExerciseWithStat_v13(db, ex.getId());
        }
    }

    /**
     * Creates the value table including DEVICE_ID and MODIFY_DATE, used when building the full
     * current schema.
     */
    public void createBodyParamValueTables(SQLiteDatabase db) {
        db.execSQL("create table BODYPARAMSVALUE(ID integer primary key autoincrement,BODY_PARAM_ID integer,MASTER_ID integer,VALUE double,CREATE_DATE datetime,SYNC_DATE datetime,IS_DELETED integer,DEVICE_ID text, MODIFY_DATE integer, FOREIGN KEY(BODY_PARAM_ID) REFERENCES BODYPARAMS(id));");
    }

    /**
     * Creates the body parameter table, its per-language name table keyed by parameter and
     * language, and the value table.
     */
    public void createBodyParamsTables(SQLiteDatabase db) {
        db.execSQL("create table BODYPARAMS (ID integer primary key autoincrement, MASTER_ID integer, USER_NAME text, IS_CHOSEN integer, POSITION integer, MEASURE_ID integer, FOREIGN KEY(MEASURE_ID) REFERENCES MEASURE(id));");
        db.execSQL("create table BODYPARAMLANG(BODY_PARAM_ID integer,LANG_ID integer,NAME text,PRIMARY KEY (BODY_PARAM_ID,LANG_ID),FOREIGN KEY(LANG_ID) REFERENCES LANG(id),FOREIGN KEY(BODY_PARAM_ID) REFERENCES BODYPARAMS(id));");
        createBodyParamValueTables(db);
    }

    /**
     * Same tables as createBodyParamsTables, but the value table has no DEVICE_ID or MODIFY_DATE;
     * the 12→13 step adds them afterwards.
     */
    public void createBodyParamsTables_v13(SQLiteDatabase db) {
        db.execSQL("create table BODYPARAMS (ID integer primary key autoincrement, MASTER_ID integer, IS_CHOSEN integer, POSITION integer, USER_NAME text, MEASURE_ID integer, FOREIGN KEY(MEASURE_ID) REFERENCES MEASURE(id));");
        db.execSQL("create table BODYPARAMLANG(BODY_PARAM_ID integer,LANG_ID integer,NAME text,PRIMARY KEY (BODY_PARAM_ID,LANG_ID),FOREIGN KEY(LANG_ID) REFERENCES LANG(id),FOREIGN KEY(BODY_PARAM_ID) REFERENCES BODYPARAMS(id));");
        db.execSQL("create table BODYPARAMSVALUE(ID integer primary key autoincrement,BODY_PARAM_ID integer,MASTER_ID integer,VALUE double,CREATE_DATE datetime,SYNC_DATE datetime,IS_DELETED integer,FOREIGN KEY(BODY_PARAM_ID) REFERENCES BODYPARAMS(id));");
    }

    /**
     * Adds Training.preset_name; an SQLiteException, for example from a column that already
     * exists, is only logged, so this step can run twice.
     */
    protected void alter_10_11(SQLiteDatabase db) {
        Log.i("LOG_TAG", "alter_10_11 start");
        try {
            db.execSQL("alter table Training add column preset_name text;");
        } catch (SQLiteException e) {
            Log.w("LOG_TAG", e);
        }
    }

    /**
     * Each value row belongs to one set, and position gives its order inside that set.
     */
    protected void createTrainingSetValueTable_6_7(SQLiteDatabase db) {
        db.execSQL("create table TrainingSetValue (id integer primary key autoincrement,training_set_id integer,position integer,value double,FOREIGN KEY(training_set_id) REFERENCES TrainingSet(id));");
    }

    /**
     * A set ties an exercise to a stamp and keeps the old training id and the set time.
     */
    protected void createTrainingSetTable_6_7(SQLiteDatabase db) {
        db.execSQL("create table TrainingSet (id integer primary key autoincrement,date datetime,training_stamp_id integer,exercise_id integer,training_id integer,FOREIGN KEY(exercise_id) REFERENCES Exercise(id),FOREIGN KEY(training_stamp_id) REFERENCES TrainingStamp(id));");
    }

    /**
     * A stamp groups the sets of one training session, with start and end dates, a comment and a
     * text status.
     */
    protected void createTrainingStampTable_6_7(SQLiteDatabase db) {
        db.execSQL("create table TrainingStamp (id integer primary key autoincrement,start_date datetime,end_date datetime,comment text,status text);");
    }

    /**
     * Adds the deleted column to the three tables; alterDeleted_6_7 adds preset_uid, and both are
     * needed before any code reads these columns.
     */
    protected void alterPresetUid_6_7(SQLiteDatabase db) {
        Log.i("LOG_TAG", "alterPresetUid_6_7 start");
        db.execSQL("alter table Exercise add column deleted integer;");
        db.execSQL("alter table ExerciseType add column deleted integer;");
        db.execSQL("alter table Measure add column deleted integer;");
    }

    protected void alterDeleted_6_7(SQLiteDatabase db) {
        Log.i("LOG_TAG", "alterDeleted_6_7 start");
        db.execSQL("alter table Exercise add column preset_uid text;");
        db.execSQL("alter table ExerciseType add column preset_uid text;");
        db.execSQL("alter table Measure add column preset_uid text;");
    }

    /**
     * Renames type icons inside one transaction; a failure is logged and rolled back without
     * stopping the upgrade.
     */
    protected void upgradeFrom_5_To_6(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            Log.i("LOG_TAG", "upgradeFrom_5_To_6 start");

            renameExerciseTypeIcon_ver_6(db);

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", "upgradeFrom_5_To_6 problem", t);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps each older stored icon resource name to its ExerciseTypeIcon, then rewrites the
     * matching type to that icon's current resource name.
     */
    protected void renameExerciseTypeIcon_ver_6(SQLiteDatabase db) {
        Map<String, ExerciseTypeIcon> map = new HashMap<>();
        map.put("ru.sollenix.gymapp:drawable/power", ExerciseTypeIcon.icon_ex_power);
        map.put("ru.sollenix.gymapp:drawable/dumbbell", ExerciseTypeIcon.icon_ex_dumbbell);
        map.put("ru.sollenix.gymapp:drawable/cycle", ExerciseTypeIcon.icon_ex_cycle);
        map.put("ru.sollenix.gymapp:drawable/count", ExerciseTypeIcon.icon_ex_count);
        map.put("ru.sollenix.gymapp:drawable/weight", ExerciseTypeIcon.icon_ex_weight);
        map.put("ru.sollenix.gymapp:drawable/size", ExerciseTypeIcon.icon_ex_size);
        // A name with no matching type is skipped, so the loop works with any subset of the six
        // older names.
        for (String key : map.keySet()) {
            Long id = READ.getExerciseTypeIdByIconRes(db, key);
            if (id != null) WRITE.changeExerciseTypeIconRes(db, id, map.get(key).getIconResName());
        }
    }

    /**
     * Old-style stat table that keeps values as one text string per row, later parsed by
     * createTrainingValuesByString.
     */
    protected void createTrainingStatTable(SQLiteDatabase db) {
        db.execSQL("create table TrainingStat (id integer primary key autoincrement,date datetime,training_date datetime,exercise_id integer,value text,training_id integer,FOREIGN KEY(exercise_id) REFERENCES Exercise(id));");
        Log.d("LOG_TAG", "--- onCreate BD TrainingStat ---");
    }

    /**
     * Links types to measures with per-link position, max, step and type; the composite key allows
     * each measure only once per type.
     */
    protected void createMeasureExTypeTable(SQLiteDatabase db) {
        db.execSQL("create table MeasureExType (ex_type_id integer,measure_id integer,position integer,max integer,step float,type integer,FOREIGN KEY(ex_type_id) REFERENCES ExerciseType(id),FOREIGN KEY(measure_id) REFERENCES Measure(id),PRIMARY KEY(ex_type_id, measure_id));");
        Log.d("LOG_TAG", "--- onCreate table MeasureExType ---");
    }

    /**
     * Creates Measure with master_id included, so the guarded adds in later steps leave such a
     * table unchanged.
     */
    protected void createMeasureTable(SQLiteDatabase db) {
        db.execSQL("create table Measure (id integer primary key autoincrement,name text,preset_uid text,deleted integer,master_id integer);");
        Log.d("LOG_TAG", "--- onCreate table Measure ---");
    }

    /**
     * Composite key (training_id, exercise_id) lets an exercise appear only once per training,
     * with position giving order.
     */
    protected void createExerciseInTrainingTable_2_to_3(SQLiteDatabase db) {
        db.execSQL("create table ExerciseInTraining (training_id integer,exercise_id integer,position integer,FOREIGN KEY(training_id) REFERENCES Training(id),FOREIGN KEY(exercise_id) REFERENCES Exercise(id),PRIMARY KEY (training_id, exercise_id));");
        Log.d("LOG_TAG", "--- onCreate table ExerciseInTraining ---");
    }

    /**
     * Creates the full current EXERCISE schema; renameColumnsExerciseMeasureExType also calls it
     * when it rebuilds the table, so columns added here appear in rebuilt tables too.
     */
    protected void createExerciseTable(SQLiteDatabase db) {
        db.execSQL("create table EXERCISE(ID integer primary key autoincrement,NAME text,DESCRIPTION text,PRESET_UID text,TYPE_ID integer,IS_DELETED integer,CATALOG_ID integer,EQUIPMENT_ID integer,GENERAL_TYPE_ID integer,LEVEL_ID integer,MECHANICS_ID integer,TECHNIQUE_1 text,TECHNIQUE_2 text,TECHNIQUE_3 text,TECHNIQUE_4 text,VIDEO text,MASTER_ID text,IS_STRIKED integer,UPDATE_TIME integer,DEVICE_ID text,MODIFY_DATE integer,USER_PHOTO_1 blob,USER_PHOTO_2 blob,USER_PHOTO_3 blob,USER_PHOTO_4 blob,FOREIGN KEY(TYPE_ID) REFERENCES ExerciseType(id),FOREIGN KEY(LEVEL_ID) REFERENCES LEVEL(id),FOREIGN KEY(GENERAL_TYPE_ID) REFERENCES TYPE(id),FOREIGN KEY(EQUIPMENT_ID) REFERENCES EQUIPMENT(id),FOREIGN KEY(CATALOG_ID) REFERENCES CATALOG(id),FOREIGN KEY(MECHANICS_ID) REFERENCES MECHANICS(id));");
        Log.d("LOG_TAG", "--- onCreate table Exercise ---");
    }

    /**
     * Each lookup table is keyed by (ID, LANG_ID), so one id holds one row per language;
     * EXERCISELANG likewise holds one name and description per exercise and language.
     */
    protected void createEnvExerciseTables(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createEnvExerciseTables");

        db.execSQL("create table MECHANICS(ID integer,NAME text,LANG_ID integer,MASTER_ID integer,FOREIGN KEY(LANG_ID) REFERENCES LANG(id),PRIMARY KEY (ID,LANG_ID));");
        db.execSQL("create table EQUIPMENT(ID integer,NAME text,LANG_ID integer,MASTER_ID integer,FOREIGN KEY(LANG_ID) REFERENCES LANG(id),PRIMARY KEY (ID,LANG_ID));");

        db.execSQL("create table TYPE(ID integer,NAME text,LANG_ID integer,MASTER_ID integer,FOREIGN KEY(LANG_ID) REFERENCES LANG(id),PRIMARY KEY (ID,LANG_ID));");

        db.execSQL("create table LEVEL(ID integer,NAME text,LANG_ID integer,MASTER_ID integer,FOREIGN KEY(LANG_ID) REFERENCES LANG(id),PRIMARY KEY (ID,LANG_ID));");

        db.execSQL("create table EXERCISELANG(EXERCISE_ID integer,NAME text,LANG_ID integer,DESCRIPTION text,FOREIGN KEY(LANG_ID) REFERENCES LANG(id),FOREIGN KEY(EXERCISE_ID) REFERENCES EXERCISE(id),PRIMARY KEY (EXERCISE_ID,LANG_ID));");
    }

    private void createTrainingStatTable_v11(SQLiteDatabase db) {
        db.execSQL("create table TrainingStat (id integer primary key autoincrement,date datetime,training_date datetime,exercise_id integer,value text,training_id integer,FOREIGN KEY(exercise_id) REFERENCES Exercise(id));");
        Log.d("LOG_TAG", "--- onCreate BD TrainingStat ---");
    }

    /**
     * Same definition as createMeasureExTypeTable; the 7→8 rebuild uses it after dropping the old
     * link table.
     */
    private void createMeasureExTypeTable_v11(SQLiteDatabase db) {
        db.execSQL("create table MeasureExType (ex_type_id integer,measure_id integer,position integer,max integer,step float,type integer,FOREIGN KEY(ex_type_id) REFERENCES ExerciseType(id),FOREIGN KEY(measure_id) REFERENCES Measure(id),PRIMARY KEY(ex_type_id, measure_id));");
        Log.d("LOG_TAG", "--- onCreate table MeasureExType ---");
    }


    /**
     * Unlike createMeasureTable this has no master_id, which the 9→10 step adds later only if it
     * is missing.
     */
    private void createMeasureTable_v11(SQLiteDatabase db) {
        db.execSQL("create table Measure (id integer primary key autoincrement,name text,preset_uid text,deleted integer);");
        Log.d("LOG_TAG", "--- onCreate table Measure ---");
    }

    private void createExerciseInTrainingTable_v11(SQLiteDatabase db) {
        db.execSQL("create table ExerciseInTraining (training_id integer,exercise_id integer,position integer,FOREIGN KEY(training_id) REFERENCES Training(id),FOREIGN KEY(exercise_id) REFERENCES Exercise(id),PRIMARY KEY (training_id, exercise_id));");
        Log.d("LOG_TAG", "--- onCreate table ExerciseInTraining ---");
    }

    private void createExerciseTable_v11(SQLiteDatabase db) {
        db.execSQL("create table Exercise (id integer primary key autoincrement,name text,type_id integer,deleted integer,preset_uid text,FOREIGN KEY(type_id) REFERENCES ExerciseType(id));");
        Log.d("LOG_TAG", "--- onCreate table Exercise ---");
    }

    /**
     * Same columns as createExerciseTypeTable; icon_res holds the icon name that the 8→9 and 5→6
     * steps rewrite.
     */
    private void createExerciseTypeTable_v11(SQLiteDatabase db) {
        db.execSQL("create table ExerciseType (id integer primary key autoincrement,name text,deleted integer,preset_uid text,icon_res text);");
        Log.d("LOG_TAG", "--- onCreate table ExerciseType ---");
    }

    private void createTrainingTable_v11(SQLiteDatabase db) {
        db.execSQL("create table Training (id integer primary key autoincrement,name text,preset_name text,position integer);");
        Log.d("LOG_TAG", "--- onCreate table Training  ---");
    }


    private void createTrainingSetValueTable_v11(SQLiteDatabase db) {
        db.execSQL("create table TrainingSetValue (id integer primary key autoincrement,training_set_id integer,position integer,value double,FOREIGN KEY(training_set_id) REFERENCES TrainingSet(id));");
    }

    private void createTrainingStampTable_v11(SQLiteDatabase db) {
        db.execSQL("create table TrainingStamp (id integer primary key autoincrement,start_date datetime,end_date datetime,comment text,status text);");
    }

    private void createTrainingSetTable_v11(SQLiteDatabase db) {
        db.execSQL("create table TrainingSet (id integer primary key autoincrement,date datetime,training_stamp_id integer,exercise_id integer,training_id integer,FOREIGN KEY(exercise_id) REFERENCES Exercise(id),FOREIGN KEY(training_stamp_id) REFERENCES TrainingStamp(id));");
    }

    /**
     * The ExerciseType table used by the 2→3 rebuild; icon_res stores a resource name.
     */
    protected void createExerciseTypeTable(SQLiteDatabase db) {
        db.execSQL("create table ExerciseType (id integer primary key autoincrement,name text,deleted integer,preset_uid text,icon_res text);");
        Log.d("LOG_TAG", "--- onCreate table ExerciseType ---");
    }

    /**
     * Training rows keep a position, which transferTrainingTableData fills from old table order.
     */
    protected void createTrainingTable_2_to_3(SQLiteDatabase db) {
        db.execSQL("create table Training (id integer primary key autoincrement,name text,preset_name text,position integer);");
        Log.d("LOG_TAG", "--- onCreate table Training  ---");
    }


    /**
     * Loads the bundled system catalog for each supported language, one raw resource and language
     * code per call.
     */
    protected void loadExerciseDbFromJson(SQLiteDatabase db) throws JSONException, IOException, PortalExchangeException {
        Log.d("LOG_TAG", "--- onCreate loadExerciseDbFromJson ---");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_en), "en");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ru), "ru");

        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_pt), "pt");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_es), "es");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_de), "de");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_fr), "fr");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_it), "it");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_nl), "nl");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_pl), "pl");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_tr), "tr");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ar), "ar");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ko), "ko");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ja), "ja");

        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_zh), "zh");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_hi), "hi");
        JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_bn), "bn");
    }

    /**
     * Appends the measures to the type in argument order and persists the type with them through
     * EM.
     */
    protected void createExerciseType(SQLiteDatabase db, ExerciseType type, Measure... measures) {
        for (Measure m : measures) {
            type.getMeasures().add(m);
        }

        EM.persist(db, type);
    }


    /**
     * Seeds the eleven exercise types of a fresh database, each with its measures in display
     * order.
     */
    protected void createInitialTypes(SQLiteDatabase db) {
        Log.d("LOG_TAG", "--- onCreate createInitialTypes ---");

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_power, null, ExTypeNameMapping.BARBELL.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 500, 0.5, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_dumbbell, null, ExTypeNameMapping.DUMBBELL.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 99, 1.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_cycle, null, ExTypeNameMapping.LONG_DISTANCE.name()),
                new Measure(null, null, MeasureNameMapping.DISTANCE_SHORT.name(), 9999, 100.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_kettlebell, null, ExTypeNameMapping.KETTLEBELL.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 96, 4.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));

        // Fresh installs get max 999 for MACHINE weight and a DISTANCE_SHORT measure for SWIMMING,
        // while the 9→10 step gives upgraded databases max 99 and SWIMMINGPOOL.
        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_machine, null, ExTypeNameMapping.MACHINE.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 999, 1.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_swimming, null, ExTypeNameMapping.SWIMMING.name()),
                new Measure(null, null, MeasureNameMapping.DISTANCE_SHORT.name(), 1000, 25.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_aerobics, null, ExTypeNameMapping.AEROBICS.name()),
                new Measure(null, null, MeasureNameMapping.INTENSITY.name(), 10, 1.0, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_cyclingsport, null, ExTypeNameMapping.BICYCLE.name()),
                new Measure(null, null, MeasureNameMapping.DISTANCE_LONG.name(), 99, 0.01, MeasureType.Numeric),
                new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));

        // The last three types each have a single measure.
        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_count, null, ExTypeNameMapping.QUANTITY.name()),
                new Measure(null, null, MeasureNameMapping.REPEAT.name(), 500, 1.0, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_weight, null, ExTypeNameMapping.WEIGHT.name()),
                new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 500, 0.01, MeasureType.Numeric));

        createExerciseType(db,
                new ExerciseType(null, ExerciseTypeIcon.icon_ex_size, null, ExTypeNameMapping.SIZE.name()),
                new Measure(null, null, MeasureNameMapping.SIZE.name(), 299, 0.1, MeasureType.Numeric));
    }

    /**
     * Recreates six types with ids taken from the map, so rows that referenced them keep pointing
     * at the same ids.
     */
    protected void createInitialTypes_ver8(SQLiteDatabase db, Map<ExTypeNameMapping, Long> map) {
        Log.d("LOG_TAG", "--- onCreate createInitialTypes ---");

        // Only the BARBELL type gets a localized display name here; the others pass null.
        ExerciseType power_weight_type = new ExerciseType(map.get(ExTypeNameMapping.BARBELL), ExerciseTypeIcon.icon_ex_power, CONTEXT.getString(R.string.barbell), ExTypeNameMapping.BARBELL.name());
        Log.d("LOG_TAG", "icon_res power: " + CONTEXT.getResources().getResourceName(R.drawable.icon_ex_power));

        power_weight_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 500, 0.5, MeasureType.Numeric));
        power_weight_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));
        // persistWithId_v8 is used instead of persist so the saved id from the map is applied.
        EM.persistWithId_v8(db, power_weight_type);

        ExerciseType dumbbells_type = new ExerciseType(map.get(ExTypeNameMapping.DUMBBELL), ExerciseTypeIcon.icon_ex_dumbbell, null, ExTypeNameMapping.DUMBBELL.name());
        dumbbells_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 99, 1.0, MeasureType.Numeric));
        dumbbells_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.REPEAT.name(), 99, 1.0, MeasureType.Numeric));
        EM.persistWithId_v8(db, dumbbells_type);

        ExerciseType long_dist_type = new ExerciseType(map.get(ExTypeNameMapping.LONG_DISTANCE), ExerciseTypeIcon.icon_ex_cycle, null, ExTypeNameMapping.LONG_DISTANCE.name());
        long_dist_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.DISTANCE_LONG.name(), 99, 0.1, MeasureType.Numeric));
        long_dist_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.TIME.name(), 2, 1.0, MeasureType.Temporal));
        EM.persistWithId_v8(db, long_dist_type);

        ExerciseType count_type = new ExerciseType(map.get(ExTypeNameMapping.QUANTITY), ExerciseTypeIcon.icon_ex_count, null, ExTypeNameMapping.QUANTITY.name());
        count_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.REPEAT.name(), 500, 1.0, MeasureType.Numeric));
        EM.persistWithId_v8(db, count_type);

        ExerciseType weight_type = new ExerciseType(map.get(ExTypeNameMapping.WEIGHT), ExerciseTypeIcon.icon_ex_weight, null, ExTypeNameMapping.WEIGHT.name());
        weight_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.WEIGHT.name(), 500, 0.01, MeasureType.Numeric));
        EM.persistWithId_v8(db, weight_type);

        ExerciseType size_type = new ExerciseType(map.get(ExTypeNameMapping.SIZE), ExerciseTypeIcon.icon_ex_size, null, ExTypeNameMapping.SIZE.name());
        size_type.getMeasures().add(new Measure(null, null, MeasureNameMapping.SIZE.name(), 299, 0.1, MeasureType.Numeric));
        EM.persistWithId_v8(db, size_type);
    }

    /**
     * Seeds the first two types with localized names and full resource names for icons, then links
     * each to two measures by position 0 and 1.
     */
    protected void createInitialTypes_ver_3(SQLiteDatabase db) {

        long bw_m_id = WRITE.insertMeasure_v3(db, CONTEXT.getString(R.string.kilos), 500, 0.5, 0);
        long r_m_id = WRITE.insertMeasure_v3(db, CONTEXT.getString(R.string.repeat_measure_base_v4), 99, 1.0, 0);
        // Types are looked up later by these localized names, so transferExerciseTableData depends
        // on these exact strings.
        long power_id = WRITE.insertExerciseType_v3(db, CONTEXT.getString(R.string.barbell), CONTEXT.getResources().getResourceName(R.drawable.icon_ex_power));
        long cycle_id = WRITE.insertExerciseType_v3(db, CONTEXT.getString(R.string.jogging_1), CONTEXT.getResources().getResourceName(R.drawable.icon_ex_cycle));
        WRITE.insertMeasureExType_v3(db, power_id, bw_m_id, 0);
        WRITE.insertMeasureExType_v3(db, power_id, r_m_id, 1);

        long d_m_id = WRITE.insertMeasure_v3(db, CONTEXT.getString(R.string.long_distance_measure_base), 99, 0.1, 0);
        // Only the time measure passes 1 as the last argument, while the numeric ones pass 0.
        long t_m_id = WRITE.insertMeasure_v3(db, CONTEXT.getString(R.string.time_min_sec), 2, 1.0, 1);
        WRITE.insertMeasureExType_v3(db, cycle_id, d_m_id, 0);
        WRITE.insertMeasureExType_v3(db, cycle_id, t_m_id, 1);

    }

    /**
     * Adds four more types with localized names; the measures use localized unit names instead of
     * preset names.
     */
    protected void createTypes_ver_4(SQLiteDatabase db) {
        Log.d("LOG_TAG", "--- createTypes_ver_4 ---");

        ExerciseType dumbbells_type = new ExerciseType(null, ExerciseTypeIcon.icon_ex_dumbbell, CONTEXT.getString(R.string.dumbbell));
        dumbbells_type.getMeasures().add(new Measure(null, CONTEXT.getString(R.string.kilos), 99, 1.0, MeasureType.Numeric));
        dumbbells_type.getMeasures().add(new Measure(null, CONTEXT.getString(R.string.repeat_measure_base_v4), 99, 1.0, MeasureType.Numeric));
        EM.persist(db, dumbbells_type);

        ExerciseType count_type = new ExerciseType(null, ExerciseTypeIcon.icon_ex_count, CONTEXT.getString(R.string.quantity));
        count_type.getMeasures().add(new Measure(null, CONTEXT.getString(R.string.repeat_measure_base_v4), 500, 1.0, MeasureType.Numeric));
        EM.persist(db, count_type);

        ExerciseType weight_type = new ExerciseType(null, ExerciseTypeIcon.icon_ex_weight, CONTEXT.getString(R.string.weight_2));
        weight_type.getMeasures().add(new Measure(null, CONTEXT.getString(R.string.lbs_1), 300, 0.1, MeasureType.Numeric));
        EM.persist(db, weight_type);

        ExerciseType size_type = new ExerciseType(null, ExerciseTypeIcon.icon_ex_size, CONTEXT.getString(R.string.size));
        size_type.getMeasures().add(new Measure(null, CONTEXT.getString(R.string.size_measure_base), 99, 0.1, MeasureType.Numeric));
        EM.persist(db, size_type);
    }

    /**
     * Renames the old types, adds new ones, then adds missing exercises, all in one transaction
     * with no catch, so an error rolls back and reaches the caller.
     */
    protected void upgradeFrom_3_To_4(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            Log.d("LOG_TAG", "before - createTypes_ver_4 count: " + READ.getExerciseTypeCount(db));
            // Renaming comes first because createExercise_ver_4 looks up types by their new
            // localized names.
            renameTypes_ver_4(db);
            createTypes_ver_4(db);
            Log.d("LOG_TAG", "after - createTypes_ver_4 count: " + READ.getExerciseTypeCount(db));

            Log.d("LOG_TAG", "before - createExercise_ver_4 count: " + READ.getExerciseCount(db));
            createExercise_ver_4(db);
            Log.d("LOG_TAG", "after - createExercise_ver_4 count: " + READ.getExerciseCount(db));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs two parts in separate transactions, so a failure in the first is logged and rolled back
     * without stopping the rename in the second.
     */
    protected void upgradeFrom_4_To_5(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "extendTypes_ver_5 start");
            extendTypes_ver_5(db);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", "extendTypes_ver_5 problem", t);
        } finally {
            db.endTransaction();
        }

        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "renameExercise_ver_5 start");
            renameExercise_ver_5(db);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", "renameExercise_ver_5 problem", t);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Renames the exercise stored under the wrong French-press name to the correct one; if no such
     * exercise exists nothing changes.
     */
    protected void renameExercise_ver_5(SQLiteDatabase db) {
        Exercise exercise = READ.getExerciseByName(db, CONTEXT.getString(R.string.french_ex_name_base_wrong));
        Log.i("LOG_TAG", "renameExercise_ver_5 looking for " + CONTEXT.getString(R.string.french_ex_name_base_wrong) + ": " + exercise);
        if (exercise != null)
            WRITE.renameExercise(db, exercise.getId(), CONTEXT.getString(R.string.french_ex_name_base));
    }

    /**
     * Raises the max of the first measure of the size type to 299; if the type or its measures are
     * missing, nothing changes.
     */
    protected void extendTypes_ver_5(SQLiteDatabase db) {
        ExerciseType ex_type = READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.size));
        Log.i("LOG_TAG", "extendTypes_ver_5 looking for " + CONTEXT.getString(R.string.size) + ": " + ex_type);

        if (ex_type != null) {
            List<Measure> measures = READ.getMeasuresInExerciseType(db, ex_type.getId());
            if (measures != null && !measures.isEmpty()) {
                Measure m = measures.get(0);
                m.setMax(299);
                WRITE.updateMeasure_v5(db, m);
            }
        }
    }

    /**
     * Renames the old strength type to barbell and cardio to jogging; missing types are skipped.
     */
    protected void renameTypes_ver_4(SQLiteDatabase db) {
        ExerciseType ex_type = READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.strength));
        if (ex_type != null) {
            WRITE.renameExerciseType(db, ex_type.getId(), CONTEXT.getString(R.string.barbell));
        }

        ExerciseType ex_type_1 = READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.cardio));
        if (ex_type_1 != null) {
            WRITE.renameExerciseType(db, ex_type_1.getId(), CONTEXT.getString(R.string.jogging_1));
        }
    }

    /**
     * Adds each seeded exercise only when no exercise with its localized name exists, so running
     * it on a database that already has some adds only the missing ones.
     */
    protected void createExercise_ver_4(SQLiteDatabase db) {
        Log.d("LOG_TAG", "--- createExercise_ver_4 ---");

        // The type is found by its localized name, so the type must already carry that name from
        // renameTypes_ver_4 or createTypes_ver_4.
        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.bench_press))) {
            Exercise jim = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.barbell)),
                    CONTEXT.getString(R.string.bench_press));
            EM.persist(db, jim);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.dumbbell_lateral_raises))) {
            Exercise dumbbell = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.dumbbell)),
                    CONTEXT.getString(R.string.dumbbell_lateral_raises));
            EM.persist(db, dumbbell);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.squats_with_weights))) {
            Exercise prised = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.barbell)),
                    CONTEXT.getString(R.string.squats_with_weights));
            EM.persist(db, prised);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.deadlift))) {
            Exercise stanovaya = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.barbell)),
                    CONTEXT.getString(R.string.deadlift));
            EM.persist(db, stanovaya);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.standed_barbell_curls))) {
            Exercise bar_bitceps = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.barbell)),
                    CONTEXT.getString(R.string.standed_barbell_curls));
            EM.persist(db, bar_bitceps);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.french_ex_name_base))) {
            Exercise french_jim = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.barbell)),
                    CONTEXT.getString(R.string.french_ex_name_base));
            EM.persist(db, french_jim);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.jogging))) {
            Exercise run = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.jogging_1)),
                    CONTEXT.getString(R.string.jogging));
            EM.persist(db, run);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.pushups_ex_name_base))) {
            Exercise pushups = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.quantity)),
                    CONTEXT.getString(R.string.pushups_ex_name_base));
            EM.persist(db, pushups);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.podtyagivaniya_ex_name_base))) {
            Exercise podtyagivaniya = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.quantity)),
                    CONTEXT.getString(R.string.podtyagivaniya_ex_name_base));
            EM.persist(db, podtyagivaniya);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.weight_1))) {
            Exercise weight = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.weight_2)),
                    CONTEXT.getString(R.string.weight_1));
            EM.persist(db, weight);
        }

        if (!READ.isExerciseInDB(db, CONTEXT.getString(R.string.volume_biceps))) {
            Exercise bitceps_size = new Exercise(null,
                    READ.getExerciseTypeByName(db, CONTEXT.getString(R.string.size)),
                    CONTEXT.getString(R.string.volume_biceps));
            EM.persist(db, bitceps_size);
        }
    }

    /**
     * Adds exidintr inside a transaction; transferTrainingProgTableData later reads this column as
     * the exercise position.
     */
    protected void upgradeFrom_1_To_2(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("alter table TrainingProgTable add column exidintr integer;");
            db.setTransactionSuccessful();
            Log.d("LOG_TAG", "--- add column sucsessful ---");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves all data from the old tables into the new schema in one transaction, then drops the
     * old tables; with no catch, an error rolls everything back and reaches the caller.
     */
    protected void upgradeFrom_2_To_3(SQLiteDatabase db) {
        Cursor trainingTable_cursor = null;
        Cursor exerciseTable_cursor = null;
        Cursor trainingProgTable_cursor = null;
        Cursor trainingStat_cursor = null;
        try {
            db.beginTransaction();

            // The old stat table is renamed first, so the new TrainingStat table can be created
            // with the same name.
            renameTrainingStatTable(db);

            // The cursors are opened on the old tables, which stay in place until
            // dropAllTablesVer2 runs after every transfer.
            trainingTable_cursor = db.query("TrainingTable", null, null, null, null, null, null);
            exerciseTable_cursor = db.query("ExerciseTable", null, null, null, null, null, null);
            trainingProgTable_cursor = db.query("TrainingProgTable", null, null, null, null, null, null);
            trainingStat_cursor = db.query("TrainingStatOld", null, null, null, null, null, null);

            // New tables must exist before the transfers, and types are seeded before exercises
            // because transferExerciseTableData looks types up by name.
            createTrainingTable_2_to_3(db);
            createExerciseTypeTable(db);
            createExerciseTable(db);
            createExerciseInTrainingTable_2_to_3(db);

            createMeasureTable(db);
            createMeasureExTypeTable(db);
            createTrainingStatTable(db);

            createInitialTypes_ver_3(db);

            // Trainings are moved before the training program rows, because those look trainings
            // up by name, and exercises before stats, which look exercises up by name.
            transferTrainingTableData(db, trainingTable_cursor);
            transferExerciseTableData(db, exerciseTable_cursor);
            transferTrainingProgTableData(db, trainingProgTable_cursor);
            transferTrainingStatData(db, trainingStat_cursor);

            // Old tables are dropped only after every transfer has read them.
            dropAllTablesVer2(db);

            Log.d("LOG_TAG", "--- upgradeFrom_2_To_3 done ---");
            db.setTransactionSuccessful();
        } finally {
            // Cursors are closed before endTransaction, whether the transfers finished or threw.
            if (trainingTable_cursor != null) trainingTable_cursor.close();
            if (exerciseTable_cursor != null) exerciseTable_cursor.close();
            if (trainingProgTable_cursor != null) trainingProgTable_cursor.close();
            if (trainingStat_cursor != null) trainingStat_cursor.close();
            db.endTransaction();
        }
    }

    protected void renameTrainingStatTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE TrainingStat RENAME TO TrainingStatOld");
    }

    /**
     * Copies each old stat row into the new TrainingStat table, with power and count packed into
     * one value string.
     */
    protected void transferTrainingStatData(SQLiteDatabase db, Cursor c) {
        if (c != null) {
            findExTypeByName(db, CONTEXT.getString(R.string.barbell));
            findExTypeByName(db, CONTEXT.getString(R.string.jogging_1));

            // "#.#" keeps at most one decimal and drops a trailing zero, so 80.0 gives "80" and
            // 62.5 gives "62.5".
            DecimalFormat formatter = new DecimalFormat("#.#");

            if (c.moveToFirst()) {
                do {
                    String trainingDate = c.getString(c.getColumnIndex("trainingdate"));
                    c.getString(c.getColumnIndex("trainingday"));
                    String exercise = c.getString(c.getColumnIndex("exercise"));
                    c.getString(c.getColumnIndex("exercisetype"));
                    double power = c.getDouble(c.getColumnIndex("power"));
                    int count = c.getInt(c.getColumnIndex("count"));

                    // The exercise is matched by name; -1 means no exercise with that name was
                    // transferred.
                    long ex_id = findExerciseByName(db, exercise);

                    String value = MeasureFormatter.toStatValue(formatter.format(power), String.valueOf(count));

                    // Dates are parsed as day.month.year with dots; a text that does not parse
                    // leaves date null, and the row is then logged and skipped.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    Date date = null;
                    try {
                        date = sdf.parse(trainingDate);
                    } catch (ParseException e) {
                    }

                    if (ex_id > 0 && date != null) {
                        // Both time columns get the same parsed millisecond value, and the
                        // training id is 0.
                        WRITE.insertTrainingStat(db, ex_id, 0, date.getTime(), date.getTime(), value);
                    } else {
                        Log.e("LOG_TAG", "Cannot insert TrainingStat cause - ex_id: " + ex_id + " date: " + date);
                    }
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Rebuilds the links between trainings and exercises from the old program table, using
     * exidintr as the position.
     */
    protected void transferTrainingProgTableData(SQLiteDatabase db, Cursor c) {
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String ex_name = c.getString(c.getColumnIndex("exercise"));
                    String tr_name = c.getString(c.getColumnIndex("trainingname"));
                    int position = c.getInt(c.getColumnIndex("exidintr"));

                    long ex_id = findExerciseByName(db, ex_name);
                    long tr_id = findTrainingByName(db, tr_name);

                    // A row is kept only when both names resolved to ids; otherwise it is logged
                    // and dropped.
                    if (ex_id > 0 && tr_id > 0) {
                        WRITE.insertExerciseInTraining_v3(db, tr_id, ex_id, position);
                    } else {
                        Log.e("LOG_TAG", "Cannot insert ExerciseInTraining cause - ex_id: " + ex_id + "tr_id: " + tr_id);
                    }
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Returns the id of the first Training with that name, or -1 if there is none.
     */
    protected long findTrainingByName(SQLiteDatabase db, String tr_name) {
        long id = -1;
        Cursor c = db.rawQuery("select id from Training where name=?", new String[]{String.valueOf(tr_name)});
        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("id"));
        }
        if (c != null) c.close();
        return id;
    }

    /**
     * Returns the id of the first Exercise with that name, or -1 if there is none.
     */
    protected long findExerciseByName(SQLiteDatabase db, String ex_name) {
        long id = -1;
        Cursor c = db.rawQuery("select id from Exercise where name=?", new String[]{String.valueOf(ex_name)});
        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("id"));
        }
        if (c != null) c.close();
        return id;
    }

    /**
     * Copies old exercises under one of the two seeded types chosen by the old numeric type code.
     */
    protected void transferExerciseTableData(SQLiteDatabase db, Cursor c) {
        if (c != null) {
            long power_id = findExTypeByName(db, CONTEXT.getString(R.string.barbell));
            long cycle_id = findExTypeByName(db, CONTEXT.getString(R.string.jogging_1));
            Log.i("LOG_TAG", "findPowerExType: " + power_id);
            Log.i("LOG_TAG", "findCycleExType: " + cycle_id);

            if (c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndex("exercise"));
                    int type = c.getInt(c.getColumnIndex("type"));

                    // Code 1 maps to the barbell type and 2 to the jogging type; any other code is
                    // skipped without a log entry.
                    switch (type) {
                        case 1:
                            WRITE.insertExercise_v3(db, name, power_id);
                            break;
                        case 2:
                            WRITE.insertExercise_v3(db, name, cycle_id);
                    }

                } while (c.moveToNext());
            }
        }
    }

    /**
     * Returns the id of the first ExerciseType with that name, or -1 if there is none.
     */
    protected long findExTypeByName(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("select id from ExerciseType where name=?", new String[]{String.valueOf(name)});
        long id = -1;
        if (c != null && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("id"));
        }
        if (c != null) c.close();
        return id;
    }

    /**
     * Copies training names and numbers them 0, 1, 2, … in the cursor's row order as their
     * position.
     */
    protected void transferTrainingTableData(SQLiteDatabase db, Cursor c) {
        if (c != null) {
            int position = 0;
            if (c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndex("name"));
                    WRITE.insertTraining_v3(db, name, null, position);
                    position++;
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Drops the four pre-3 tables, including the renamed stat table; IF EXISTS keeps a missing one
     * from failing the step.
     */
    protected void dropAllTablesVer2(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS TrainingTable");
        db.execSQL("DROP TABLE IF EXISTS ExerciseTable");
        db.execSQL("DROP TABLE IF EXISTS TrainingProgTable");
        db.execSQL("DROP TABLE IF EXISTS TrainingStatOld");
    }

    /**
     * Catalog rows are keyed by (ID, LANG_ID), so each catalog entry has one row per language,
     * plus a position.
     */
    public void createCatalogTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createCatalogTable");

        db.execSQL("create table CATALOG(ID integer,NAME text,LANG_ID integer,POSITION integer,MASTER_ID integer,FOREIGN KEY(LANG_ID) REFERENCES Lang(id),PRIMARY KEY (ID,LANG_ID));");
    }

    /**
     * Shop tables are keyed by a plain ID with no language column.
     */
    public void createShopCatalogTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createShopCatalogTable");

        db.execSQL("create table SHOP_CATALOG(ID integer,NAME text,PRIMARY KEY (ID));");
    }

    public void createShopBrandTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createShopBrandTable");

        db.execSQL("create table SHOP_BRAND(ID integer,NAME text,PHOTO_URL text,PRIMARY KEY (ID));");
    }

    public void createShopItemsTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createShopItemsTable");

        // Each shop item points at a shop catalog entry and a brand; flavours are stored as one
        // text value.
        db.execSQL("create table SHOP_ITEM(ID integer primary key, NAME text,PHOTO_URL text,PRICE integer,DESCRIPTION text,CATALOG_ID integer,BRAND_ID integer,AVAILABLE boolean,VISIBLE boolean,FLAVORS text,FOREIGN KEY(CATALOG_ID) REFERENCES SHOP_CATALOG(id),FOREIGN KEY(BRAND_ID) REFERENCES SHOP_BRAND(id));");
    }

    public void createOrderItemsTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createOrderItemsTable");

        // Keyed by (ITEM_ID, SHOP_ORDER_ID), so an item appears once per order with its flavour
        // and amount.
        db.execSQL("create table ORDER_ITEM(ITEM_ID integer,FLAVOR text,AMOUNT integer,CREATION_DATE integer,SHOP_ORDER_ID integer,FOREIGN KEY(ITEM_ID) REFERENCES SHOP_ITEM(id),FOREIGN KEY(SHOP_ORDER_ID) REFERENCES SHOP_ORDER(id)PRIMARY KEY(ITEM_ID, SHOP_ORDER_ID));");
    }


    public void createShopOrdersTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createShopOrdersTable");

        db.execSQL("create table SHOP_ORDER(ID integer PRIMARY KEY,SHOP_ORDER_ID integer,CREATION_DATE integer);");
    }


    /**
     * LANG ids are assigned by autoincrement, and the other tables refer to them through LANG_ID.
     */
    public void createLangTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createLangTable");

        db.execSQL("create table LANG(ID integer primary key autoincrement,NAME text,CODE text,MASTER_ID integer);");
    }


    /**
     * MUSCLE is keyed by (ID, LANG_ID); EXERCISETOMUSCLE links each muscle and exercise pair once,
     * with a primary flag.
     */
    public void createMuscleTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createMuscleTable");

        db.execSQL("create table MUSCLE(ID integer,NAME text,MASTER_ID integer,LANG_ID integer,PRIMARY KEY (ID,LANG_ID));");

        db.execSQL("create table EXERCISETOMUSCLE(MUSCLE_ID integer,EXERCISE_ID integer,IS_PRIMARY integer,FOREIGN KEY(MUSCLE_ID) REFERENCES MUSCLE(id),FOREIGN KEY(EXERCISE_ID) REFERENCES EXERCISE(id),PRIMARY KEY (MUSCLE_ID,EXERCISE_ID));");
    }

    /**
     * A key-value store keyed by setting name, with a text and an integer column for the two value
     * kinds.
     */
    public void createSettingTable(SQLiteDatabase db) {
        Log.i("LOG_TAG", "createSettingTable");

        db.execSQL("create table SETTINGS(NAME_KEY text primary key,STRING_VALUE text,LONG_VALUE integer);");
    }

    /**
     * Writes the initial settings for a fresh database: both banners shown at start counts 5, 50
     * and 150, and a user update time of 0.
     */
    public void createSettings(SQLiteDatabase db) {
        dbHelper.CFG.put(db, SettingName.BANNER(BannerManager.ActionTypeEnum.RATE_THIS_APP).SHOW_SETTINGS, Arrays.asList("5", "50", "150"));
        dbHelper.CFG.put(db, SettingName.BANNER(BannerManager.ActionTypeEnum.GYM_APP_ORG).SHOW_SETTINGS, Arrays.asList("5", "50", "150"));
        dbHelper.CFG.put(db, SettingName.USER_UPDATE_TIME, 0L);
    }

    /**
     * Sets only the rate-this-app banner schedule; the other banner is set up at the 15→16 step.
     */
    public void createSettings_v14(SQLiteDatabase db) {
        dbHelper.CFG.put(db, SettingName.BANNER(BannerManager.ActionTypeEnum.RATE_THIS_APP).SHOW_SETTINGS, Arrays.asList("5", "50", "150"));
    }

    /**
     * Schedules the second banner relative to the current start count, which counts as 0 when
     * unset.
     */
    public void createSettings_v16(SQLiteDatabase db) {
        Long start_count = dbHelper.CFG.get(db, SettingName.START_COUNT);
        if (start_count == null) start_count = 0L;
        // With a start count of 12 this stores "13", "62" and "162"; with none it stores "1", "50"
        // and "150".
        dbHelper.CFG.put(db, SettingName.BANNER(BannerManager.ActionTypeEnum.GYM_APP_ORG).SHOW_SETTINGS, Arrays.asList(String.valueOf(start_count + 1), String.valueOf(start_count + 50), String.valueOf(start_count + 150)));
    }

    /**
     * Writes the v14 banner setting and adds UPDATE_TIME if missing; errors are wrapped in
     * RuntimeException.
     */
    public void upgradeFrom_13_To_14(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_13_To_14 start");
            createSettings_v14(db);

            if (!isFieldExist(db, "EXERCISE", "UPDATE_TIME"))
                db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_13_To_14 end");
        }
    }

    /**
     * Makes sure UPDATE_TIME and MEASURE.master_id exist, then creates the sport-food tables and
     * seeds them; errors are wrapped.
     */
    public void upgradeFrom_14_To_15(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_14_To_15 start");
            if (!isFieldExist(db, "EXERCISE", "UPDATE_TIME"))
                db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");

            if (!isFieldExist(db, "MEASURE", "master_id"))
                db.execSQL("alter table MEASURE add column master_id integer;");

            // The tables must exist before alterTables_v15 inserts its seed row.
            createSportFoodTables_v15(db);
            alterTables_v15(db);

        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_14_To_15 end");
        }
    }

    /**
     * Inserts the GRAM and KCAL measures, passing 6 and 7 as the last argument, then one
     * sport-food row that refers to them.
     */
    private void alterTables_v15(SQLiteDatabase db) {
        WRITE.insertMeasure(
                db, null, MeasureNameMapping.GRAM.name(), 6L);
        WRITE.insertMeasure(
                db, null, MeasureNameMapping.KCAL.name(), 7L);

        // The measure ids are looked up by preset UID right after the two inserts above, so those
        // inserts must run first.
        WRITE.insertSportFood(db,
                1L,
                2600.0, 9950,
                READ.getMeasureIdByPresetUID(db, MeasureNameMapping.KCAL.name()), SportFoodMapping.KCAL.name(), 50.0, 100.0,
                299, READ.getMeasureIdByPresetUID(db, MeasureNameMapping.GRAM.name()), SportFoodMapping.PROTEIN.name(), 1.0);
    }

    /**
     * Creates SPORTFOOD, with two value slots that each have a measure, daily rate, wheel max,
     * preset name and wheel step, plus the full value table.
     */
    public void createSportFoodTables(SQLiteDatabase db) {

        db.execSQL("create table SPORTFOOD (ID integer primary key autoincrement, MASTER_ID integer, FIRST_VALUE_MEASURE_ID integer, SECOND_VALUE_MEASURE_ID integer, FIRST_VALUE_DAILY_RATE double, SECOND_VALUE_DAILY_RATE double, FIRST_VALUE_MAX_WHEEL_VALUE integer, SECOND_VALUE_MAX_WHEEL_VALUE integer, FIRST_VALUE_PRESET_NAME text, SECOND_VALUE_PRESET_NAME text, FIRST_VALUE_WHEEL_STEP double, SECOND_VALUE_WHEEL_STEP double, FOREIGN KEY(FIRST_VALUE_MEASURE_ID) REFERENCES MEASURE(id),FOREIGN KEY(SECOND_VALUE_MEASURE_ID) REFERENCES MEASURE(id));");

        createSportFoodValueTables(db);
    }

    public void createSportFoodValueTables(SQLiteDatabase db) {
        db.execSQL("create table SPORTFOODVALUE(ID integer primary key autoincrement,SPORT_FOOD_ID integer,MASTER_ID integer,FIRST_VALUE double,SECOND_VALUE double,CREATE_DATE datetime,SYNC_DATE datetime,IS_DELETED integer,COMMENT text,DEVICE_ID text, MODIFY_DATE integer, FOREIGN KEY(SPORT_FOOD_ID) REFERENCES SPORTFOOD(id));");
    }

    /**
     * Same as createSportFoodTables, except that the value table has no DEVICE_ID or MODIFY_DATE;
     * alter_17_19 adds them later if missing.
     */
    public void createSportFoodTables_v15(SQLiteDatabase db) {

        db.execSQL("create table SPORTFOOD (ID integer primary key autoincrement, MASTER_ID integer, FIRST_VALUE_MEASURE_ID integer, SECOND_VALUE_MEASURE_ID integer, FIRST_VALUE_DAILY_RATE double, SECOND_VALUE_DAILY_RATE double, FIRST_VALUE_MAX_WHEEL_VALUE integer, SECOND_VALUE_MAX_WHEEL_VALUE integer, FIRST_VALUE_PRESET_NAME text, SECOND_VALUE_PRESET_NAME text, FIRST_VALUE_WHEEL_STEP double, SECOND_VALUE_WHEEL_STEP double, FOREIGN KEY(FIRST_VALUE_MEASURE_ID) REFERENCES MEASURE(id),FOREIGN KEY(SECOND_VALUE_MEASURE_ID) REFERENCES MEASURE(id));");

        db.execSQL("create table SPORTFOODVALUE(ID integer primary key autoincrement,SPORT_FOOD_ID integer,MASTER_ID integer,FIRST_VALUE double,SECOND_VALUE double,CREATE_DATE datetime,SYNC_DATE datetime,IS_DELETED integer,COMMENT text,FOREIGN KEY(SPORT_FOOD_ID) REFERENCES SPORTFOOD(id));");
    }

    /**
     * Fresh-install version of the same seed as alterTables_v15: two measures, then one sport-food
     * row that uses them.
     */
    public void createInitialSportFoods(SQLiteDatabase db) {
        Log.d("LOG_TAG", "createInitialSportFoods");
        WRITE.insertMeasure(
                db, null, MeasureNameMapping.GRAM.name(), 6L);
        WRITE.insertMeasure(
                db, null, MeasureNameMapping.KCAL.name(), 7L);

        WRITE.insertSportFood(db,
                1L,
                2600.0, 9950,
                READ.getMeasureIdByPresetUID(db, MeasureNameMapping.KCAL.name()), SportFoodMapping.KCAL.name(), 50.0, 100.0,
                299, READ.getMeasureIdByPresetUID(db, MeasureNameMapping.GRAM.name()), SportFoodMapping.PROTEIN.name(), 1.0);
    }


    /**
     * Adds UPDATE_TIME if missing and schedules the second banner from the current start count.
     */
    public void upgradeFrom_15_To_16(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_15_To_16 start");

            if (!isFieldExist(db, "EXERCISE", "UPDATE_TIME"))
                db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");

            createSettings_v16(db);
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_15_To_16 end");
        }
    }

    /**
     * Adds is_catalog_program to trainings and sets it to 0 on every existing row, in one
     * transaction that rolls back on error before rethrowing.
     */
    public void upgradeFrom_22_To_23(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "upgradeFrom_22_To_23 start");

            if (!isFieldExist(db, "trainings", "is_catalog_program"))
                db.execSQL("alter table trainings add column is_catalog_program integer;");

            // Runs after the column add, which it needs for the update.
            updateTrainings_v22(db);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_22_To_23 end");
            db.endTransaction();
        }
    }

    private void updateTrainings_v22(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("is_catalog_program", 0);
        // With no where clause every row is updated, so existing trainings hold 0 instead of null.
        int c = db.update("trainings", cv, null, null);
        Log.d("updateTrainings_v22", "rows affected: " + c);
    }

    /**
     * Loads the catalogs for the languages beyond English and Russian, which the 12→13 step loaded
     * already.
     */
    public void upgradeFrom_16_To_17(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_16_To_17 start");
            if (!isFieldExist(db, "EXERCISE", "UPDATE_TIME"))
                db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");


            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_pt), "pt");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_es), "es");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_de), "de");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_fr), "fr");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_it), "it");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_nl), "nl");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_pl), "pl");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_tr), "tr");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ar), "ar");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ko), "ko");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_ja), "ja");

            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_zh), "zh");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_hi), "hi");
            JsonLoader_v12.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_bn), "bn");
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_16_To_17 end");
        }
    }

    /**
     * Creates programs, their days and the exercises inside each day, each table pointing at its
     * parent by foreign key.
     */
    public void createProgramTables(SQLiteDatabase db) {

        db.execSQL("create table programs (id integer primary key autoincrement, master_id integer, is_deleted integer, is_striked integer, name text, preset_name text, update_time datetime, device_id text, modify_date integer, tag_table text, USER_PHOTO blob );");

        db.execSQL("create table program_days (id integer primary key autoincrement, master_id integer, is_deleted integer, name text, description text, preset_name text, program_id integer, sort_id integer, update_time datetime, device_id text, modify_date integer, FOREIGN KEY(program_id) REFERENCES programs(id));");

        db.execSQL("create table program_to_exercises (id integer primary key autoincrement, master_id integer, is_deleted integer, day_id integer, exercise_id integer, sort_id integer, update_time datetime, device_id text, modify_date integer, comment text, FOREIGN KEY(day_id) REFERENCES program_days(id),FOREIGN KEY(exercise_id) REFERENCES EXERCISE(id));");
    }

    /**
     * Creates trainings, the exercises done in each training and the sets of each exercise; each
     * set holds two values, VALUE_1 and VALUE_2.
     */
    public void createTrainingTables(SQLiteDatabase db) {
        db.execSQL("create table trainings (id integer primary key autoincrement, master_id integer, is_deleted integer, is_catalog_program integer, day_name text, day_id integer, create_time datetime, update_time datetime, device_id text, modify_date integer, is_final_status integer );");

        db.execSQL("create table training_to_exercises (id integer primary key autoincrement, master_id integer, is_deleted integer, by_program integer, comment text, exercise_id integer, training_id integer, sort_id integer, update_time datetime, device_id text, modify_date integer, FOREIGN KEY(exercise_id) REFERENCES EXERCISE(id),FOREIGN KEY(training_id) REFERENCES trainings(id));");

        db.execSQL("create table training_sets (id integer primary key autoincrement, master_id integer, is_deleted integer, create_time datetime, training_to_exercises_id integer, VALUE_1 double, VALUE_2 double, update_time datetime, device_id text, modify_date integer, FOREIGN KEY(training_to_exercises_id) REFERENCES training_to_exercises(id));");
    }

    /**
     * Проверяем необходимость добавления новых полей
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        // Selects the column and reports true if the query compiles; any error, including a
        // missing table, gives false.
        boolean isExist = false;
        Cursor res = null;
        try {
            // A missing column or table makes SQLite reject the statement at once, so no rows need
            // to be read to answer.
            res = db.rawQuery("select " + fieldName + " from " + tableName, null);
            isExist = true;
        } catch (Throwable t) {
        } finally {
            if (res != null) res.close();
        }
        return isExist;
    }

    /**
     * Backs up the database, then replaces the Training-based model with programs, program days
     * and the new training tables and carries over history; errors after the backup are wrapped
     * and rethrown.
     */
    public void upgradeFrom_17_To_19(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_17_To_19 start");

            // The backup is tried first and a failure is only logged, so the upgrade continues
            // without it; the file name contains the LOGIN setting as text.
            try {
                String name = "TrainingDiaryDB_" + dbHelper.CFG.get(db, SettingName.LOGIN) + "_beforeUpgradeTo_1.8.db";
                Log.i("LOG_TAG", "BackupManager.backupToSD: " + name);
                BackupManager.backupToSD(dbHelper.CONTEXT, db, name);
            } catch (Exception t) {
                Log.e("LOG_TAG", t.getMessage(), t);
            }

            if (!isFieldExist(db, "EXERCISE", "UPDATE_TIME"))
                db.execSQL("alter table EXERCISE add column UPDATE_TIME integer;");

            // Measure master ids and exercise update times are set before the new tables are
            // filled.
            alterMeasures_v19(db);
            updateExercises(db);

            createProgramTables(db);
            createTrainingTables(db);

            // Resets the user update time to 0 before the new data is written.
            dbHelper.CFG.put(db, SettingName.USER_UPDATE_TIME, 0L);
            // All old trainings become days of one new program, which is also stored as the
            // current program.
            long pr_id = WRITE.replaceProgram(db, null, null, ProgramNameMapping.MY_PROGRAM.name(), false, false, null, null);
            dbHelper.CFG.put(db, SettingName.CURRENT_PROGRAM, pr_id);

            // Returns a map from old Training id to new program day id, which the next two steps
            // both use.
            Map<Long, Long> oldTrToPrDayMap = upgradeProgramDays(db, pr_id);

            Log.d("PR_DAY_NAME_PROBLEM", "oldTrToPrDayMap: " + oldTrToPrDayMap);

            // Program exercises must follow the days they point to, and trainings come after both,
            // because they look up days through the same map.
            mapProgramToExercises(db, oldTrToPrDayMap);
            mapTrainings(db, oldTrToPrDayMap);

            Log.d("LOG_TAG", "mapTrainings");

            // Rebuilds EXERCISE after the data moves, so the new table also gets the full current
            // column set.
            renameColumnsExerciseMeasureExType(db);

            // Sync columns are added before the fill below, which writes into them.
            alter_17_19(db);
            updateDeviceIdAndModifyDate_17_19(db);
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_17_To_19 end");
        }
    }

    /**
     * Backs up the database, then creates the five shop tables; a backup failure is only logged,
     * while any later error is wrapped and rethrown.
     */
    public void upgradeFrom_20_To_21(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_19_To_20 start");

            try {
                String name = "TrainingDiaryDB_" + dbHelper.CFG.get(db, SettingName.LOGIN) + "_beforeUpgradeTo_2.0.db";
                Log.i("LOG_TAG", "BackupManager.backupToSD: " + name);
                BackupManager.backupToSD(dbHelper.CONTEXT, db, name);
            } catch (Exception t) {
                Log.e("LOG_TAG", t.getMessage(), t);
            }

            // Brands and catalog entries are created before items, and items before order lines.
            createShopCatalogTable(db);
            createShopBrandTable(db);
            createShopItemsTable(db);
            createOrderItemsTable(db);
            createShopOrdersTable(db);
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_19_To_20 end");
        }
    }

    /**
     * Adds program_days.description only if missing, so databases whose program_days already has
     * the column pass unchanged.
     */
    public void upgradeFrom_21_To_22(SQLiteDatabase db) {
        try {
            Log.i("LOG_TAG", "upgradeFrom_21_To_22 start");

            if (!isFieldExist(db, "program_days", "description"))
                db.execSQL("alter table program_days add column description text;");
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_21_To_22 end");
        }
    }

    /**
     * Points the body parameter with master id 1 at the WEIGHT measure, found by preset UID,
     * updating that existing row.
     */
    public void upgradeFrom_19_To_20(SQLiteDatabase db) {
        Long measure_weight_id =
                READ.getMeasureIdByPresetUID(db, MeasureNameMapping.WEIGHT.name());
        WRITE.replaceBodyParam(db, READ.getBodyParamIdByMasterId(db, 1L), null, measure_weight_id, null, null, null);
    }

    /**
     * Fills empty device ids and modify dates in all synced tables from the stored settings.
     */
    private void updateDeviceIdAndModifyDate_17_19(SQLiteDatabase db) {
        String device_id = dbHelper.CFG.get(db, SettingName.DEVICE_ID);
        Long update_date = dbHelper.CFG.get(db, SettingName.UPDATE_DATE);

        Log.d("LOG_TAG", "updateDeviceIdAndModifyDate_17_19." +
                "device_id: " + device_id + " " +
                "update_date: " + update_date);


        // Nothing is filled unless a non-empty device id is stored.
        if (device_id != null && !device_id.isEmpty()) {
            WRITE.updateAllEmptyDeviceId(db, "EXERCISE", "DEVICE_ID", device_id);
            // UPDATE_DATE is stored in seconds and multiplied by 1000 to give milliseconds, so
            // 1000 becomes 1000000.
            WRITE.updateAllEmptyModifyDate(db, "EXERCISE", "MODIFY_DATE", update_date * 1000l);

            WRITE.updateAllEmptyDeviceId(db, "programs", "device_id", device_id);
            WRITE.updateAllEmptyModifyDate(db, "programs", "modify_date", update_date * 1000l);

            WRITE.updateAllEmptyDeviceId(db, "program_days", "device_id", device_id);
            WRITE.updateAllEmptyModifyDate(db, "program_days", "modify_date", update_date * 1000l);

            WRITE.updateAllEmptyDeviceId(db, "program_to_exercises", "device_id", device_id);
            WRITE.updateAllEmptyModifyDate(db, "program_to_exercises", "modify_date", update_date * 1000l);


            WRITE.updateAllEmptyDeviceId(db, "trainings", "device_id", device_id);
            WRITE.updateAllEmptyModifyDate(db, "trainings", "modify_date", update_date * 1000l);

            WRITE.updateAllEmptyDeviceId(db, "training_to_exercises", "device_id", device_id);
            WRITE.updateAllEmptyModifyDate(db, "training_to_exercises", "modify_date", update_date * 1000l);

            WRITE.updateAllEmptyDeviceId(db, "training_sets", "device_id", device_id);
            WRITE.updateAllEmptyModifyDate(db, "training_sets", "modify_date", update_date * 1000l);


            WRITE.updateAllEmptyDeviceId(db, "BODYPARAMSVALUE", "DEVICE_ID", device_id);
            WRITE.updateAllEmptyModifyDate(db, "BODYPARAMSVALUE", "MODIFY_DATE", update_date * 1000l);

            WRITE.updateAllEmptyDeviceId(db, "SPORTFOODVALUE", "DEVICE_ID", device_id);
            WRITE.updateAllEmptyModifyDate(db, "SPORTFOODVALUE", "MODIFY_DATE", update_date * 1000l);

        }
    }

    /**
     * Adds DEVICE_ID and MODIFY_DATE to each synced table only where missing; the tables made by
     * createProgramTables and createTrainingTables already have them, so here mostly the older
     * value tables change.
     */
    private void alter_17_19(SQLiteDatabase db) {
        if (!isFieldExist(db, "EXERCISE", "DEVICE_ID"))
            db.execSQL("alter table EXERCISE add column DEVICE_ID text;");

        if (!isFieldExist(db, "EXERCISE", "MODIFY_DATE"))
            db.execSQL("alter table EXERCISE add column MODIFY_DATE integer;");


        if (!isFieldExist(db, "programs", "device_id"))
            db.execSQL("alter table programs add column device_id text;");

        if (!isFieldExist(db, "programs", "modify_date"))
            db.execSQL("alter table programs add column modify_date integer;");


        if (!isFieldExist(db, "program_days", "device_id"))
            db.execSQL("alter table program_days add column device_id text;");

        if (!isFieldExist(db, "program_days", "modify_date"))
            db.execSQL("alter table program_days add column modify_date integer;");


        if (!isFieldExist(db, "program_to_exercises", "device_id"))
            db.execSQL("alter table program_to_exercises add column device_id text;");

        if (!isFieldExist(db, "program_to_exercises", "modify_date"))
            db.execSQL("alter table program_to_exercises add column modify_date integer;");



        if (!isFieldExist(db, "trainings", "device_id"))
            db.execSQL("alter table trainings add column device_id text;");

        if (!isFieldExist(db, "trainings", "modify_date"))
            db.execSQL("alter table trainings add column modify_date integer;");


        if (!isFieldExist(db, "training_to_exercises", "device_id"))
            db.execSQL("alter table training_to_exercises add column device_id text;");

        if (!isFieldExist(db, "training_to_exercises", "modify_date"))
            db.execSQL("alter table training_to_exercises add column modify_date integer;");


        if (!isFieldExist(db, "training_sets", "device_id"))
            db.execSQL("alter table training_sets add column device_id text;");

        if (!isFieldExist(db, "training_sets", "modify_date"))
            db.execSQL("alter table training_sets add column modify_date integer;");


        if (!isFieldExist(db, "BODYPARAMSVALUE", "DEVICE_ID"))
            db.execSQL("alter table BODYPARAMSVALUE add column DEVICE_ID text;");

        if (!isFieldExist(db, "BODYPARAMSVALUE", "MODIFY_DATE"))
            db.execSQL("alter table BODYPARAMSVALUE add column MODIFY_DATE integer;");

        if (!isFieldExist(db, "SPORTFOODVALUE", "DEVICE_ID"))
            db.execSQL("alter table SPORTFOODVALUE add column DEVICE_ID text;");

        if (!isFieldExist(db, "SPORTFOODVALUE", "MODIFY_DATE"))
            db.execSQL("alter table SPORTFOODVALUE add column MODIFY_DATE integer;");
    }

    /**
     * Rebuilds EXERCISE by renaming it, creating the current table, copying rows and dropping the
     * old one, so the table ends up with the current column set.
     */
    private void renameColumnsExerciseMeasureExType(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE EXERCISE RENAME TO EXERCISE_ORIG;");
        createExerciseTable(db);
        // The two sync columns are copied only when the old table has both of them; otherwise they
        // stay empty.
        String extraColumns = isFieldExist(db, "EXERCISE_ORIG", "DEVICE_ID") && isFieldExist(db, "EXERCISE_ORIG", "MODIFY_DATE")
                ? ",DEVICE_ID,MODIFY_DATE" : "";
        // Only the listed columns are copied, so columns such as DESCRIPTION, VIDEO and the photo
        // slots start empty in the rebuilt table; IDs are kept, so references to exercises stay
        // valid.
        db.execSQL("INSERT INTO  EXERCISE (ID,NAME,PRESET_UID,TYPE_ID,IS_DELETED,CATALOG_ID,EQUIPMENT_ID,GENERAL_TYPE_ID,LEVEL_ID,MECHANICS_ID,TECHNIQUE_1,TECHNIQUE_2,TECHNIQUE_3,TECHNIQUE_4,MASTER_ID,IS_STRIKED,UPDATE_TIME" + extraColumns + ") "
                + "SELECT ID,NAME,PRESET_UID,TYPE_ID,IS_DELETED,CATALOG_ID,EQUIPMENT_ID,GENERAL_TYPE_ID,LEVEL_ID,MECHANICS_ID,TECHNIQUE_1,TECHNIQUE_2,TECHNIQUE_3,TECHNIQUE_4,MASTER_ID,IS_STRIKED,UPDATE_TIME" + extraColumns + " "
                + "FROM EXERCISE_ORIG;");
        // The old table is dropped only after the copy succeeded.
        db.execSQL("DROP TABLE EXERCISE_ORIG;");

    }

    /**
     * Sets the update time on exercises with no user name to the stored UPDATE_DATE, or 1 when it
     * is unset.
     */
    public void updateExercises(SQLiteDatabase db) {
        Long update_date = dbHelper.CFG.get(db, SettingName.UPDATE_DATE, 1L);
        WRITE.updateExerciseUpdateTimeWhereUserNameNull(db, update_date);
    }

    /**
     * Makes sure MEASURE.master_id exists, then sets it for each seeded measure from its
     * MeasureNameMapping.
     */
    private void alterMeasures_v19(SQLiteDatabase db) {
        if (!isFieldExist(db, "MEASURE", "master_id"))
            db.execSQL("alter table MEASURE add column master_id integer;");

        // Each preset measure is looked up by preset UID and given the master id defined in the
        // mapping.
        for (MeasureNameMapping nameMapping : MeasureNameMapping.values()) {
            WRITE.updateMeasureMasterId(
                    db,
                    READ.getMeasureIdByPresetUID(db, nameMapping.name()),
                    nameMapping.getMasterId());
        }
    }

    /**
     * Copies each old exercise-in-training link to the program day that replaced the training,
     * keeping its position.
     */
    private void mapProgramToExercises(SQLiteDatabase db, Map<Long, Long> oldTrToPrDayMap) {
        // Rows are read in ascending position, so links are inserted in order of their old
        // position.
        String sqlQuery = "select * from ExerciseInTraining order by position asc ";
        Cursor c = db.rawQuery(sqlQuery, null);

        try {
            while (c.moveToNext()) {
                Long training_id = c.getLong(c.getColumnIndex("training_id"));
                Long exercise_id = c.getLong(c.getColumnIndex("exercise_id"));
                Long position = c.getLong(c.getColumnIndex("position"));

                // Links whose training got no day are skipped.
                Long day_id = oldTrToPrDayMap.get(training_id);

                if (day_id != null) {
                    Log.d("LOG_TAG", "oldTrToPrDayMap: db, day_id,training_id, exercise_id, position: "+db+ ", " + day_id+ ", " + training_id+ ", " +exercise_id+ ", " +position);

                    dbHelper.WRITE.insertExerciseInProgram(db, day_id, exercise_id, position);
                }
            }
        } catch (Throwable t) {
            // An error ends the loop and is only logged; rows already inserted stay.
            Log.e("LOG_TAG", t.getMessage(), t);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Turns each old Training into a day of the given program and returns the old-id to new-day-id
     * map.
     */
    private Map<Long, Long> upgradeProgramDays(SQLiteDatabase db, long pr_id) {
        Map<Long, Long> map = new HashMap<>();

        // Trainings are read in id order, and each day keeps the old position as its sort
        // position.
        String sqlQuery = "select * from Training order by id asc ";
        Cursor c = db.rawQuery(sqlQuery, null);

        try {
            while (c.moveToNext()) {
                Long id = c.getLong(c.getColumnIndex("id"));
                Long position = c.getLong(c.getColumnIndex("position"));
                String name = c.getString(c.getColumnIndex("name"));
                String preset_name = c.getString(c.getColumnIndex("preset_name"));

                Long day_id = dbHelper.WRITE.replaceProgramDay(
                        db, null, pr_id, name, null, preset_name, false, null, position, 0L);

                map.put(id, day_id);
            }
        } catch (Throwable t) {
            // An error stops the loop and is only logged, so the returned map holds the days
            // created until then.
            Log.e("LOG_TAG", t.getMessage(), t);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }

    /**
     * Replays the old set history into trainings, exercises per training and sets, opening new
     * rows whenever the session or exercise changes.
     */
    private void mapTrainings(SQLiteDatabase db, Map<Long, Long> oldTrToPrDayMap) {
        // Grouping only compares each set with the one before it, so it relies on READ returning
        // the history in session and exercise order.
        List<TrainingSet> oldTrSetList = dbHelper.READ.getAllOldTrainingSetHistory(db);

        Long trToExId = null;
        Long training_id = null;
        TrainingStamp prevTrStamp = null;
        TrainingSet prevTrSet = null;
        Log.d("LOG_TAG", "oldTrSetList.size(): " + oldTrSetList.size());

        for (TrainingSet curTrSet : oldTrSetList) {
            Log.d("PR_DAY_NAME_PROBLEM", "curTrSet: "+curTrSet);
            Log.d("LOG_TAG", "curTrSet: 1");
            // A new training starts on the first set, when the stamp changes, or when both sets
            // have training ids and they differ; a null training id on either side never splits a
            // session.
            if (training_id == null
                    || !prevTrSet.getTrainingStampId().equals(curTrSet.getTrainingStampId())
                    || (prevTrSet.getTrainingId() != null
                    && curTrSet.getTrainingId() != null
                    && !prevTrSet.getTrainingId().equals(curTrSet.getTrainingId()))) {

                // The old training id is turned into its program day through the map; if no day is
                // found the training gets day id 0 and no name.
                ProgramDay programDayById = dbHelper.READ.getProgramDayByIdForSync(db, oldTrToPrDayMap.get(curTrSet.getTrainingId()));

                Log.d("PR_DAY_NAME_PROBLEM", "curTrSet: 1.1 programDayById: " + programDayById
                        +" curTrSet.getTrainingId(): "+curTrSet.getTrainingId());
                String name = null;
                Long pr_day_id;
                if (programDayById == null) {
                    pr_day_id = 0L;
                } else {
                    name = programDayById.getLocalisedName();
                    pr_day_id = programDayById.getId();
                }

                training_id =
                        createTraining(
                                db, name, pr_day_id, curTrSet.getDate());
            }

            Log.d("LOG_TAG", "curTrSet: 2");

            // A new exercise row starts when the exercise, the stamp or the training changes; for
            // example sets A and B of exercise 5 and set C of exercise 7 in stamp 1, then D of
            // exercise 5 in stamp 2, give rows (T1, 5) for A and B, (T1, 7) for C and (T2, 5) for
            // D.
            if (trToExId == null
                    || prevTrSet == null
                    || !prevTrSet.getExerciseId().equals(curTrSet.getExerciseId())
                    || !prevTrSet.getTrainingStampId().equals(curTrSet.getTrainingStampId())
                    || (prevTrSet.getTrainingId() != null
                    && curTrSet.getTrainingId() != null
                    && !prevTrSet.getTrainingId().equals(curTrSet.getTrainingId()))) {

                TrainingStamp curTrStamp = dbHelper.READ.getTrainingStampById(db, curTrSet.getTrainingStampId());

                Log.d("LOG_TAG", "curTrSet: 2.1 curTrStamp: " + curTrStamp + " prevTrStamp: " + prevTrStamp);

                String comment = null;

                // The stamp comment is attached only to the first exercise row of each stamp, and
                // prevTrStamp remembers which stamp was already used; in the example above (T1, 5)
                // and (T2, 5) get comments and (T1, 7) does not.
                if (curTrStamp != null
                        && (prevTrStamp == null
                        || !curTrStamp.getId().equals(prevTrStamp.getId()))) {

                    comment = curTrStamp.getComment();
                    prevTrStamp = curTrStamp;
                }

                Log.d("LOG_TAG", "curTrSet: 2.2 training_id: " + training_id);

                trToExId = createTrainingToExercise(db, curTrSet.getExerciseId(), training_id, comment);
            }

            Log.d("LOG_TAG", "curTrSet: 3");

            // Every old set becomes one new set under the current exercise row.
            createTrainingExSet(db, curTrSet, trToExId);

            prevTrSet = curTrSet;

            Log.d("LOG_TAG", "curTrSet: 4");
        }
    }

    /**
     * Copies the values at positions 0 and 1 into VALUE_1 and VALUE_2; a missing position becomes
     * null, and values at later positions are not copied.
     */
    private void createTrainingExSet(SQLiteDatabase db, TrainingSet curTrSet, Long trToExId) {
        Double value1 = null;
        Double value2 = null;

        TrainingSetValue valueByPos1 = curTrSet.getValueByPos(0L);
        TrainingSetValue valueByPos2 = curTrSet.getValueByPos(1L);
        if (valueByPos1 != null) value1 = valueByPos1.getValue();
        if (valueByPos2 != null) value2 = valueByPos2.getValue();

        dbHelper.WRITE.replaceTrainingExSet(
                db,
                null,
                null,
                trToExId,
                value1,
                value2,
                0L,
                0L,
                0L);
    }

    /**
     * Creates an exercise row for the training with the given comment, using READ's count for that
     * training as its sort id.
     */
    private Long createTrainingToExercise(SQLiteDatabase db, Long exerciseId, Long training_id, String comment) {

        // The count is read before the insert, so the new row's sort id equals what READ reports
        // for the training at that moment.
        Long sortId = dbHelper.READ.getTrainingToExerciseCount(db, training_id);

        Log.d("LOG_TAG", "curTrSet.sortId: " + sortId);

        return dbHelper.WRITE.replaceTrainingToExercise(
                db,
                null,
                null,
                training_id,
                exerciseId,
                sortId,
                0L,
                comment,
                0L,
                0L);
    }

    /**
     * Creates a training on the given program day, with its name, timestamped at the first set's
     * date; the date must not be null because its time is read.
     */
    private Long createTraining(SQLiteDatabase db, String day_name, Long pr_day_id, Date date) {
        return dbHelper.WRITE.replaceTraining(
                db,
                null,
                pr_day_id,
                day_name,
                date.getTime(),
                false,
                null,
                0L,
                1L);
    }

    /**
     * Drops the three program tables; IF EXISTS makes the call harmless when a table is absent.
     */
    public void dropProgramTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS programs");
        db.execSQL("DROP TABLE IF EXISTS program_days");
        db.execSQL("DROP TABLE IF EXISTS program_to_exercises");
    }

    /**
     * Drops the three training tables; IF EXISTS makes the call harmless when a table is absent.
     */
    public void dropTrainingTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS trainings");
        db.execSQL("DROP TABLE IF EXISTS training_to_exercises");
        db.execSQL("DROP TABLE IF EXISTS training_sets");
    }

    /**
     * Drops only the value table, leaving BODYPARAMS and its language table in place.
     */
    public void dropBodyParamsTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS BODYPARAMSVALUE");
    }

    /**
     * Drops only the value table, leaving SPORTFOOD in place.
     */
    public void dropSportFoodTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS SPORTFOODVALUE");
    }

    /**
     * Adds EXERCISE.VIDEO if missing, in a transaction that rolls back on error before rethrowing.
     */
    public void upgradeFrom_23_To_24(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "upgradeFrom_23_To_24 start");
            if (!isFieldExist(db, "EXERCISE", "VIDEO"))
                db.execSQL("alter table EXERCISE add column VIDEO text;");

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_23_To_24 end");
            db.endTransaction();
        }
    }

    /**
     * Adds the four exercise photo columns inside one transaction, rolled back on error.
     */
    public void upgradeFrom_24_To_25(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "upgradeFrom_24_To_25 start");
            // Only USER_PHOTO_1 is checked, so the four columns are added together or not at all.
            if (!isFieldExist(db, "EXERCISE", "USER_PHOTO_1")) {
                db.execSQL("alter table EXERCISE add column USER_PHOTO_1 blob;");
                db.execSQL("alter table EXERCISE add column USER_PHOTO_2 blob;");
                db.execSQL("alter table EXERCISE add column USER_PHOTO_3 blob;");
                db.execSQL("alter table EXERCISE add column USER_PHOTO_4 blob;");
            }

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_24_To_25 end");
            db.endTransaction();
        }
    }

    /**
     * Adds EXERCISE.DESCRIPTION if missing, in a transaction that rolls back on error before
     * rethrowing.
     */
    public void upgradeFrom_25_To_26(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "upgradeFrom_25_To_26 start");

            if (!isFieldExist(db, "EXERCISE", "DESCRIPTION"))
                db.execSQL("alter table EXERCISE add column DESCRIPTION text;");

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_25_To_26 end");
            db.endTransaction();
        }
    }

    /**
     * Adds the tag and photo columns to programs, then loads the English catalog again, all in one
     * transaction.
     */
    public void upgradeFrom_26_To_27(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            Log.i("LOG_TAG", "upgradeFrom_26_To_27 start");

            if (!isFieldExist(db, "programs", "tag_table"))
                db.execSQL("alter table programs add column tag_table text;");

            if (!isFieldExist(db, "programs", "USER_PHOTO"))
                db.execSQL("alter table programs add column USER_PHOTO blob;");

            // The sync runs after the column adds, inside the same transaction, so a sync error
            // also undoes them.
            JsonLoader.syncDB(SyncUtils.SyncType.SYSTEM, db, CONTEXT.getResources().openRawResource(R.raw.system_en), "en");
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("LOG_TAG", t.getMessage(), t);
            throw new RuntimeException(t);
        } finally {
            Log.i("LOG_TAG", "upgradeFrom_26_To_27 end");
            db.endTransaction();
        }
    }
}
