/*
 * Builds the JSON bodies the app sends to its sync server and writes the server's JSON replies
 * into the local SQLite database. On the outbound side, formSystemDataRequest,
 * formUserDataRequest, formErrorReport and formAuthRequest each stream one root object through an
 * android.util.JsonWriter into a StringWriter and return the text; the user-data request walks
 * locally modified entities, parents before children, under a time budget. On the inbound side,
 * authDB and syncDB read a root object with JsonReader and hand each top-level key to a loader,
 * which translates server master ids into local row ids and stores rows through DbWriter. A row
 * with no master id is named by a device_table_key of the form deviceId + "_" + localId, and
 * getIdFromDeviceTableKey turns such a key back into the local id. Times are milliseconds locally
 * and seconds on the server, so every send divides by 1000 and every load multiplies by 1000.
 */
package ru.sollenix.gymapplib.service;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.DbReader;
import ru.sollenix.gymapplib.db.DbWriter;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseNameMapping;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureNameMapping;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Every method is static and no field holds mutable state. The database, settings and device id
 * are looked up through the DBHelper and ConfigManager singletons on each call, so callers only
 * pass a database handle where a method takes one.
 */
public class JsonLoader {

    /**
     * These are the error strings the server may return in the user object's error field. loadUser
     * compares the field against each one and throws a PortalExchangeException carrying the
     * matching CODE before it stores any user setting.
     */
    public class ERROR {
        public static final String EMPTY_TOKEN = "EMPTY_TOKEN";
        public static final String USER_BLOCKED = "USER_BLOCKED";
        public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
        public static final String API_VERSION_ERROR = "API_VERSION_ERROR";

    }

    /**
     * JSON field names shared by the request writers and the reply loaders. Changing a value here
     * changes both what is sent and what is recognised on receipt, so the two directions stay in
     * step only while both sides use these constants.
     */
    class F {
        public static final String DEVICE_ID = "device_id";
        public static final String ID = "id";
        public static final String TOKEN = "token";
        public static final String LOGIN = "login";
        public static final String PASSWORD = "password";
        public static final String EMAIL = "email";
        public static final String IMEI = "imei";
        public static final String ERROR = "error";
        public static final String UPDATE_TIME = "update_time";    // Новый системный timestamp от сервера
        public static final String USER_UPDATE_TIME = "user_update_time";    // Новый timestamp от сервера
        public static final String NAME = "name";
        public static final String MASTER_ID = "master_id";
        public static final String DEVICE_TABLE_KEY = "device_table_key";
        public static final String CODE = "code";
        public static final String TYPE_ID = "type_id";
        public static final String LANG_ID = "lang_id";
        public static final String MECHANICS_ID = "mechanics_id";
        public static final String CATALOG_ID = "catalog_id";
        public static final String SORT_ID = "sort_id";
        public static final String DESCRIPTION = "description";
        public static final String VIDEO = "video";
        public static final String PHOTO_1 = "photo_1";
        public static final String PHOTO_2 = "photo_2";
        public static final String PHOTO_3 = "photo_3";
        public static final String PHOTO_4 = "photo_4";
        public static final String LEVEL_ID = "level_id";
        public static final String EQUIPMENT_ID = "equipment_id";
        public static final String MEASURE_1_ID = "measure_1_id";
        public static final String MEASURE_2_ID = "measure_2_id";
        public static final String IS_STRIKED = "is_striked";
        public static final String IS_PRIMARY = "is_primary";
        /**
         * The key under which every request states its operation. The sync and report builders
         * write a V constant here, and formAuthRequest writes its auth_request argument unchanged.
         */
        public static final String A = "a";
        public static final String MEASURE_ID = "measure_id";
        public static final String IS_DELETED = "is_deleted";
        public static final String DAY_NAME = "day_name";
        public static final String CREATE_TIME = "create_time";
        public static final String COMMENT = "comment";
        public static final String PROGRAM_ID = "program_id";
        public static final String PROGRAM_ID_KEY = "program_id_key";
        public static final String DAY_ID_KEY = "day_id_key";
        public static final String TRAINING_ID_KEY = "training_id_key";
        public static final String DAY_ID = "day_id";
        public static final String EXERCISE_ID = "exercise_id";
        public static final String EXERCISE_ID_KEY = "exercise_id_key";
        public static final String TRAINING_ID = "training_id";
        public static final String TRAINING_TO_EXERCISES_ID = "training_to_exercises_id";
        public static final String TRAINING_TO_EXERCISES_ID_KEY = "training_to_exercises_id_key";
        public static final String VALUE_1 = "value_1";
        public static final String VALUE_2 = "value_2";
        public static final String BY_PROGRAM = "by_program";
        public static final String MODIFY_TIME = "modify_time";
        public static final String PARENT_ID = "parent_id";
        public static final String IMAGE = "image";
        public static final String BODY_PARAM_ID = "body_param_id";
        public static final String VALUE = "value";
        public static final String API_VERSION = "api_version";
    }

    /**
     * Keys of the top-level arrays. Each request writer opens its array under one of these, and
     * syncDB picks a loader by comparing the reply's top-level key with them.
     */
    class E {
        public static final String USER = "user";
        public static final String LANG = "lang";
        public static final String MUSCLES = "muscles";
        public static final String TYPES = "types";
        public static final String LEVEL = "level";
        public static final String EQUIPMENT = "equipment";
        public static final String MECHANICS = "mechanics";
        public static final String CATALOGS = "catalogs";
        public static final String EXERCISES = "exercises";
        public static final String DAYS = "days";
        public static final String PROGRAMS = "programs";
        public static final String TRAININGS = "trainings";
        public static final String TRAININGS_TO_EXERCISES = "trainings_to_exercises";
        public static final String PROGRAMS_TO_EXERCISES = "programs_to_exercises";
        public static final String TRAININGS_SETS = "trainings_sets";
        public static final String SETS = "sets";
        public static final String MISTAKES = "mistakes";
        public static final String BODY_PARAMS_VALUES = "body_params_values";
        public static final String BODY_PARAMS = "body_params";
        public static final String PROGRAMS_DAYS = "programs_days";
        public static final String SPORT_FOOD_VALUES = "sport_food_values";
    }

    /**
     * Operation names written under F.A, one for each outbound request kind built in this class.
     */
    class V {
        public static final String SYNCDB = "syncdb";
        public static final String REPORT = "report";
        public static final String SYNC_SYSTEM_DATA = "sync_system_data";
        public static final String SYNC_USER_DATA = "sync_user_data";
    }


    /**
     * Budget in milliseconds (20 s) for building the user-data request. writeUserDataRequest skips
     * its later sections and the per-record loops stop adding records once this much time has
     * passed since the start timestamp, so a large backlog is cut short rather than blocking the
     * caller.
     */
    private static final Long FORM_REQUEST_TIME = 20000l;

    /**
     * Builds a header-only request with no entity arrays: stored sync timestamps, language master
     * id, token, API version and action. The database opened here is closed in finally even if
     * writing fails. An IOException is only logged, and the method still returns whatever text
     * reached the StringWriter.
     */
    public static String formSystemDataRequest (String current_lang) {

        StringWriter outputWriter = new StringWriter();
        JsonWriter jsonWriter;
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Long update_date = ConfigManager.getInstance().get(db, SettingName.UPDATE_DATE);
        Long user_update_time = ConfigManager.getInstance().get(db, SettingName.USER_UPDATE_TIME);
        String token = ConfigManager.getInstance().get(db, SettingName.USER_TOKEN);
        ConfigManager.getInstance().get(db, SettingName.DEVICE_ID);
        // The language code is turned into the server's master id. A missing language yields a
        // null Long, and JsonWriter's Number overload writes such a value as JSON null.
        Long lang_m_id = dbHelper.READ.getLangMasterIdByCode(db, current_lang);

        jsonWriter = new JsonWriter(outputWriter);
        try {


            jsonWriter.beginObject();



            // Both timestamps come from the update_time field of earlier replies, which
            // setUploadTime stores under UPDATE_DATE or USER_UPDATE_TIME depending on the sync
            // type. The values sent here are therefore always ones the server issued, never device
            // clock readings.
            jsonWriter.name(F.UPDATE_TIME).value(update_date);
            jsonWriter.name(F.USER_UPDATE_TIME).value(user_update_time);
            jsonWriter.name(F.LANG_ID).value(lang_m_id);
            jsonWriter.name(F.TOKEN).value(token);
            // The API version is fixed at 1. A server that rejects it answers with
            // API_VERSION_ERROR, which loadUser turns into an exception.
            jsonWriter.name(F.API_VERSION).value(1);
            jsonWriter.name(F.A).value(V.SYNC_SYSTEM_DATA);



            jsonWriter.endObject();//---------root object -----------------------


        } catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        } finally {
            // Releases the handle taken by getReadableDatabase through the same DBHelper
            // singleton, so the open and close calls stay paired on every path, including an
            // IOException.
            dbHelper.closeDatabase();
        }


        return outputWriter.toString();
    }


    /**
     * Builds the upload request: the same header fields as the system request, followed by every
     * entity array that writeUserDataRequest manages to fill within FORM_REQUEST_TIME. The elapsed
     * time is measured around that call only, and the database is closed in finally.
     */
    public static String formUserDataRequest (String current_lang) {

        StringWriter outputWriter = new StringWriter();
        JsonWriter jsonWriter;

        ConfigManager.getInstance().get(SettingName.UPDATE_DATE);
        Long user_update_time = ConfigManager.getInstance().get(SettingName.USER_UPDATE_TIME);
        String token = ConfigManager.getInstance().get(SettingName.USER_TOKEN);
        String device_id = ConfigManager.getInstance().get(SettingName.DEVICE_ID);

        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Long lang_m_id = dbHelper.READ.getLangMasterIdByCode(db, current_lang);

        try {
            // Unlike the other builders, this one wraps the StringWriter in a BufferedWriter. Text
            // can therefore sit in the buffer until the flush after endObject, and without that
            // flush toString would return truncated JSON.
            jsonWriter = new JsonWriter(new BufferedWriter(outputWriter));



            jsonWriter.beginObject();

            // In this request UPDATE_TIME carries the stored user update time, whereas the system
            // request sends the system date under that key and the user time separately.
            jsonWriter.name(F.UPDATE_TIME).value(user_update_time);
            jsonWriter.name(F.LANG_ID).value(lang_m_id);
            jsonWriter.name(F.TOKEN).value(token);
            jsonWriter.name(F.API_VERSION).value(1);
            jsonWriter.name(F.A).value(V.SYNC_USER_DATA);

            // The start time is taken just before the entity arrays and is passed down so that
            // every section measures against the same origin. If the arrays took, for example,
            // 23000 ms against the 20000 ms budget, some records were left out and the warning
            // below is logged. The request is still closed and returned.
            Long start = System.currentTimeMillis();
            writeUserDataRequest(start, FORM_REQUEST_TIME, jsonWriter, dbHelper, device_id, token, db);
            Long duration = System.currentTimeMillis() - start;
            if (duration > FORM_REQUEST_TIME) {
                Log.w("LOG_TAG", "REQUEST WASN'T FORMED COMPLETELY");
            }

            jsonWriter.endObject();//---------root object -----------------------

            // Pushes the BufferedWriter's contents into outputWriter. It must come after endObject
            // and before toString, or the closing brackets and recent records would be missing.
            jsonWriter.flush();



        } catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }


        return outputWriter.toString();
    }

    /**
     * @param max_duration -- Максимальное время формирования запроса на выгрузку
     */
    private static void writeUserDataRequest(Long formRequestStartTime, Long max_duration, JsonWriter jsonWriter, DBHelper dbHelper, String device_id, String token, SQLiteDatabase db) throws IOException {

        // Sections are written in dependency order: exercises, programs, program days,
        // program-exercise links, trainings, training-exercise links, sets, body parameter values,
        // sport food values. A child record names its parent by master id or by the parent's
        // device_table_key, so parents are written earlier. Exercises and programs are always
        // written. A budget check before each of the next three sections can return early.
        writeNewExercises(db, jsonWriter, device_id, dbHelper);

        writePrograms(jsonWriter, dbHelper, db);

        // An early return leaves every later array out of the root object entirely rather than
        // writing it empty. The caller still closes the root object, so the JSON remains valid.
        if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
            return;
        }

        writeProgramDays(jsonWriter, dbHelper, device_id, db);

        if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
            return;
        }

        writeProgramToExercises(jsonWriter, dbHelper, device_id, db);

        if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
            return;
        }

        writeTrainings(jsonWriter, dbHelper, device_id, db);

        if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
            return;
        }

        // No check precedes the last four sections. Each of them opens its array and tests the
        // budget only after writing a record, so if the budget is already spent, each still
        // contributes at most one record.
        writeTrainingToExercise(jsonWriter, dbHelper, device_id, db, max_duration, formRequestStartTime);

        writeTrainingSets(jsonWriter, dbHelper, device_id, db, max_duration, formRequestStartTime);

        writeBodyParamValues(jsonWriter, dbHelper, token, device_id, db, max_duration, formRequestStartTime);

        writeSportFoodValues(jsonWriter, dbHelper, token, device_id, db, max_duration, formRequestStartTime);
    }

    /**
     * Формирование запроса на выгрузку значений спортивного питания
     */
    private static void writeSportFoodValues(JsonWriter jsonWriter, DBHelper dbHelper, String token, String device_id, SQLiteDatabase db, Long max_duration, Long formRequestStartTime) throws IOException {
        // Writes one object per modified sport food value through writeSportFoodValue. The budget
        // check runs after each write, so when any values exist at least one is included, even
        // past the deadline, and the array is always closed.
        jsonWriter.name(E.SPORT_FOOD_VALUES);
        jsonWriter.beginArray();

        List<SportFoodValue> modifiedSportFoodValues = dbHelper.READ.getModifiedSportFoodValues(db);

        for (SportFoodValue sportFoodValue : modifiedSportFoodValues) {

            writeSportFoodValue(jsonWriter, db, sportFoodValue, dbHelper, token, device_id);

            if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
                break;
            }
        }

        jsonWriter.endArray();
    }

    /**
     * Формирование запроса на выгрузку упражнений
     */
    private static void writeNewExercises (SQLiteDatabase db, JsonWriter jsonWriter, String device_id, DBHelper dbHelper) throws IOException {
        //--------------------------exercises----------------------------------

        List<Exercise> exerciseList = dbHelper.READ.getExercisesForSync(db);
        Log.d("SYNC", "exerciseList.count: " + exerciseList.size());

        jsonWriter.name(E.EXERCISES);
        jsonWriter.beginArray();

        // A null entry is skipped without opening an object, so the array holds only complete
        // exercise objects.
        for (Exercise exercise : exerciseList) {
            if (exercise == null) {
                continue;
            }

            jsonWriter.beginObject();

            // Every writer follows this identity rule. A master id that is non-null and non-zero
            // is sent as master_id. Otherwise a device_table_key is built from the row's device id
            // and local id; for example, device "d1" and id 15 give "d1_15".
            // getIdFromDeviceTableKey parses the same form when the server echoes it back.
            if (exercise.getMasterId() == null || exercise.getMasterId() == 0)
            {
                if (exercise.getDeviceId() == null) {
                    Log.e("LOG_TAG", "exercise.getDeviceId() == null");
                }
                String device_table_key = exercise.getDeviceId() + "_" +exercise.getId();
                jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
            } else {
                jsonWriter.name(F.MASTER_ID).value(exercise.getMasterId());
            }


            // Получение списка измерений, соответствующего данному типу

            ArrayList<Measure> measures = exercise.getType().getMeasures();

            // Only the first two measures of the exercise type are sent, as measure_1_id and
            // measure_2_id, and the switch ignores any further ones. A type with a single measure
            // sends only measure_1_id, which is the (REPEAT, none) pair that getTypeByMeasures
            // resolves on load.
            for (int i=0; i < measures.size(); i ++) {

                Measure m = measures.get(i);

                switch (i) {
                    case 0 :
                        jsonWriter.name(F.MEASURE_1_ID).value(m.getMasterId());
                        break;
                    case 1 :
                        jsonWriter.name(F.MEASURE_2_ID).value(m.getMasterId());
                        break;

                }
            }

            jsonWriter.name(F.NAME).value(exercise.getLocalisedName());
            // The type and equipment ids are derived from the type's preset UID through
            // ExTypeNameMapping.valueOf. The type must therefore carry a UID equal to one of that
            // enum's constant names; otherwise Enum.valueOf throws and the whole request building
            // stops.
            jsonWriter.name(F.TYPE_ID).value(getMasterTypeId(exercise.getType()));
            jsonWriter.name(F.EQUIPMENT_ID).value(getMasterEquipmentId(exercise.getType()));

            // modify_time is sent in seconds. toServerTime divides with integer division, so
            // 1500999 ms becomes 1500 s.
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(exercise.getModifyDate()));

            // Deletion is sent only when the flag is known, as 1 or 0. A null flag leaves the key
            // out, so the server sees no deletion state for that record.
            if (exercise.getIs_deleted() != null)
                jsonWriter.name(F.IS_DELETED).value(exercise.getIs_deleted() ? 1 : 0);

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }

    /**
     * Returns the equipment master id stored on the ExTypeNameMapping constant whose name equals
     * the type's preset UID. getTypeMasterIdMap uses the same ids as keys on load, which makes the
     * mapping round-trip.
     */
    private static Long getMasterEquipmentId(ExerciseType type) {
        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(type.getPresetUID());
        return exTypeNameMapping.getEquipMasterId();
    }

    /**
     * Chooses the server type id from the mapping's cardio flag alone: 3 when isCardio is true,
     * otherwise 1. Mixing 3L with 1 promotes the result to long before it is boxed into the
     * returned Long.
     */
    private static Long getMasterTypeId(ExerciseType type) {
        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(type.getPresetUID());
        return exTypeNameMapping.isCardio() ? 3L : 1;
    }

    /**
     * Формирование запроса на добавление и редактирование упражнений в программах
     */
    private static void writeProgramToExercises (JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db) throws IOException {
        // Program-to-exercise links are written after programs, and in the same request as the
        // days and exercises they refer to, so a link whose parent has no master id yet can name
        // it by key.
        jsonWriter.name(E.PROGRAMS_TO_EXERCISES);
        jsonWriter.beginArray();

        //получение списка всех объектов к отправке на сервер
        List<ProgramToExercise> programToExerciseList = dbHelper.READ.getProgramToExerciseListForSync(db);

        for (ProgramToExercise programToExercise : programToExerciseList) {

            jsonWriter.beginObject();

            // The link's own identity is written only when it has a local id. Without one, the
            // object carries only its deletion flag, sort id, references and modify time.
            if (programToExercise.getId() != null) {
                if (programToExercise.getMasterId() == null || programToExercise.getMasterId() == 0)
                {
                    if (programToExercise.getDeviceId() == null) {
                        Log.e("LOG_TAG", "programToExercise.getDeviceId() == null");
                    }
                    String device_table_key = programToExercise.getDeviceId() + "_" + programToExercise.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                } else {
                    jsonWriter.name(F.MASTER_ID).value(programToExercise.getMasterId());
                }
            }

            if (programToExercise.getIsDeleted() != null) {
                jsonWriter.name(F.IS_DELETED).value(programToExercise.getIsDeleted() ? 1 : 0);
            }

            jsonWriter.name(F.SORT_ID).value(programToExercise.getSortId());

            // Each link looks up its program day. A day without a positive master id is referenced
            // through day_id_key, built exactly as writeProgramDays builds that day's
            // device_table_key, so both strings match. A day with a positive master id is sent as
            // day_id.
            ProgramDay programDay = dbHelper.READ.getProgramDayByIdForSync(db, programToExercise.getDayId());

            if (programDay.getMasterId() == null || programDay.getMasterId() <= 0) {//Если у дня программы, в который добавляется упражнение, нет мастер id, то добавляем ключ "day_id_key"
                if (programDay.getDeviceId() == null)
                {
                    Log.e("LOG_TAG", "program.getDeviceId() == null");
                }

                String device_table_key = programDay.getDeviceId() +"_"+programDay.getId()  ;
                jsonWriter.name(F.DAY_ID_KEY).value(device_table_key);


            } else {
                jsonWriter.name(F.DAY_ID).value(programDay.getMasterId());
            }

            // The exercise reference follows the same pattern. The exercise_id_key fallback is
            // built from the exercise's own device id and local id, matching the key
            // writeNewExercises sends for an exercise that has no master id.
            Exercise exercise = programToExercise.getExercise();

            if (exercise.getMasterId() == null || exercise.getMasterId() <= 0) {
                //Если мастер id упражнения пока не получен
                if (exercise.getDeviceId() == null)
                {
                    Log.e("LOG_TAG", "exercise.getDeviceId() == null");
                }

                String device_table_key = exercise.getDeviceId() +"_"+exercise.getId();
                jsonWriter.name(F.EXERCISE_ID_KEY).value(device_table_key);
            } else {
                jsonWriter.name(F.EXERCISE_ID).value(exercise.getMasterId());
            }

            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(programToExercise.getModifyDate()));

            jsonWriter.endObject();
        }



        jsonWriter.endArray();
    }

    /**
     * Writes every program returned by getProgramListForSync, applying the master id or device key
     * identity rule. The list is logged in full before writing.
     */
    private static void writePrograms(JsonWriter jsonWriter, DBHelper dbHelper, SQLiteDatabase db) throws IOException {

        jsonWriter.name(E.PROGRAMS);
        jsonWriter.beginArray();

        //получение списка всех объектов к отправке на сервер

        List<Program> programs = dbHelper.READ.getProgramListForSync(db);
        Log.d("ForSync", "programs: " + programs);

        for (Program program : programs) {

            jsonWriter.beginObject();

            if (program.getId() != null) {
                if (program.getMasterId() == null || program.getMasterId() == 0)
                {
                    if (program.getDeviceId() == null) {
                        Log.e("LOG_TAG", "program.getDeviceId() == null");
                    }
                    String device_table_key = program.getDeviceId() + "_" + program.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                } else {
                    jsonWriter.name(F.MASTER_ID).value(program.getMasterId());
                }

                // Название отправляется только если у программы нет update time
                if (program.getUpdateTime() == null || program.getUpdateTime() == 0L) {
                    jsonWriter.name(F.NAME).value(program.getLocalisedName());
                }
            }

            // The deletion flag and modify time are written even when the program has no local id.
            if (program.getIsDeleted() != null) {
                jsonWriter.name(F.IS_DELETED).value(program.getIsDeleted() ? 1 : 0);
            }

            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(program.getModifyDate()));

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }

    /**
     * Формирование запроса на добавление и редактирование дней программы
     */
    private static void writeProgramDays (JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db) throws IOException {
        // Writes program days, each with its own identity, name, sort id and a reference to its
        // program. The program reference lets the server attach a day to a program it has not yet
        // assigned a master id.
        jsonWriter.name(E.PROGRAMS_DAYS);
        jsonWriter.beginArray();

        //получение списка всех объектов к отправке на сервер

        List<ProgramDay> programDays = dbHelper.READ.getProgramDayListForSync(db);

        for (ProgramDay day : programDays) {
            jsonWriter.beginObject();

            if (day.getId() != null) {
                if (day.getMasterId() == null || day.getMasterId() == 0)
                {
                    if (day.getDeviceId() == null) {
                        Log.e("LOG_TAG", "program.getDeviceId() == null");
                    }
                    String device_table_key = day.getDeviceId() + "_" + day.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                } else {
                    jsonWriter.name(F.MASTER_ID).value(day.getMasterId());
                }

                jsonWriter.name(F.NAME).value(day.getLocalisedName());
                jsonWriter.name(F.SORT_ID).value(day.getSortId());

                // The parent program is fetched by local id. A program without a positive master
                // id is referenced through program_id_key, which matches the device_table_key that
                // writePrograms sends for it.
                Program program = dbHelper.READ.getProgramByIdForSync(db, day.getProgramId());

                if (program.getMasterId() == null || program.getMasterId() <= 0) {//Если у программы, к которой привязан день программы, нет мастер id, то добавляем ключ "program_id_key"
                    if (program.getDeviceId() == null)
                    {
                        Log.e("LOG_TAG", "program.getDeviceId() == null");
                    }

                    String program_device_table_key = program.getDeviceId() +"_"+program.getId();
                    jsonWriter.name(F.PROGRAM_ID_KEY).value(program_device_table_key);
                } else {
                    jsonWriter.name(F.PROGRAM_ID).value(program.getMasterId());
                }

                jsonWriter.name(F.MODIFY_TIME).value(toServerTime(day.getModifyDate()));

                // The deletion flag is written only when known. Like the name, sort id and
                // references, it sits inside the local id check, so a day without an id produces
                // an empty object.
                if (day.getIsDeleted() != null) {
                    jsonWriter.name(F.IS_DELETED).value(day.getIsDeleted() ? 1 : 0);
                }
            }

            jsonWriter.endObject();

        }
        jsonWriter.endArray();
    }

    /**
     * Формирование запроса на добавление и редактирование тренировок
     */
    private static void writeTrainings (JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db) throws IOException {
        // Writes trainings with identity, create time and modify time in seconds, day name,
        // deletion flag and an optional link to a program day. As in the other writers, every
        // field is inside the local id check.
        jsonWriter.name(E.TRAININGS);
        jsonWriter.beginArray();

        List<Training> trainings = dbHelper.READ.getTrainingsForSync(db);

        for (Training training : trainings) {
            jsonWriter.beginObject();

            if (training.getId() != null) {
                if (training.getMasterId() == null || training.getMasterId() == 0)
                {
                    if (training.getDeviceId() == null) {
                        Log.e("LOG_TAG", "training.getDeviceId() == null");
                    }
                    String device_table_key = training.getDeviceId() + "_" + training.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                } else {
                    jsonWriter.name(F.MASTER_ID).value(training.getMasterId());
                }

                // Both timestamps go through toServerTime, dividing milliseconds by 1000. For
                // example, a creation at 1600000000000 ms is sent as 1600000000.
                jsonWriter.name(F.CREATE_TIME).value(toServerTime(training.getCreateTime()));
                jsonWriter.name(F.DAY_NAME).value(training.getDayName());
                jsonWriter.name(F.MODIFY_TIME).value(toServerTime(training.getModifyDate()));

                if (training.getIsDeleted() != null) {
                    jsonWriter.name(F.IS_DELETED).value(training.getIsDeleted() ? 1 : 0);
                }

                // The day link is written only for a positive day id whose day row is found. A
                // training with no day, or whose day cannot be loaded, carries neither day_id nor
                // day_id_key.
                if (training.getDayId() != null && training.getDayId() > 0) {
                    ProgramDay programDay = dbHelper.READ.getProgramDayByIdForSync(db, training.getDayId());
                    if (programDay != null) {
                        if (programDay.getMasterId() == null || programDay.getMasterId() <= 0) {//Если у дня программы, к которой привязана тренировка, нет мастер id, то добавляем ключ "day_id_key"
                            if (programDay.getDeviceId() == null)
                            {
                                Log.e("LOG_TAG", "programDay.getDeviceId() == null");
                            }

                            String device_table_key = programDay.getDeviceId() + "_" + programDay.getId();
                            jsonWriter.name(F.DAY_ID_KEY).value(device_table_key);
                        } else {
                            jsonWriter.name(F.DAY_ID).value(programDay.getMasterId());
                        }
                    }
                }
            }

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }

    /**
     * Формирование запроса на добавление и редактирование упражнений в тренировках
     */
    private static void writeTrainingToExercise (JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db, Long max_duration, Long formRequestStartTime) throws IOException {
        // Writes training-to-exercise links. After each record it checks the budget, so this
        // section may end part-way while still closing its array.
        jsonWriter.name(E.TRAININGS_TO_EXERCISES);
        jsonWriter.beginArray();


        //получение списка всех объектов к отправке на сервер
        List<TrainingToExercise> trainingToExercisesForSync = dbHelper.READ.getTrainingToExercisesForSync(db);

        for (TrainingToExercise trainingToExercise : trainingToExercisesForSync) {

            jsonWriter.beginObject();

            if (trainingToExercise.getMasterId() == null || trainingToExercise.getMasterId() == 0)
            {
                if (trainingToExercise.getDeviceId() == null) {
                    Log.e("LOG_TAG", "trainingToExercise.getDeviceId() == null");
                }

                String device_table_key = trainingToExercise.getDeviceId() +"_"+trainingToExercise.getId();
                jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
            } else {
                jsonWriter.name(F.MASTER_ID).value(trainingToExercise.getMasterId());
            }

            // Only the exercise's master id is read here, not the whole exercise. When that id is
            // missing or not positive, the fallback key combines this link's device id with the
            // exercise's local id.
            Long exerciseMasterId = dbHelper.READ.getExerciseMasterIdById(db, trainingToExercise.getExerciseId());

            if (exerciseMasterId == null || exerciseMasterId <= 0) {
                //Если мастер id упражнения пока не получен
                if (trainingToExercise.getDeviceId() == null)
                {
                    Log.e("LOG_TAG", "trainingToExercise.getDeviceId() == null");
                }

                String device_table_key = trainingToExercise.getDeviceId() +"_"+trainingToExercise.getExerciseId();
                jsonWriter.name(F.EXERCISE_ID_KEY).value(device_table_key);
            } else {
                jsonWriter.name(F.EXERCISE_ID).value(exerciseMasterId);
            }

            if (trainingToExercise.getIsDeleted() != null) {
                jsonWriter.name(F.IS_DELETED).value(trainingToExercise.getIsDeleted() ? 1 : 0);
            }

            if (trainingToExercise.getComment() != null) {
                jsonWriter.name(F.COMMENT).value(trainingToExercise.getComment());
            }

            // A null by_program is sent as 0, so the field is always present, unlike comment and
            // is_deleted, which are written only when non-null.
            jsonWriter.name(F.BY_PROGRAM).value(trainingToExercise.getByProgram() != null && trainingToExercise.getByProgram() ? 1 : 0);
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(trainingToExercise.getModifyDate()));

            // The parent training is loaded by local id. A training without a positive master id
            // is named through training_id_key, which matches the device_table_key that
            // writeTrainings sends for it.
            Training trainingById = dbHelper.READ.getTrainingByIdForSync(db, trainingToExercise.getTrainingId());

            if (trainingById.getMasterId() == null || trainingById.getMasterId() <= 0) {//Если у тренировки, в которую добавляется упражнение, нет мастер id, то добавляем ключ training_id_key
                if (trainingById.getDeviceId() == null)
                {
                    Log.e("LOG_TAG", "trainingById.getDeviceId() == null");
                }

                String device_table_key = trainingById.getDeviceId() +"_"+trainingById.getId();
                jsonWriter.name(F.TRAINING_ID_KEY).value(device_table_key);

            } else {
                jsonWriter.name(F.TRAINING_ID).value(trainingById.getMasterId());
            }

            jsonWriter.endObject();

            // The check comes after endObject, so the object just written is complete and the
            // array can be closed cleanly when the loop breaks.
            if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
                break;
            }
        }


        jsonWriter.endArray();
    }


    /**
     * Формирование запроса на добавление и редактирование подходов в тренировках
     */
    private static void writeTrainingSets (JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db, Long max_duration, Long formRequestStartTime) throws IOException {

        // Writes training sets, each naming its training-exercise link by master id or key. Value
        // encoding depends on the linked exercise's type.
        jsonWriter.name(E.TRAININGS_SETS);
        jsonWriter.beginArray();

        List<TrainingExSet> trainingExSetsInTrainingToExerciseForSync = dbHelper.READ.getTrainingExSetsInTrainingToExerciseForSync(db);

        // Logs how long the data load took, measured from the start of the whole request, together
        // with the number of sets found. It helps show where the budget is spent.
        Log.d("TimingFormRequest", "getTrainingExSetsInTrainingToExerciseForSync: " + (System.currentTimeMillis() - formRequestStartTime) + " trainingExSetsInTrainingToExerciseForSync.size:" + trainingExSetsInTrainingToExerciseForSync.size());

        for (TrainingExSet set : trainingExSetsInTrainingToExerciseForSync) {
            jsonWriter.beginObject();

            if (set.getMasterId() == null || set.getMasterId() == 0)
            {
                if (set.getDeviceId() == null) {
                    Log.e("LOG_TAG", "set.getDeviceId() == null");
                }

                String device_table_key = set.getDeviceId() + "_" +set.getId();
                jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
            } else {
                jsonWriter.name(F.MASTER_ID).value(set.getMasterId());
            }

            // Two lookups are made per set. The link is needed for the parent reference below, and
            // the exercise it points to decides whether values are encoded as a body-only type or
            // a time-measured type.
            TrainingToExercise tte = dbHelper.READ.getTrainingToExercisesByIdForSync(db, set.getTrainingToExercisesId());
            Exercise exerciseById = dbHelper.READ.getExerciseByIdLite(db, tte.getExerciseId());

            // Create time, deletion flag and values are sent only while the set has no update
            // time. The loaders fill that field from the server's update_time, so a set the server
            // has already returned is sent only with its identity, modify time and parent
            // reference.
            if (set.getUpdateTime() == null || set.getUpdateTime() == 0L) {
                jsonWriter.name(F.CREATE_TIME).value(toServerTime(set.getCreateTime()));

                if (set.getIsDeleted() != null) {
                    jsonWriter.name(F.IS_DELETED).value(set.getIsDeleted() ? 1 : 0);
                }

                // For QUANTITY exercises value_1 is sent as 0. On receipt, loadTrainingsSetsTable
                // does the reverse: it moves value_2 into value_1 and zeroes value_2.
                if (isBodyOnlyType(exerciseById)) {
                    jsonWriter.name(F.VALUE_1).value(0);
                    if (set.getValue2() != null) {
                        jsonWriter.name(F.VALUE_2).value(set.getValue1());
                    }
                } else {
                    jsonWriter.name(F.VALUE_1).value(set.getValue1());
                    if (set.getValue2() != null) {
                        // For the four time-measured types, value_2 is stored in milliseconds and
                        // sent divided by 1000; for example, 90000 becomes 90.0.
                        // loadTrainingsSetsTable multiplies it back on receipt.
                        if (hasTimeMeasure(exerciseById)) {//секунды
                            jsonWriter.name(F.VALUE_2).value(toServerTime(set.getValue2()));
                        } else {
                            jsonWriter.name(F.VALUE_2).value(set.getValue2());
                        }
                    }
                }
            }

            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(set.getModifyDate()));

            // The set names its parent link by master id when that id is positive. Otherwise it
            // uses training_to_exercises_id_key, which matches the device_table_key that
            // writeTrainingToExercise sends for that link.
            if (tte.getMasterId() == null || tte.getMasterId() <= 0) {//Если у упражнения в тренировке нет мастер id, то добавляем ключ training_to_exercises_id_key
                if (tte.getDeviceId() == null)
                {
                    Log.e("LOG_TAG", "tte.getDeviceId() == null");
                }

                String device_table_key = tte.getDeviceId() +"_"+tte.getId();
                jsonWriter.name(F.TRAINING_TO_EXERCISES_ID_KEY).value(device_table_key);
            } else {
                jsonWriter.name(F.TRAINING_TO_EXERCISES_ID).value(tte.getMasterId());
            }

            jsonWriter.endObject();

            // The budget is checked after each complete set object, as in the other per-record
            // loops.
            if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
                break;
            }
        }


        jsonWriter.endArray();
    }


    /**
     * Loading-side check used by loadTrainingsSetsTable. It fetches the exercise behind a
     * training-exercise link and returns true only for LONG_DISTANCE, SWIMMING, AEROBICS and
     * BICYCLE types. When the exercise cannot be found it returns false, leaving the value
     * unconverted.
     */
    private static boolean hasTimeMeasure(DbReader reader, SQLiteDatabase db, TrainingToExercise trainingToExercisesById) {
        Exercise exerciseById = reader.getExerciseById(db, trainingToExercisesById.getExerciseId());

        if (exerciseById == null) {
            return false;
        }

        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());

        return exTypeNameMapping == ExTypeNameMapping.LONG_DISTANCE
                || exTypeNameMapping == ExTypeNameMapping.SWIMMING
                || exTypeNameMapping == ExTypeNameMapping.AEROBICS
                || exTypeNameMapping == ExTypeNameMapping.BICYCLE;

    }
    /**
     * Sending-side twin of the check above for an exercise that is already loaded. The list of
     * time-measured types must stay identical to the loading version, or values would be scaled by
     * 1000 in only one direction.
     */
    private static boolean hasTimeMeasure(Exercise exerciseById) {

        if (exerciseById == null) {
            return false;
        }

        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());

        return exTypeNameMapping == ExTypeNameMapping.LONG_DISTANCE
                || exTypeNameMapping == ExTypeNameMapping.SWIMMING
                || exTypeNameMapping == ExTypeNameMapping.AEROBICS
                || exTypeNameMapping == ExTypeNameMapping.BICYCLE;

    }


    private static boolean isBodyOnlyType(DBHelper dbHelper, TrainingToExercise trainingToExercisesById) {

        Exercise exerciseById = dbHelper.READ.getExerciseById(trainingToExercisesById.getExerciseId());
        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());

        return exTypeNameMapping == ExTypeNameMapping.QUANTITY;
    }

    /**
     * Loading-side test for the QUANTITY type. A missing exercise gives false, so no value swap
     * happens for it.
     */
    private static boolean isBodyOnlyType(DbReader reader, SQLiteDatabase db, TrainingToExercise trainingToExercisesById) {

        Exercise exerciseById = reader.getExerciseById(db, trainingToExercisesById.getExerciseId());

        if (exerciseById == null) {
            return false;
        }

        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());

        return exTypeNameMapping == ExTypeNameMapping.QUANTITY;
    }

    /**
     * Sending-side test for the QUANTITY type, used by writeTrainingSets. A null exercise is
     * treated as not body-only.
     */
    private static boolean isBodyOnlyType(Exercise exerciseById) {

        if (exerciseById == null) {
            return false;
        }

        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());

        return exTypeNameMapping == ExTypeNameMapping.QUANTITY;
    }

    /**
     * Builds the problem-report request. Token, comment and image are written only when non-null.
     * The mistakes array is always present, so an empty list gives [], and the list itself must
     * not be null. The language lookup here uses the READ overload without a database argument,
     * and no database handle is closed afterwards.
     */
    public static String formErrorReport(String token, String imageBase64, List<String> mistakes, String comment, String lang) {

        StringWriter outputWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(outputWriter);
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());

        Long lang_m_id = dbHelper.READ.getLangMasterIdByCode(lang);


        try {
            jsonWriter.beginObject();

            if (token != null) {
                jsonWriter.name(F.TOKEN).value(token);
            }

            jsonWriter.name(F.LANG_ID).value(lang_m_id);

            jsonWriter.name(F.A).value(V.REPORT);


            jsonWriter.name(E.MISTAKES);
            jsonWriter.beginArray();

            for (String mistake : mistakes) {
                jsonWriter.value(mistake);
            }

            jsonWriter.endArray();

            if (comment != null) {
                jsonWriter.name(F.COMMENT).value(comment);
            }
            if (imageBase64 != null) {
                jsonWriter.name(F.IMAGE).value(imageBase64);
            }
            jsonWriter.endObject();
        }
        catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        return outputWriter.toString();

    }

    private static void writeBodyParamValues(JsonWriter jsonWriter, DBHelper dbHelper, String token, String device_id, SQLiteDatabase db, Long max_duration, Long formRequestStartTime) throws IOException {
        jsonWriter.name(E.BODY_PARAMS_VALUES);
        jsonWriter.beginArray();

        List<BodyParamValue> modifiedBodyParamValues = dbHelper.READ.getModifiedBodyParamValues(db);

        for (BodyParamValue bodyParamValue : modifiedBodyParamValues) {

            writeBodyParamValue(jsonWriter, db, bodyParamValue, dbHelper, token, device_id);

            if (System.currentTimeMillis() - formRequestStartTime > max_duration) {
                break;
            }
        }


        jsonWriter.endArray();
    }

    private static void writeBodyParamValue(JsonWriter jsonWriter, SQLiteDatabase db, BodyParamValue bodyParamValue, DBHelper dbHelper, String token, String device_id) throws IOException {

        BodyParam bodyParam = null;
        bodyParam = dbHelper.READ.getBodyParamById(db, bodyParamValue.getBody_param_id());

        if (bodyParam.getMasterId() == null) {
            return;
        }

        if (bodyParamValue.getMaster_id() != null && bodyParamValue.getMaster_id() > 0) {
            jsonWriter.beginObject();

            jsonWriter.name(F.BODY_PARAM_ID).value(bodyParam.getMasterId());
            jsonWriter.name(F.VALUE).value(bodyParamValue.getValue());

            jsonWriter.name(F.CREATE_TIME).value(toServerTime(bodyParamValue.getCreate_date().getTime()));
            jsonWriter.name(F.MASTER_ID).value(bodyParamValue.getMaster_id());
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(bodyParamValue.getModifyDate()));

            if (bodyParamValue.getIsDeleted() != null && bodyParamValue.getIsDeleted() == true) {
                jsonWriter.name(F.IS_DELETED).value(1);
            }
            jsonWriter.endObject();

        } else {
            jsonWriter.beginObject();

            if (bodyParamValue.getDeviceId() == null) {
                Log.e("LOG_TAG", "bodyParamValue.getDeviceId() == null");
            }

            String device_table_key = bodyParamValue.getDeviceId() +"_"+bodyParamValue.getId();

            jsonWriter.name(F.BODY_PARAM_ID).value(bodyParam.getMasterId());
            jsonWriter.name(F.VALUE).value(bodyParamValue.getValue());

            jsonWriter.name(F.CREATE_TIME).value(toServerTime(bodyParamValue.getCreate_date().getTime()));

            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(bodyParamValue.getModifyDate()));

            jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);

            jsonWriter.endObject();
        }


    }

    private static void writeSportFoodValue(JsonWriter jsonWriter, SQLiteDatabase db, SportFoodValue sportFoodValue, DBHelper dbHelper, String token, String device_id) throws IOException {

        jsonWriter.beginObject();

        if (sportFoodValue.getMasterId() != null && sportFoodValue.getMasterId() != 0) {
            jsonWriter.name(F.MASTER_ID).value(sportFoodValue.getMasterId());
        } else {
            String device_table_key = device_id +"_"+sportFoodValue.getId();
            jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
        }

        if (sportFoodValue.getUpdateTime() == null || sportFoodValue.getUpdateTime() == 0L) {
            jsonWriter.name(F.CREATE_TIME).value(toServerTime(sportFoodValue.getCreateDate().getTime()));
            if (sportFoodValue.getIsDeleted() != null) {
                jsonWriter.name(F.IS_DELETED).value(sportFoodValue.getIsDeleted());
            }

            List<ValueData> values = sportFoodValue.getValues();

            for (int i=0; i < values.size(); i++) {
                ValueData valueData = values.get(i);

                switch (i) {
                    case 0 :
                        jsonWriter.name(F.VALUE_1).value(valueData.getValue());
                        break;
                    case 1 :
                        jsonWriter.name(F.VALUE_2).value(valueData.getValue());
                        break;
                }
            }

            jsonWriter.name(F.COMMENT).value(sportFoodValue.getComment());

        }

        jsonWriter.endObject();
    }

    /**
     * Форматирование времени к виду на сервере (в секундах, а не в милисекундах)
     */
    private static long toServerTime(long timeLong) {
        return timeLong / 1000;
    }

    /**
     * Форматирование времени к виду на сервере (в секундах, а не в милисекундах)
     */
    private static double toServerTime(double timeDouble) {
        return timeDouble / 1000;
    }


    /**
     * Формирует запрос на авторизацию пользователя.
     * @param token - hash пользователя
     * @param email - email пользователя для новых пользователей
     * @param password - пароль пользователя для новых пользователей
     * @param auth_request - это команда, требуемая к исполнению
     */
    public static String formAuthRequest (String auth_request, String token, String email, String password) {

        // Null arguments are left out instead of being written as JSON null. This lets one builder
        // send a token only, email and password only, or any mix. The API version is fixed at 1,
        // as in the sync requests.
        StringWriter outputWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(outputWriter);

        try {
            jsonWriter.beginObject();

            if (token!=null) {
                jsonWriter.name(F.TOKEN).value(token);
            }

            if (email != null) {
                jsonWriter.name(F.EMAIL).value(email);
            }

            if (password != null) {
                jsonWriter.name(F.PASSWORD).value(password);
            }

            jsonWriter.name(F.API_VERSION).value(1);

            jsonWriter.name(F.A).value(auth_request);

            jsonWriter.endObject();

        }
        catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }

        return outputWriter.toString();
    }


    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset, as lowercase
     * hex. Each byte is masked with 0xFF and padded by %02x, so a byte of 10 becomes "0a" and the
     * result is always 32 characters. If MD5 is unavailable, the exception is logged and an empty
     * string is returned.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", messageDigest[i] & 0xFF));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        return "";
    }

    /** Загрузка пользователя при входе */
    public static void authDB(SQLiteDatabase db,  InputStream data)
            throws IOException, PortalExchangeException {

        // The login reply is read as UTF-8. Only the user object is processed and every other
        // top-level key is skipped. An error inside the user object propagates from loadUser as a
        // PortalExchangeException.
        JsonReader reader = new JsonReader(new InputStreamReader(data, "UTF-8"));
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (E.USER.equals(name)) {
                loadUser(db, reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    /** Загрузка новых данных с сервера */
    public static void syncDB (SyncUtils.SyncType type, SQLiteDatabase db, InputStream data, String lang_code)  throws JSONException, IOException, PortalExchangeException {

        // The language id is resolved once before the loop and again after a lang array is loaded,
        // since that array may add the language. Keys are handled in reply order, so tables that
        // appear before lang use the earlier id. Likewise, exercises receive update_date only if
        // update_time came before them.
        Long lang_id;
        Long update_date = null;

        Log.i("LOG_TAG", "syncDB.lang_code: " + lang_code);
        JsonReader reader = new JsonReader(new InputStreamReader(data, "UTF-8"));
        lang_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLangIdByCode(db, lang_code);
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (E.LANG.equals(name)) {
                loadLangTable(db, reader);
                lang_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLangIdByCode(db, lang_code);
            } else if (F.UPDATE_TIME.equals(name)) {
                // The stored timestamp goes into the setting chosen by type, and is also kept
                // locally for loadExercisesTable.
                update_date = setUploadTime(db, reader, type);
            } else if (E.USER.equals(name)) {
                loadUser(db, reader);
            } else if (E.MECHANICS.equals(name)) {
                loadMechanicsTable(db, reader, lang_id);
            } else if (E.EQUIPMENT.equals(name)) {
                loadEquipmentTable(db, reader, lang_id);
            } else if (E.LEVEL.equals(name)) {
                loadLevelTable(db, reader, lang_id);
            } else if (E.TYPES.equals(name)) { //Это таблица generalType!!
                loadTypesTable(db, reader, lang_id);
            } else if (E.MUSCLES.equals(name)) {
                loadMusclesTable(db, reader, lang_id);
            } else if (E.CATALOGS.equals(name)) {
                loadCatalogsTable(db, reader, lang_id);
            } else if (E.EXERCISES.equals(name)) {
                loadExercisesTable(db, reader, lang_id, update_date);
            } else if (E.PROGRAMS.equals(name)) {
                loadProgramTable(db, reader, lang_id);
            } else if (E.PROGRAMS_DAYS.equals(name)) {
                loadProgramDaysTable(db, reader, lang_id);
            } else if (E.TRAININGS.equals(name)) {
                loadTrainingsTable(db, reader, lang_id);
            } else if (E.TRAININGS_TO_EXERCISES.equals(name)) {
                loadTrainingsToExercisesTable(db, reader, lang_id);
            } else if (E.PROGRAMS_TO_EXERCISES.equals(name)) {
                loadProgramsToExercisesTable(db, reader, lang_id);
            } else if (E.TRAININGS_SETS.equals(name)) {
                loadTrainingsSetsTable(db, reader, lang_id);
            } else if (E.BODY_PARAMS.equals(name)) {
                loadBodyParamsTable(db, reader, lang_id);
            } else if (E.BODY_PARAMS_VALUES.equals(name)) {
                loadBodyParamValuesTable(db, reader, lang_id);
            } else if (E.SPORT_FOOD_VALUES.equals(name)) {
                loadSportFoodValuesTable(db, reader, lang_id);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    /**
     * Each reply object is read field by field, with unknown keys skipped. Its local id is
     * resolved by master id first, then by a device_table_key created on this device. When neither
     * matches, id stays null. The exercise and day master ids are translated to local ids before
     * replaceExerciseInProgram is called.
     */
    private static void loadProgramsToExercisesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadProgramsToExercisesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Long update_time = null;
            Long day_master_id = null;
            Long exercise_master_id = null;
            Long sort_id = null;
            Long is_deleted = null;
            String device_table_key = null;
            String comment = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.DAY_ID.equals(name)) {
                    day_master_id = reader.nextLong();
                } else if (F.SORT_ID.equals(name)) {
                    sort_id = reader.nextLong();
                } else if (F.EXERCISE_ID.equals(name)) {
                    exercise_master_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else if (F.COMMENT.equals(name)) {
                    comment = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }


            reader.endObject();

            Long id_from_master = read.getProgramToExerciseIdByMasterId(db, master_id);

            // Trying master id before the device key means a record already linked to the server
            // is updated in place. The device key is needed only for records first created on this
            // device.
            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }

            Long exercise_id = read.getExerciseIdByMasterId(db, exercise_master_id);
            Long day_id = read.getProgramDayIdByMasterId(db, day_master_id);

            writer.replaceExerciseInProgram(db, id, day_id, exercise_id, sort_id, master_id, update_time, is_deleted, comment);
        }
        reader.endArray();
    }

    /**
     * Reads training sets, resolves their local id and the local link id, then adjusts values for
     * the linked exercise's type before storing each one with replaceTrainingExSet.
     */
    private static void loadTrainingsSetsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTrainingsSetsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Long update_time = null;
            Long training_to_exercises_master_id = null;
            Long by_program = null;
            Double value_1 = null;
            Double value_2 = null;
            Long is_deleted = null;
            String device_table_key = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.TRAINING_TO_EXERCISES_ID.equals(name)) {
                    training_to_exercises_master_id = reader.nextLong();
                } else if (F.BY_PROGRAM.equals(name)) {
                    by_program = reader.nextLong();
                } else if (F.VALUE_1.equals(name)) {
                    value_1 = reader.nextDouble();
                } else if (F.VALUE_2.equals(name)) {
                    value_2 = reader.nextDouble();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getTrainingExSetIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }
            Long training_to_exercises_id = read.getTrainingToExerciseIdByMasterId(db, training_to_exercises_master_id);

            TrainingToExercise trainingToExercisesById = read.getTrainingToExercisesById(db, training_to_exercises_id);

            // Reverses the body-only encoding used when sending: the received value_2 becomes
            // value_1 and value_2 is set to 0. For example, value_2 12 gives value_1 12 and
            // value_2 0. QUANTITY is not among the time-measured types, so at most one of the two
            // adjustments applies to a set.
            if (isBodyOnlyType(read, db, trainingToExercisesById)) {

                value_1 = value_2;
                value_2 = 0d;
            }

            // value_2 arrives in seconds for time-measured types and is stored in milliseconds;
            // for example, 90 becomes 90000.
            if (hasTimeMeasure(read, db, trainingToExercisesById)) { //если в единицах измерения есть секунды то переводим в милисекунды
                value_2 = toClientTime(value_2);
            }

            writer.replaceTrainingExSet(db, id, master_id, training_to_exercises_id, value_1, value_2, by_program, update_time, is_deleted);
        }
        reader.endArray();
    }

    /**
     * Reads training-to-exercise links, resolves the link's own id, then translates the exercise
     * and training master ids into local ids before calling replaceTrainingToExercise.
     */
    private static void loadTrainingsToExercisesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTrainingsToExercisesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Long update_time = null;
            Long training_master_id = null;
            Long exercise_master_id = null;
            Long by_program = null;
            Long sort_id = null;
            Long is_deleted = null;
            String device_table_key = null;
            String comment = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.TRAINING_ID.equals(name)) {
                    training_master_id = reader.nextLong();
                } else if (F.BY_PROGRAM.equals(name)) {
                    by_program = reader.nextLong();
                } else if (F.SORT_ID.equals(name)) {
                    sort_id = reader.nextLong();
                } else if (F.EXERCISE_ID.equals(name)) {
                    exercise_master_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else if (F.COMMENT.equals(name)) {
                    comment = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getTrainingToExerciseIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }
            Long exercise_id = read.getExerciseIdByMasterId(db, exercise_master_id);
            Long training_id = read.getTrainingIdByMasterId(db, training_master_id);
            writer.replaceTrainingToExercise(db, id, master_id, training_id, exercise_id, sort_id, by_program, comment, update_time, is_deleted);
        }
        reader.endArray();
    }

    /**
     * Reads trainings and resolves the local id by master id, then by device key. It stores each
     * training with its create time converted from seconds to milliseconds.
     */
    private static void loadTrainingsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTrainingsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);
        
        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Long update_time = null;
            Long create_time = null;
            Long program_master_id = null;
            Long is_deleted = null;
            String device_table_key = null;
            String day_name = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.DAY_NAME.equals(name)) {
                    day_name = reader.nextString();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.CREATE_TIME.equals(name)) {
                    create_time = reader.nextLong();
                } else if (F.PROGRAM_ID.equals(name)) {
                    program_master_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getTrainingIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }
            Long program_day_id = null;
            if (program_master_id!=0)                    //Тренировки сохраняются без привязки к дню программы
                program_day_id = null;
            if (day_name.isEmpty()) day_name = null;
            
            // The existing row is looked up so the last argument to replaceTraining can be 1 only
            // when no local training with that id exists, and null otherwise.
            Training trainingById = read.getTrainingById(db, id);
            Boolean newTraining = (trainingById == null);

            // create_time is multiplied by 1000, and the deletion state is passed as true only
            // when is_deleted equals 1.
            writer.replaceTraining(db, id, program_day_id, day_name, toClientTime(create_time), is_deleted==1, master_id, update_time, newTraining? 1L : null);
        }
        reader.endArray();
    }







    /**
     * Reads program days and maps the program master id to a local program id. Each day is stored
     * with the name from the reply and the deletion state taken as is_deleted equal to 1.
     */
    private static void loadProgramDaysTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadProgramDaysTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Long update_time = null;
            Long program_master_id = null;
            Long is_deleted = null;
            String device_table_key = null;
            String p_name = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    p_name = reader.nextString();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.PROGRAM_ID.equals(name)) {
                    program_master_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getProgramDayIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }
            Long program_id = read.getProgramIdByMasterId(db, program_master_id);

            writer.replaceProgramDay(db, id, program_id, p_name, null, null, is_deleted == 1, master_id, null, update_time);
        }
        reader.endArray();
    }

    /**
     * Reads programs, resolves the local id by master id and then device key, and stores the name,
     * deletion flag, master id and update time. The remaining parameters are passed as null.
     */
    private static void loadProgramTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadProgramTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется. Локальный id получаем по цепочке: master_id -> device_table_key
            Long master_id = null;
            Long update_time = null;
            Long is_deleted = null;
            String device_table_key = null;
            String p_name = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    p_name = reader.nextString();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getProgramIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }

            writer.replaceProgram(db, id, p_name, null, is_deleted == 1, null, master_id, update_time);
        }
        reader.endArray();
    }

    /**
     * Reads the user object from a login or sync reply. Server errors are raised before any
     * setting is written, so a rejected login leaves the stored login, token, user id and device
     * id unchanged.
     */
    private static void loadUser(SQLiteDatabase db, JsonReader reader) throws IOException, PortalExchangeException {
        Log.d("LOG_TAG", "loadUser");
        ConfigManager cfg = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG;

        //User data
        Long user_id = null;
        String login = null;
        String error = null;
        String token = null;
        String device_id = null;
        String password = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is consumed before the name is matched, so a null field leaves its local
            // variable null. The put calls below then skip it instead of overwriting the stored
            // value.
            if (reader.peek().compareTo(JsonToken.NULL) == 0) {
                reader.nextNull();

            } else if (F.ID.equals(name)) {
                user_id = reader.nextLong();

            } else if (F.LOGIN.equals(name)) {
                login = reader.nextString();

            } else if (F.PASSWORD.equals(name)) {
                password = reader.nextString();

            } else if (F.ERROR.equals(name)) {
                error = reader.nextString();

            } else if (F.TOKEN.equals(name)) {
                token = reader.nextString();

            } else if (F.DEVICE_ID.equals(name)) {
                device_id = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        if (error != null && !error.isEmpty()) {
            //Throws error! With error's code!
            if (error.equals(ERROR.EMPTY_TOKEN)) {
                throw new PortalExchangeException(PortalExchangeException.CODE.EMPTY_TOKEN);

            } else if (error.equals(ERROR.USER_BLOCKED)) {
                throw new PortalExchangeException(PortalExchangeException.CODE.USER_BLOCKED);

            } else if (error.equals(ERROR.USER_NOT_FOUND)) {
                throw new PortalExchangeException(PortalExchangeException.CODE.USER_NOT_FOUND);

            } else if (error.equals(ERROR.API_VERSION_ERROR)) {
                throw new PortalExchangeException(PortalExchangeException.CODE.API_VERSION_ERROR);

            }
        }

        if (login != null) {cfg.put(db, SettingName.LOGIN, login);}
        if (token != null) {cfg.put(db, SettingName.USER_TOKEN, token);}
        if (user_id != null) {cfg.put(db, SettingName.USER_ID, user_id);}
        // A new device id is saved in settings and also cached in the application object. Later
        // device_table_key values are built from this id, and getIdFromDeviceTableKey compares
        // against it.
        if (device_id != null) {
            cfg.put(db, SettingName.DEVICE_ID, device_id);

            AndroidApplication.getInstance().setCacheDeviceId(device_id);
        }
        if (password != null) {cfg.put(db, SettingName.TEMP_PASSWORD, password);}
    }

    /**
     * Reads body parameter values, resolving the value's local id and the parameter's local id
     * from their master ids. Each value is stored with its create time converted to milliseconds,
     * then the parent parameter is updated with a 1 in one argument position.
     */
    private static void loadBodyParamValuesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadBodyParamValuesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Long body_param_id = null;
            Double value = null;
            Long post_time = null;
            Long update_time = null;
            String device_table_key = null;
            Long is_deleted = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.BODY_PARAM_ID.equals(name)) {
                    body_param_id = reader.nextLong();
                } else if (F.CREATE_TIME.equals(name)) {
                    post_time = reader.nextLong();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.VALUE.equals(name)) {
                    value = reader.nextDouble();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getBodyParamValueIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }
            Long body_param_device_id = read.getBodyParamIdByMasterId(db, body_param_id);
            writer.replaceBodyParamValue(db, id, body_param_device_id, toClientTime(post_time), value, update_time, is_deleted, master_id);
            writer.updateBodyParam(db, body_param_device_id, null, null,  null, 1, null);

        }
        reader.endArray();
    }

    /**
     * Reads sport food values and builds an entity from value_1 and value_2 as two ValueData
     * entries, the comment, and the create time converted to milliseconds. The deletion flag,
     * master id and update time are set before replaceSportFoodValue stores it.
     */
    private static void loadSportFoodValuesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadSportFoodValuesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null; //поле id в запросе не используется
            Long master_id = null;
            Double value_1 = null;
            Double value_2 = null;
            Long post_time = null;
            Long update_time = null;
            Long is_deleted = null;

            String device_table_key = null;
            String comment = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)) {
                    master_id = reader.nextLong();
                } else if (F.CREATE_TIME.equals(name)) {
                    post_time = reader.nextLong();
                } else if (F.UPDATE_TIME.equals(name)) {
                    update_time = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.VALUE_1.equals(name)) {
                    value_1 = reader.nextDouble();
                } else if (F.VALUE_2.equals(name)) {
                    value_2 = reader.nextDouble();
                } else if (F.COMMENT.equals(name)) {
                    comment = reader.nextString();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            Long id_from_master = read.getSportFoodValueIdByMasterId(db, master_id);

            if (id_from_master != null) {
                id = id_from_master;
            } else if (device_table_key != null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    id = id_from_device_table_key;
                }
            }

            SportFoodValue sportFoodValue = new SportFoodValue(id, Arrays.asList(new ValueData(value_1, null, null), new ValueData(value_2, null, null)), comment, 1L, new Date(toClientTime(post_time)));
            sportFoodValue.setIsDeleted(is_deleted);
            sportFoodValue.setMasterId(master_id);
            sportFoodValue.setUpdateTime(update_time);

            writer.replaceSportFoodValue(db, sportFoodValue);
        }
        reader.endArray();
    }

    /**
     * Converts server seconds to local milliseconds; for example, 1700 becomes 1700000. A null
     * argument fails on unboxing, so callers must pass a value.
     */
    private static Long toClientTime(Long post_time) {
        return post_time * 1000;
    }

    private static Double toClientTime(Double post_time) {
        return post_time * 1000;
    }

    /**
     * Returns the local id only for keys made on this device: the key must start with the current
     * device id followed by "_". The id is the text after the last underscore, so device "a_b"
     * with key "a_b_7" gives 7, while key "c_7" gives null. A non-numeric tail is caught and
     * logged, and also gives null.
     */
    private static Long getIdFromDeviceTableKey(String device_id, String device_table_key) {
        try {
            if ((device_table_key != null) && (device_table_key.startsWith((device_id + "_")))) {
                return Long.valueOf(device_table_key.substring(device_table_key.lastIndexOf("_") + 1));
            }
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Reads body parameter definitions. The server id serves as the master id and as the lookup
     * for an existing local row. A measure_id of 2 selects the local weight measure and any other
     * value selects the size measure. Ids 1, 2 and 6 get 1 in the flag argument and all others get
     * 0. The name is stored per language against the returned local id.
     */
    private static void loadBodyParamsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadBodyParamsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;

        Long measure_weight_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureIdByPresetUID(db, MeasureNameMapping.WEIGHT.name());
        Long measure_size_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureIdByPresetUID(db, MeasureNameMapping.SIZE.name());


        reader.beginArray();
        while (reader.hasNext()) {
            //id	name	measure_id

            Long id = null;
            Long measure_id = null;
            String f_name = null;


            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else if (F.MEASURE_ID.equals(name)) {
                    measure_id = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Log.d("loadBodyParamsTable", "id: " + id + " measure_id: " + measure_id + " f_name: " + f_name);

            Long body_param_id = writer.replaceBodyParam(db, read.getBodyParamIdByMasterId(db, id), null, (measure_id==2 ? measure_weight_id : measure_size_id), 0l, Integer.valueOf(id==1||id==6||id==2 ? 1 : 0), id);
            Log.d("loadBodyParamsTable", "body_param_id: " + body_param_id + " f_name: " + f_name + " measure_id: " + measure_id);
            Log.d("loadBodyParamsTable", "READ.getBodyParamById(db, body_param_id): " + read.getBodyParamById(db, body_param_id));
            writer.replaceBodyParamLang(db, body_param_id, lang_id, f_name);
        }
        reader.endArray();
    }

    /**
     * Builds every master-to-local lookup map once, before reading the array, so each exercise
     * costs no extra queries for references. The exercise map is extended with fixed ids for
     * preset exercises. Each exercise is then stored, followed by its language row and its muscle
     * links.
     */
    private static void loadExercisesTable(SQLiteDatabase db, JsonReader reader, Long lang_id, Long update_date) throws IOException {
        Log.d("LOG_TAG", "loadExercisesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);
        Map<Long, Long> catalogMap = getCatalogMasterIdMap(db);
        Map<Long, Long> typeMap = getTypeMasterIdMap(db);
        Map<Long, Long> equipmentMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "EQUIPMENT");
        Map<Long, Long> generalTypeMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "TYPE"); // это таблица generalType
        Map<Long, Long> levelMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "LEVEL");
        Map<Long, Long> mechanicsMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "MECHANICS");
        Map<Long, Long> muscleMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "MUSCLE");
        Map<Long, Long> exerciseMasterMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "EXERCISE");
        exerciseMasterMap = addOldPresetExercises(db, exerciseMasterMap);


        reader.beginArray();
        while (reader.hasNext()) {

            Long id = null;
            Long catalog_master_id = null;
            Long is_striked = null;
            Long general_type_master_id = null;
            Long mechanics_master_id = null;
            Long level_master_id = null;
            Long equipment_master_id = null;
            Long photo_1 = null;
            Long photo_2 = null;
            Long photo_3 = null;
            Long photo_4 = null;
            Long measure_1_id = null;
            Long measure_2_id = null;
            Long is_deleted = null;
            String name = null;
            String video = null;
            String device_table_key = null;
            String description = null;

            Map<Long, Boolean> exToMuscleMap = new HashMap<Long, Boolean>();

            reader.beginObject();
            while (reader.hasNext()) {
                String json_name = reader.nextName();
                if (F.ID.equals(json_name)) {
                    id = reader.nextLong();
                } else if (F.CATALOG_ID.equals(json_name)) {
                    catalog_master_id = reader.nextLong();
                } else if (F.IS_STRIKED.equals(json_name)) {
                    is_striked = reader.nextLong();
                } else if (F.TYPE_ID.equals(json_name)) {
                    general_type_master_id = reader.nextLong();
                } else if (F.MECHANICS_ID.equals(json_name)) {
                    mechanics_master_id = reader.nextLong();
                } else if (F.LEVEL_ID.equals(json_name)) {
                    level_master_id = reader.nextLong();
                } else if (F.EQUIPMENT_ID.equals(json_name)) {
                    equipment_master_id = reader.nextLong();
                } else if (F.PHOTO_1.equals(json_name)) {
                    photo_1 = reader.nextLong();
                } else if (F.PHOTO_2.equals(json_name)) {
                    photo_2 = reader.nextLong();
                } else if (F.PHOTO_3.equals(json_name)) {
                    photo_3 = reader.nextLong();
                } else if (F.PHOTO_4.equals(json_name)) {
                    photo_4 = reader.nextLong();
                } else if (F.VIDEO.equals(json_name)) {
                    video = reader.nextString();
                } else if (F.MEASURE_1_ID.equals(json_name)) {
                    measure_1_id = reader.nextLong();
                } else if (F.MEASURE_2_ID.equals(json_name)) {
                    measure_2_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(json_name)) {
                    is_deleted = reader.nextLong();
                } else if (F.NAME.equals(json_name)) {
                    name = reader.nextString();
                } else if (F.DEVICE_TABLE_KEY.equals(json_name)) {
                    device_table_key = reader.nextString();
                } else if (F.DESCRIPTION.equals(json_name)) {
                    description = reader.nextString();
                } else if (E.MUSCLES.equals(json_name)) {
                    exToMuscleMap = getExToMuscleMap(reader);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            // The local exercise type is chosen by equipment master id through typeMap. When that
            // id is not in the map, the type is derived from the measure pair instead.
            Long typeId = typeMap.get(equipment_master_id);
            //old preset exercise
            if (typeId == null) { // тип упражнения определяется по measure_1 и measure_2
                typeId = getTypeByMeasures(db, measure_1_id, measure_2_id);
            }

            // The local exercise id comes from the master map first, which includes the preset
            // aliases, and then from a device key created on this device.
            Long ex_id = exerciseMasterMap.get(id);

            if (ex_id == null) {
                Long id_from_device_table_key = getIdFromDeviceTableKey(device_id, device_table_key);
                if (id_from_device_table_key != null) {
                    ex_id = id_from_device_table_key;
                }
            }

            // A name is passed as the user name only when is_striked is exactly 0. A missing or
            // non-zero value passes null.
            String user_name = null;
            if ((is_striked != null) && (is_striked == 0)) {
                user_name = name;
            }

            ex_id = writer.replaceExercise(db, ex_id, user_name, description, typeId, is_deleted,
                    catalogMap.get(catalog_master_id), equipmentMap.get(equipment_master_id),
                    generalTypeMap.get(general_type_master_id), levelMap.get(level_master_id),
                    mechanicsMap.get(mechanics_master_id), photo_1 == null ? null : String.valueOf(photo_1), photo_2 == null ? null : String.valueOf(photo_2),
                    photo_3 == null ? null : String.valueOf(photo_3), photo_4 == null ? null : String.valueOf(photo_4), video, id, is_striked, update_date,
                    null, null, null, null,
                    false);

            
            if (ex_id == null) {
                Log.d("BUG_EX_SYNC", "ex_id: " + ex_id +" lang: " + lang_id + " user_name: " + user_name + " name: " + name);
            }

            // A language row is written only when the exercise id, language id and description are
            // all present. The name is stored together with the description, so a name without a
            // description is not saved for that language.
            if ((ex_id != null) && (lang_id != null) && (description != null)) {
                writer.replaceExerciseLang(db, ex_id, lang_id, description, name);
            }

            // Each muscle master id is translated through muscleMap. A muscle unknown locally is
            // passed as a null id, with the primary flag read from the reply.
            for (Long muscle_id : exToMuscleMap.keySet()) {
                Boolean primary = exToMuscleMap.get(muscle_id);
                writer.replaceExerciseToMuscle(db, ex_id, muscleMap.get(muscle_id), primary);
            }
        }
        reader.endArray();
    }

    /**
     * Matches the measure pair against fixed combinations: REPEAT alone gives QUANTITY; WEIGHT
     * with REPEAT in either order gives BARBELL; DISTANCE_SHORT with TIME in either order gives
     * LONG_DISTANCE. The conditions cannot overlap, so at most one assignment runs, and any other
     * pair returns null.
     */
    private static Long getTypeByMeasures(SQLiteDatabase db, Long measure_1_id, Long measure_2_id) {
        Long type_id = null;

        if ((measure_1_id != null) && (measure_1_id.longValue() == MeasureNameMapping.REPEAT.getMasterId()) && (measure_2_id == null)) { //amount
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.QUANTITY.name()).getId();

        }

        if ((measure_1_id != null) &&
                (measure_2_id != null) &&
                (measure_1_id.longValue() == MeasureNameMapping.WEIGHT.getMasterId()) &&
                (measure_2_id.longValue() == MeasureNameMapping.REPEAT.getMasterId())) { //weight, repeat
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId();
        }

        if ((measure_1_id != null) &&
                (measure_2_id != null) &&
                (measure_2_id.longValue() == MeasureNameMapping.WEIGHT.getMasterId()) &&
                (measure_1_id.longValue() == MeasureNameMapping.REPEAT.getMasterId())) { //repeat, weight
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId();
        }

        if ((measure_1_id != null) &&
                (measure_2_id != null) &&
                (measure_1_id.longValue() == MeasureNameMapping.DISTANCE_SHORT.getMasterId()) &&
                (measure_2_id.longValue() == MeasureNameMapping.TIME.getMasterId())) { //long_distance (размер, время)
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.LONG_DISTANCE.name()).getId();
        }

        if ((measure_1_id != null) &&
                (measure_2_id != null) &&
                (measure_2_id.longValue() == MeasureNameMapping.DISTANCE_SHORT.getMasterId()) &&
                (measure_1_id.longValue() == MeasureNameMapping.TIME.getMasterId())) { // (время, размер)
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.LONG_DISTANCE.name()).getId();
        }

        return type_id;
    }

    /**
     * Adds fixed server master ids for eight preset exercises, pointing each at the local row
     * found by its preset name. Presets missing locally are skipped, and an existing entry under
     * the same master id is overwritten. For example, if the local BENCH_PRESS row has id 4,
     * master id 32 maps to 4.
     */
    private static Map<Long, Long> addOldPresetExercises(SQLiteDatabase db, Map<Long, Long> exerciseMasterMap) {
        if (exerciseMasterMap == null) {
            exerciseMasterMap = new HashMap<Long, Long>();
        }

        Long bench_press = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.BENCH_PRESS.name());
        Long squats_with_weights = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.SQUATS_WITH_WEIGHTS.name());
        Long deadlift = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.DEADLIFT.name());
        Long dumbbell_lateral_raises = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.DUMBBELL_LATERAL_RAISES.name());
        Long french_press = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.FRENCH_PRESS.name());
        Long pullups = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.PULLUPS.name());
        Long pushups = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.PUSHUPS.name());
        Long standed_barbell_curls = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.STANDED_BARBELL_CURLS.name());


        if (bench_press != null) {
            exerciseMasterMap.put(32l, bench_press);
        }
        if (squats_with_weights != null) {
            exerciseMasterMap.put(54l, squats_with_weights);
        }
        if (deadlift != null) {
            exerciseMasterMap.put(162l, deadlift);
        }
        if (dumbbell_lateral_raises != null) {
            exerciseMasterMap.put(88l, dumbbell_lateral_raises);
        }
        if (french_press != null) {
            exerciseMasterMap.put(192l, french_press);
        }
        if (pullups != null) {
            exerciseMasterMap.put(157l, pullups);
        }
        if (pushups != null) {
            exerciseMasterMap.put(37l, pushups);
        }
        if (standed_barbell_curls != null) {
            exerciseMasterMap.put(21l, standed_barbell_curls);
        }


        return exerciseMasterMap;
    }

    private static Map<Long, Boolean> getExToMuscleMap(JsonReader reader) throws IOException {
        Map<Long, Boolean> map = new HashMap<Long, Boolean>();

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            Boolean is_primary = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String json_name = reader.nextName();
                if (F.ID.equals(json_name)) {
                    id = reader.nextLong();

                } else if (F.IS_PRIMARY.equals(json_name)) {
                    is_primary = (reader.nextLong() == 1);

                } else {
                    reader.skipValue();
                }
            }
            // Duplicate muscle ids in one exercise keep the last entry. A missing is_primary gives
            // null, and any value other than 1 gives false.
            map.put(id, is_primary);
            reader.endObject();
        }
        reader.endArray();
        return map;
    }

    /**
     * Keys each ExTypeNameMapping's equipment master id to the local type id found by the
     * constant's name. The explicit puts for 2, 4, 5, 6 and 7 come last, so they win over any enum
     * entry with the same key. Each lookup requires the type row to exist, since getId is called
     * on the result.
     */
    private static Map<Long, Long> getTypeMasterIdMap(SQLiteDatabase db) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        for (ExTypeNameMapping mapping : ExTypeNameMapping.values()) {
            map.put(mapping.getEquipMasterId(), DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, mapping.name()).getId());
        }

        map.put(2l, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.QUANTITY.name()).getId());
        map.put(4l, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.MACHINE.name()).getId());
        map.put(5l, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId());
        map.put(6l, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.QUANTITY.name()).getId());
        map.put(7l, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId());

        return map;
    }

    private static Long getExTypeId(List<ExerciseType> list, ExTypeNameMapping barbell) {
        for (ExerciseType type : list) {
            if (barbell.name().equals(type.getPresetUID())) {
                return type.getId();
            }
        }
        return null;
    }

    /**
     * Maps catalog master id to local id for every stored catalog. Two catalogs with the same
     * master id leave only the last one read.
     */
    private static Map<Long, Long> getCatalogMasterIdMap(SQLiteDatabase db) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        List<Catalog> catalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllCatalogs(db);
        for (Catalog catalog : catalogs) {
            map.put(catalog.getMasterId(), catalog.getId());
        }
        return map;
    }

    /**
     * Reads catalogs and stores each with its server id, name, language and a position taken from
     * the fixed table below. Catalogs not in that table get a null position.
     */
    private static void loadCatalogsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadCatalogsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        Map<Long, Long> categoryPosMap = getCatalogMasterPosMap();

        reader.beginArray();

        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            Long position = categoryPosMap.get(id);
            writer.replaceCatalog(db, id, f_name, position, lang_id);
        }
        reader.endArray();
    }

    // Позиции каталогов по их master id
    private static Map<Long, Long> getCatalogMasterPosMap() {
        // A new map is built on every call. It ranks ten catalog master ids from 1 to 10.
        Map<Long, Long> categoryPosMap = new HashMap<>();
        categoryPosMap.put(347L, 1l);
        categoryPosMap.put(329L, 2l);
        categoryPosMap.put(330L, 3l);
        categoryPosMap.put(321L, 4l);
        categoryPosMap.put(328L, 5l);
        categoryPosMap.put(327L, 6l);
        categoryPosMap.put(332L, 7l);
        categoryPosMap.put(331L, 8l);
        categoryPosMap.put(326L, 9l);
        categoryPosMap.put(382L, 10l);
        return categoryPosMap;
    }

    /**
     * Reads muscles as id and name pairs, skipping other keys, and stores each for the current
     * language. A missing id is passed as null.
     */
    private static void loadMusclesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadMusclesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();

        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            writer.replaceMuscle(db, id, f_name, lang_id);
        }
        reader.endArray();
    }

    /**
     * Reads the general type table with the same id and name pattern, storing names for the
     * current language through replaceGeneralType.
     */
    private static void loadTypesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTypesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            writer.replaceGeneralType(db, id, f_name, lang_id);
        }
        reader.endArray();
    }

    /**
     * Reads levels as id and name pairs and stores each for the current language.
     */
    private static void loadLevelTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadLevelTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            writer.replaceLevel(db, id, f_name, lang_id);
        }
        reader.endArray();
    }

    /**
     * Reads equipment as id and name pairs and stores each for the current language. Exercises
     * loaded later translate their equipment_id through the equipment mapping.
     */
    private static void loadEquipmentTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadEquipmentTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            writer.replaceEquipment(db, id, f_name, lang_id);
        }
        reader.endArray();
    }

    /**
     * Reads mechanics as id and name pairs and stores each for the current language.
     */
    private static void loadMechanicsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadMechanicsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            writer.replaceMechanics(db, id, f_name, lang_id);
        }
        reader.endArray();
    }

    /**
     * @param type - тип синхронизации: SYSTEM - системные данные, иначе - данные пользователя
     */
    private static Long setUploadTime(SQLiteDatabase db, JsonReader reader, SyncUtils.SyncType type) throws IOException {
        Log.d("LOG_TAG", "setUploadTime");
        ConfigManager cfg = ConfigManager.getInstance();

        // The timestamp is read as a long. A SYSTEM sync stores it as UPDATE_DATE and any other
        // type as USER_UPDATE_TIME, which are the values formSystemDataRequest and
        // formUserDataRequest send back. It is also returned so syncDB can pass it to the exercise
        // loader.
        Long date = reader.nextLong();
        if (type == SyncUtils.SyncType.SYSTEM) {
            cfg.put(db, SettingName.UPDATE_DATE, date);
        } else {
            cfg.put(db, SettingName.USER_UPDATE_TIME, date);
        }
        return date;

    }

    /**
     * Reads languages as id, name and code. For names equal to "en" or "ru", the name is also
     * stored as the code; all others use the code from the reply.
     */
    private static void loadLangTable(SQLiteDatabase db, JsonReader reader) throws IOException {
        Log.d("LOG_TAG", "loadLangTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            String f_name = null;
            String code = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name)) {
                    id = reader.nextLong();
                } else if (F.NAME.equals(name)) {
                    f_name = reader.nextString();
                } else if (F.CODE.equals(name)) {
                    code = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if ("en".equals(f_name) || "ru".equals(f_name)) {
                writer.replaceLang(db, id, f_name, f_name);
            } else {
                writer.replaceLang(db, id, f_name, code);
            }
        }
        reader.endArray();
    }
}
