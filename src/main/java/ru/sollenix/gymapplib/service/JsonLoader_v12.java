/*
 * Converts between the local SQLite database and the JSON exchanged with the sync server, in both
 * directions. The form* methods read settings and locally changed rows through DBHelper and stream
 * them with JsonWriter into request strings. authDB and syncDB stream a response with JsonReader
 * and hand each recognised top-level key to a load* method, which upserts rows through DbWriter.
 * Rows are matched across the two sides by the server's master id or, when no master id exists
 * yet, by a device table key of the form deviceId_localId. Times go to the server in seconds and
 * are stored locally in milliseconds, and forming the user data request is held to a 20 second
 * budget.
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
 * Every method is static, so the class keeps no state of its own; database access goes through the
 * DBHelper singleton and settings through ConfigManager, and the nested classes only hold string
 * constants shared by the writers and readers.
 */
public class JsonLoader_v12 {


    /**
     * Action names sent under the F.A key of a request; formSystemDataRequest, formUserDataRequest
     * and formErrorReport each put one of these into the body they build.
     */
    class V {
        public static final String SYNCDB = "syncdb";
        public static final String SYNC_SYSTEM_DATA = "sync_system_data";
        public static final String SYNC_USER_DATA = "sync_user_data";
        public static final String REPORT = "report";
    }

    /**
     * Top-level keys of requests and responses. Most name an array of rows that syncDB dispatches
     * to a loader or that a write* method opens; USER names the single user object read by
     * loadUser.
     */
    class E {
        public static final String USER = "user";
        public static final String TYPES = "types";
        public static final String MECHANICS = "mechanics";
        public static final String LEVEL = "level";
        public static final String EQUIPMENT = "equipment";
        public static final String EXERCISES = "exercises";
        public static final String MUSCLES = "muscles";
        public static final String CATALOGS = "catalogs";
        public static final String LANG = "lang";
        public static final String TRAININGS = "trainings";
        public static final String DAYS = "days";
        public static final String PROGRAMS = "programs";
        public static final String SETS = "sets";
        public static final String PROGRAMS_TO_EXERCISES = "programs_to_exercises";
        public static final String SPORT_FOOD_VALUES = "sport_food_values";
        public static final String TRAININGS_SETS = "trainings_sets";
        public static final String BODY_PARAMS = "body_params";
        public static final String MISTAKES = "mistakes";
        public static final String TRAININGS_TO_EXERCISES = "trainings_to_exercises";
        public static final String PROGRAMS_DAYS = "programs_days";
        public static final String BODY_PARAMS_VALUES = "body_params_values";
    }

    /**
     * Field names used inside the JSON objects. Each *_KEY name carries a device table key instead
     * of a master id, and the writers choose one or the other for every reference depending on
     * whether the referenced row already has a positive master id.
     */
    class F {
        public static final String ERROR = "error";
        public static final String PASSWORD = "password";
        public static final String IMEI = "imei";
        public static final String TOKEN = "token";
        public static final String API_VERSION = "api_version";
        public static final String A = "a";
        public static final String LANG_ID = "lang_id";
        public static final String EXERCISE_ID = "exercise_id";
        public static final String MEASURE_ID = "measure_id";
        public static final String ID = "id";
        public static final String EQUIPMENT_ID = "equipment_id";
        public static final String NAME = "name";
        public static final String IS_PRIMARY = "is_primary";
        public static final String IS_STRIKED = "is_striked";
        public static final String PHOTO_1 = "photo_1";
        public static final String PHOTO_2 = "photo_2";
        public static final String PHOTO_3 = "photo_3";
        public static final String PHOTO_4 = "photo_4";
        public static final String TYPE_ID = "type_id";
        public static final String LEVEL_ID = "level_id";
        public static final String MECHANICS_ID = "mechanics_id";
        public static final String MEASURE_1_ID="measure_1_id";
        public static final String MEASURE_2_ID="measure_2_id";
        public static final String MASTER_ID = "master_id";
        public static final String CATALOG_ID = "catalog_id";
        public static final String IS_DELETED = "is_deleted";
        public static final String PARENT_ID = "parent_id";
        public static final String DESCRIPTION = "description";
        public static final String MODIFY_TIME = "modify_time";
        public static final String UPDATE_TIME="update_time";
        public static final String USER_UPDATE_TIME = "user_update_time";
        public static final String DAY_NAME = "day_name";
        public static final String CREATE_TIME = "create_time";
        public static final String DAY_ID = "day_id";
        public static final String COMMENT = "comment";
        public static final String SORT_ID = "sort_id";
        public static final String DEVICE_TABLE_KEY = "device_table_key";
        public static final String TRAINING_ID = "training_id";
        public static final String VALUE_1 = "value_1";
        public static final String BY_PROGRAM = "by_program";
        public static final String VALUE_2 = "value_2";
        public static final String BODY_PARAM_ID ="body_param_id";
        public static final String CODE = "code";
        public static final String IMAGE = "image";
        public static final String EXERCISE_ID_KEY = "exercise_id_key";
        public static final String DAY_ID_KEY = "day_id_key";
        public static final String PROGRAM_ID_KEY = "program_id_key";
        public static final String TRAINING_ID_KEY = "training_id_key";
        public static final String PROGRAM_ID = "program_id";

        public static final String EMAIL = "email";
        public static final String LOGIN = "login";
        public static final String DEVICE_ID = "device_id";
        public static final String VALUE = "value";
        public static final String TRAINING_TO_EXERCISES_ID = "training_to_exercises_id";
        public static final String TRAINING_TO_EXERCISES_ID_KEY = "training_to_exercises_id_key";
    }

    /**
     * Error strings the server may put in the user object's error field; loadUser turns each of
     * them into the matching PortalExchangeException code and throws before anything is stored.
     */
    public class ERROR {

        public static final String EMPTY_TOKEN = "EMPTY_TOKEN";
        public static final String USER_BLOCKED = "USER_BLOCKED";
        public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
        public static final String API_VERSION_ERROR = "API_VERSION_ERROR";
    }

    /**
     * Budget in milliseconds, 20 × 1000 = 20000, for forming the user data request. It is measured
     * from the start time taken in formUserDataRequest and checked between sections and after rows
     * in the later sections.
     */
    private static final Long FORM_REQUEST_TIME = 20 * 1000L;

    /**
     * Builds the authentication request. Token, email and password are each written only when
     * non-null, so callers can send any combination of them; api_version is fixed at 1 and
     * auth_request goes under the action key. An IOException from the writer is only logged, and
     * whatever text was written up to that point is returned.
     */
    public static String formAuthRequest(String auth_request, String token, String email, String password){
        StringWriter outputWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(outputWriter);
        try {
            jsonWriter.beginObject();
            if(token!=null) jsonWriter.name(F.TOKEN).value(token);
            if(email!=null) jsonWriter.name(F.EMAIL).value(email);
            if(password!=null) jsonWriter.name(F.PASSWORD).value(password);
            jsonWriter.name(F.API_VERSION).value(Long.valueOf(1));

            jsonWriter.name(F.A).value(auth_request);
            jsonWriter.endObject();
        } catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }

        return outputWriter.toString();
    }

    /**
     * Builds the system data request from stored settings: the last system update time, the last
     * user update time, the token and the master id of the language whose code is current_lang.
     * The database is opened here and closed in the finally block, so it is released even when
     * writing the JSON fails.
     */
    public static String formSystemDataRequest(String current_lang){
        StringWriter outputWriter = new StringWriter();
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Long update_date = ConfigManager.getInstance().get(db, SettingName.UPDATE_DATE);
        Long user_update_time = ConfigManager.getInstance().get(db, SettingName.USER_UPDATE_TIME);
        String token = ConfigManager.getInstance().get(db, SettingName.USER_TOKEN);
        String device_id = ConfigManager.getInstance().get(db, SettingName.DEVICE_ID);
        Long lang_m_id = dbHelper.READ.getLangMasterIdByCode(db, current_lang);
        JsonWriter jsonWriter = new JsonWriter(outputWriter);
        try {
            jsonWriter.beginObject();

            jsonWriter.name(F.UPDATE_TIME).value(update_date);
            jsonWriter.name(F.USER_UPDATE_TIME).value(user_update_time);
            jsonWriter.name(F.LANG_ID).value(lang_m_id);
            jsonWriter.name(F.TOKEN).value(token);
            jsonWriter.name(F.API_VERSION).value(Long.valueOf(1));

            jsonWriter.name(F.A).value(V.SYNC_SYSTEM_DATA);
            jsonWriter.endObject();
        } catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }
        return outputWriter.toString();
    }


    /**
     * Builds the user data request: header fields first, then the locally changed rows written by
     * writeUserDataRequest. Unlike the system request it sends the stored user update time under
     * update_time and has no separate user_update_time field. The settings are read before the
     * database is opened, and closeDatabase in the finally block releases it on every path out of
     * the method.
     */
    public static String formUserDataRequest(String current_lang){
        StringWriter stringWriter = new StringWriter();
        Long update_date = ConfigManager.getInstance().get(SettingName.UPDATE_DATE);
        Long user_update_time = ConfigManager.getInstance().get(SettingName.USER_UPDATE_TIME);
        String token = ConfigManager.getInstance().get(SettingName.USER_TOKEN);
        String device_id = ConfigManager.getInstance().get(SettingName.DEVICE_ID);
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Long lang_m_id = dbHelper.READ.getLangMasterIdByCode(db, current_lang);
        JsonWriter jsonWriter;
        try {
            // The JsonWriter writes through a BufferedWriter, so the flush after endObject is what
            // pushes the buffered text into stringWriter; reading stringWriter before that flush
            // could give a truncated body.
            jsonWriter = new JsonWriter(new BufferedWriter(stringWriter));
            jsonWriter.beginObject();
            jsonWriter.name(F.UPDATE_TIME).value(user_update_time);
            jsonWriter.name(F.LANG_ID).value(lang_m_id);
            jsonWriter.name(F.TOKEN).value(token);
            jsonWriter.name(F.API_VERSION).value(Long.valueOf(1));

            jsonWriter.name(F.A).value(V.SYNC_USER_DATA);

            // start is the reference point for the whole budget and is passed down unchanged, so
            // every section measures elapsed time from here. If the budget ran out, only a warning
            // is logged and the partial request is still closed and returned.
            Long start = System.currentTimeMillis();
            writeUserDataRequest(start, FORM_REQUEST_TIME, jsonWriter, dbHelper, device_id, token, db);
            if(System.currentTimeMillis()-start > FORM_REQUEST_TIME) Log.w("LOG_TAG", "REQUEST WASN'T FORMED COMPLETELY");

            jsonWriter.endObject();
            jsonWriter.flush();
        } catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }
        return stringWriter.toString();
    }

    /**
     * Writes sections in a fixed order. Exercises and programs are always written; program days,
     * program-to-exercise links and trainings are each written only while no more than
     * FORM_REQUEST_TIME has elapsed, and a skipped section's key is absent from the JSON. Once the
     * check before the links passes, all four remaining sections are entered and each stops after
     * a row once over budget. Example: if 21000 ms have passed by the check after writePrograms,
     * the method returns there and the request carries only exercises and programs.
     */
    private static void writeUserDataRequest(Long start, Long formRequestTime, JsonWriter jsonWriter, DBHelper dbHelper, String device_id, String token, SQLiteDatabase db) throws IOException {
       writeNewExercises(db, jsonWriter, device_id, dbHelper);
        writePrograms(jsonWriter, dbHelper, db);
        if(System.currentTimeMillis()-start > formRequestTime) return;
        writeProgramDays(jsonWriter, dbHelper, device_id, db);
        if(System.currentTimeMillis()-start > formRequestTime) return;
        writeProgramToExercises(jsonWriter, dbHelper, device_id, db);
        if(System.currentTimeMillis()-start > formRequestTime) return;
        writeTrainings(jsonWriter, dbHelper, device_id, db);

        if(System.currentTimeMillis()-start > formRequestTime) return;
        writeTrainingToExercise(jsonWriter, dbHelper, device_id, db, formRequestTime, start);
        writeTrainingSets(jsonWriter, dbHelper, device_id, db, formRequestTime, start);
        writeBodyParamValues(jsonWriter, dbHelper, token, device_id, db, formRequestTime, start);
        writeSportFoodValues(jsonWriter, dbHelper, token, device_id, db, formRequestTime, start);
    }

    /**
     * Writes the sport food values the reader reports as modified, one object per row through
     * writeSportFoodValue. The budget check follows each object, so a non-empty list always
     * contributes at least one row, and an empty list gives an empty array.
     */
    private static void writeSportFoodValues(JsonWriter jsonWriter, DBHelper dbHelper, String token, String device_id, SQLiteDatabase db, Long formRequestTime, Long start) throws IOException {
        jsonWriter.name(E.SPORT_FOOD_VALUES);
        jsonWriter.beginArray();
        List<SportFoodValue> modifiedSportFoodValues = dbHelper.READ.getModifiedSportFoodValues(db);
        for (SportFoodValue sportFoodValue : modifiedSportFoodValues) {
            writeSportFoodValue(jsonWriter, db, sportFoodValue, dbHelper, token, device_id);
            if (System.currentTimeMillis() - start > formRequestTime) break;
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the exercises the reader selects for sync; null entries in the list are skipped. A
     * row with a non-zero master id is identified by master_id, otherwise by device_table_key
     * built from its own device id and local id, e.g. device id d1 and id 7 give d1_7.
     */
    private static void writeNewExercises(SQLiteDatabase db, JsonWriter jsonWriter, String device_id, DBHelper dbHelper) throws IOException {
        List<Exercise> exerciseList = dbHelper.READ.getExercisesForSync(db);
        Log.d("SYNC", "exerciseList.count: " + exerciseList.size());


        jsonWriter.name(E.EXERCISES);
        jsonWriter.beginArray();
        for (Exercise exercise : exerciseList) {
            if (exercise == null) continue;
            jsonWriter.beginObject();

            if (exercise.getMasterId() != null && exercise.getMasterId() != 0L) {
                jsonWriter.name(F.MASTER_ID).value(exercise.getMasterId());
            } else{
                if(exercise.getDeviceId() == null) Log.e("LOG_TAG", "exercise.getDeviceId() == null");
                String device_table_key = exercise.getDeviceId();
                device_table_key += "_" + exercise.getId();
                jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
            }
            // Only the first two measures of the exercise's type are sent, as measure_1_id and
            // measure_2_id by their master ids; a third or later measure is ignored, and a type
            // without measures sends neither field.
            ArrayList<Measure> measures = exercise.getType().getMeasures();
            for(int i=0; i<measures.size(); i++) {
                Measure m = measures.get(i);
                switch (i){
                    case 0:
                        jsonWriter.name(F.MEASURE_1_ID).value(m.getMasterId());
                        break;
                    case 1:
                        jsonWriter.name(F.MEASURE_2_ID).value(m.getMasterId());
                        break;
                }
            }
            jsonWriter.name(F.NAME).value(exercise.getLocalisedName());
            // The type and equipment ids are not read from the exercise but derived from its
            // type's preset UID through ExTypeNameMapping, using the two helpers below.
            jsonWriter.name(F.TYPE_ID).value(getMasterTypeId(exercise.getType()));
            jsonWriter.name(F.EQUIPMENT_ID).value(getMasterEquipmentId(exercise.getType()));
            // modify_time goes out in seconds; is_deleted is sent as 1 or 0 and left out entirely
            // when the flag is null.
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(exercise.getModifyDate()));
            if (exercise.getIs_deleted() != null)
                jsonWriter.name(F.IS_DELETED).value(exercise.getIs_deleted() ? 1L : 0L);

            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    /**
     * Finds the ExTypeNameMapping constant whose name equals the type's preset UID and returns its
     * equipment master id. Enum valueOf throws IllegalArgumentException for a UID that names no
     * constant, and that exception leaves formUserDataRequest, which only catches IOException.
     */
    private static Long getMasterEquipmentId(ExerciseType type) {
        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(type.getPresetUID());
        return exTypeNameMapping.getEquipMasterId();
    }

    /**
     * Returns 3 for types the mapping marks as cardio and 1 for every other type; the preset UID
     * is resolved exactly as in getMasterEquipmentId.
     */
    private static Long getMasterTypeId(ExerciseType type) {
        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(type.getPresetUID());
        return exTypeNameMapping.isCardio()?3L:1L;
    }

    /**
     * Writes the program-to-exercise links selected for sync. The link's own identity is written
     * only when its local id is non-null. Each link also names its program day and exercise, by
     * master id when that is greater than zero, else by day_id_key or exercise_id_key built as
     * deviceId_localId of the referenced row. The program day is read from the database for every
     * link, while the exercise is taken from the link object itself.
     */
    private static void writeProgramToExercises(JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db) throws IOException {

        jsonWriter.name(E.PROGRAMS_TO_EXERCISES);
        jsonWriter.beginArray();
        List<ProgramToExercise> programToExerciseList = dbHelper.READ.getProgramToExerciseListForSync(db);
        for(ProgramToExercise programToExercise : programToExerciseList) {
            jsonWriter.beginObject();

            if (programToExercise.getId() != null) {
                if (programToExercise.getMasterId() != null && programToExercise.getMasterId() != 0L) {
                    jsonWriter.name(F.MASTER_ID).value(programToExercise.getMasterId());
                } else {
                    if (programToExercise.getDeviceId() == null)
                        Log.e("LOG_TAG", "programToExercise.getDeviceId() == null");
                    String device_table_key = programToExercise.getDeviceId();
                    device_table_key += "_" + programToExercise.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                }

            }
            if(programToExercise.getIsDeleted()!=null)  jsonWriter.name(F.IS_DELETED).value(programToExercise.getIsDeleted()?1L:0L);
            jsonWriter.name(F.SORT_ID).value(programToExercise.getSortId());
            ProgramDay programDay = dbHelper.READ.getProgramDayByIdForSync(db, programToExercise.getDayId());
            if(programDay.getMasterId() != null && programDay.getMasterId() > 0){
                jsonWriter.name(F.DAY_ID).value(programDay.getMasterId());
            } else {
                if(programDay.getDeviceId() == null) Log.e("LOG_TAG", "program.getDeviceId() == null");
                String device_table_key = programDay.getDeviceId();
                device_table_key += "_" + programDay.getId();
                jsonWriter.name(F.DAY_ID_KEY).value(device_table_key);
            }
            Exercise exercise = programToExercise.getExercise();
            if(exercise.getMasterId() != null && exercise.getMasterId() > 0){
                jsonWriter.name(F.EXERCISE_ID).value(exercise.getMasterId());
            } else {
                if(exercise.getDeviceId() == null) Log.e("LOG_TAG", "exercise.getDeviceId() == null");
                String device_table_key = exercise.getDeviceId();
                device_table_key += "_" + exercise.getId();
                jsonWriter.name(F.EXERCISE_ID_KEY).value(device_table_key);
            }
            // modify_time is converted to seconds like every other time this class sends.
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(programToExercise.getModifyDate()));
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the programs selected for sync, identified by master_id when it is non-zero and
     * otherwise by device_table_key. The name is included only while the program's update time is
     * null or 0; once an update time is set, only the identity, deletion flag and modify_time are
     * sent. A program with a null local id gets neither identity nor name.
     */
    private static void writePrograms(JsonWriter jsonWriter, DBHelper dbHelper, SQLiteDatabase db) throws IOException {
        jsonWriter.name(E.PROGRAMS);
        jsonWriter.beginArray();
        List<Program> programs = dbHelper.READ.getProgramListForSync(db);
        Log.d("ForSync","programs: "+programs);
        for (Program program : programs) {
            jsonWriter.beginObject();
            if (program.getId() != null) {
                if (program.getMasterId() != null && program.getMasterId() != 0L) {
                    jsonWriter.name(F.MASTER_ID).value(program.getMasterId());
                } else {
                    if (program.getDeviceId() == null)
                        Log.e("LOG_TAG", "program.getDeviceId() == null");
                    String device_table_key = program.getDeviceId();
                    device_table_key += "_" + program.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                }
                if (program.getUpdateTime() == null || program.getUpdateTime() == 0L) {
                    jsonWriter.name(F.NAME).value(program.getLocalisedName());
                }
            }
            if(program.getIsDeleted()!=null)  jsonWriter.name(F.IS_DELETED).value(program.getIsDeleted()?1L:0L);
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(program.getModifyDate()));
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the program days selected for sync. Every field depends on the day having a local id,
     * so a day with a null id is sent as an empty object. The parent program is read for each day
     * and referenced by program_id when its master id is positive, else by program_id_key.
     */
    private static void writeProgramDays(JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db) throws IOException {

        jsonWriter.name(E.PROGRAMS_DAYS);
        jsonWriter.beginArray();
        List<ProgramDay> programDays = dbHelper.READ.getProgramDayListForSync(db);
        for(ProgramDay day : programDays) {
            jsonWriter.beginObject();
            if (day.getId() != null) {
                if (day.getMasterId() != null && day.getMasterId() != 0L) {
                    jsonWriter.name(F.MASTER_ID).value(day.getMasterId());
                } else {
                    if (day.getDeviceId() == null)
                        Log.e("LOG_TAG", "program.getDeviceId() == null");
                    String device_table_key = day.getDeviceId();
                    device_table_key += "_" + day.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                }
                jsonWriter.name(F.NAME).value(day.getLocalisedName());
                jsonWriter.name(F.SORT_ID).value(day.getSortId());
                Program program = dbHelper.READ.getProgramByIdForSync(db, day.getProgramId());
                if(program.getMasterId() != null && program.getMasterId() > 0){
                    jsonWriter.name(F.PROGRAM_ID).value(program.getMasterId());
                } else{
                    if(program.getDeviceId() == null) Log.e("LOG_TAG", "program.getDeviceId() == null");
                    String program_device_table_key = program.getDeviceId();
                    program_device_table_key += "_" + program.getId();
                    jsonWriter.name(F.PROGRAM_ID_KEY).value(program_device_table_key);
                }
                jsonWriter.name(F.MODIFY_TIME).value(toServerTime(day.getModifyDate()));
                if(day.getIsDeleted()!=null) jsonWriter.name(F.IS_DELETED).value(day.getIsDeleted() ? 1L : 0L);
            }
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the trainings selected for sync, with create_time and modify_time in seconds and the
     * day name. A program day reference is added only when the training's day id is positive, as
     * day_id for a day with a positive master id and day_id_key otherwise. A training with a null
     * local id becomes an empty object.
     */
    private static void writeTrainings(JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db) throws IOException {
        jsonWriter.name(E.TRAININGS);
        jsonWriter.beginArray();
        List<Training> trainings = dbHelper.READ.getTrainingsForSync(db);
        for (Training training : trainings) {
            jsonWriter.beginObject();
            if (training.getId() != null) {
                if (training.getMasterId() != null && training.getMasterId() != 0L){
                    jsonWriter.name(F.MASTER_ID).value(training.getMasterId());
                } else{
                    if(training.getDeviceId() == null) Log.e("LOG_TAG", "training.getDeviceId() == null");
                    String device_table_key = training.getDeviceId();
                    device_table_key += "_" + training.getId();
                    jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
                }
                jsonWriter.name(F.CREATE_TIME).value(toServerTime(training.getCreateTime()));
                jsonWriter.name(F.DAY_NAME).value(training.getDayName());
                jsonWriter.name(F.MODIFY_TIME).value(toServerTime(training.getModifyDate()));
                if(training.getIsDeleted()!=null)  jsonWriter.name(F.IS_DELETED).value(training.getIsDeleted()?1L:0L);
                if (training.getDayId() != null && training.getDayId() > 0) {
                    ProgramDay programDay = dbHelper.READ.getProgramDayByIdForSync(db, training.getDayId());
                    if (programDay.getMasterId() != null && programDay.getMasterId() > 0) {
                        jsonWriter.name(F.DAY_ID).value(programDay.getMasterId());
                    } else {
                        if (programDay.getDeviceId() == null)
                            Log.e("LOG_TAG", "programDay.getDeviceId() == null");
                        String device_table_key = programDay.getDeviceId();
                        device_table_key += "_" + programDay.getId();
                        jsonWriter.name(F.DAY_ID_KEY).value(device_table_key);
                    }
                }
            }
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the training-to-exercise links selected for sync with identity, exercise, training,
     * comment, deletion and by_program fields. The exercise's master id is looked up by its local
     * id; without a positive one, exercise_id_key is built from this link's device id and the
     * exercise's local id rather than from the exercise row. by_program is 1 only for a true flag,
     * so null counts as 0.
     */
    private static void writeTrainingToExercise(JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db, Long formRequestTime, Long start) throws IOException {
        jsonWriter.name(E.TRAININGS_TO_EXERCISES);
        jsonWriter.beginArray();
        List<TrainingToExercise> trainingToExercisesForSync = dbHelper.READ.getTrainingToExercisesForSync(db);
        for (TrainingToExercise trainingToExercise : trainingToExercisesForSync) {
            jsonWriter.beginObject();
            if (trainingToExercise.getMasterId() != null && trainingToExercise.getMasterId() != 0L) {
                jsonWriter.name(F.MASTER_ID).value(trainingToExercise.getMasterId());
            } else{
                if(trainingToExercise.getDeviceId() == null) Log.e("LOG_TAG", "trainingToExercise.getDeviceId() == null");
                String device_table_key = trainingToExercise.getDeviceId();
                device_table_key += "_" + trainingToExercise.getId();
                jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
            }
            Long exerciseMasterId = dbHelper.READ.getExerciseMasterIdById(db, trainingToExercise.getExerciseId());
            if(exerciseMasterId!=null && exerciseMasterId>0L) {
                jsonWriter.name(F.EXERCISE_ID).value(exerciseMasterId);
            } else {
                if(trainingToExercise.getDeviceId() == null) Log.e("LOG_TAG", "trainingToExercise.getDeviceId() == null");
                String device_table_key = trainingToExercise.getDeviceId();
                device_table_key += "_" + trainingToExercise.getExerciseId();
                jsonWriter.name(F.EXERCISE_ID_KEY).value(device_table_key);
            }
            if(trainingToExercise.getIsDeleted()!=null)  jsonWriter.name(F.IS_DELETED).value(trainingToExercise.getIsDeleted()?1L:0L);
            if(trainingToExercise.getComment()!=null)  jsonWriter.name(F.COMMENT).value(trainingToExercise.getComment());
            jsonWriter.name(F.BY_PROGRAM).value((trainingToExercise.getByProgram()!=null && trainingToExercise.getByProgram())?1L:0L);
            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(trainingToExercise.getModifyDate()));
            // The parent training is read for each link and referenced by training_id or, without
            // a positive master id, by training_id_key built from the training's own device id and
            // local id.
            Training trainingById = dbHelper.READ.getTrainingByIdForSync(db, trainingToExercise.getTrainingId());
            if(trainingById.getMasterId() != null && trainingById.getMasterId() > 0){
                jsonWriter.name(F.TRAINING_ID).value(trainingById.getMasterId());
            }
            else{
                if(trainingById.getDeviceId() == null) Log.e("LOG_TAG", "trainingById.getDeviceId() == null");
                String device_table_key = trainingById.getDeviceId();
                device_table_key += "_" + trainingById.getId();
                jsonWriter.name(F.TRAINING_ID_KEY).value(device_table_key);
            }
            jsonWriter.endObject();
            // The budget check follows each written link, so once the budget is spent this section
            // closes its array after the current row.
            if(System.currentTimeMillis()-start > formRequestTime) break;
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the training sets selected for sync. Each set reads its parent link and that link's
     * exercise, because the exercise type decides how the two values are encoded. Values,
     * create_time and the deletion flag are sent only while the set's update time is null or 0;
     * modify_time and the parent link reference are sent for every set.
     */
    private static void writeTrainingSets(JsonWriter jsonWriter, DBHelper dbHelper, String device_id, SQLiteDatabase db, Long formRequestTime, Long start) throws IOException {
        jsonWriter.name(E.TRAININGS_SETS);
        jsonWriter.beginArray();
        List<TrainingExSet> trainingExSetsInTrainingToExerciseForSync = dbHelper.READ.getTrainingExSetsInTrainingToExerciseForSync(db);
        Log.d("TimingFormRequest", "getTrainingExSetsInTrainingToExerciseForSync: " + (System.currentTimeMillis() - start) + " trainingExSetsInTrainingToExerciseForSync.size:" + trainingExSetsInTrainingToExerciseForSync.size());
        for (TrainingExSet set : trainingExSetsInTrainingToExerciseForSync) {
            jsonWriter.beginObject();
            if (set.getMasterId() != null && set.getMasterId() != 0L){
                jsonWriter.name(F.MASTER_ID).value(set.getMasterId());

            } else {
                if(set.getDeviceId() == null) Log.e("LOG_TAG", "set.getDeviceId() == null");
                String device_table_key = set.getDeviceId();
                device_table_key += "_" + set.getId();
                jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
            }
            TrainingToExercise tte = dbHelper.READ.getTrainingToExercisesByIdForSync(db, set.getTrainingToExercisesId());
            Exercise exerciseById = dbHelper.READ.getExerciseByIdLite(db, tte.getExerciseId());
            if(set.getUpdateTime() == null || set.getUpdateTime() == 0L){

                jsonWriter.name(F.CREATE_TIME).value(toServerTime(set.getCreateTime()));
                if(set.getIsDeleted()!=null)  jsonWriter.name(F.IS_DELETED).value(set.getIsDeleted()?1L:0L);

                // For QUANTITY exercises the local first value is sent as value_2 and value_1 is
                // sent as 0, e.g. a local 12 goes out as value_1 0 and value_2 12;
                // loadTrainingsSetsTable reverses this. value_2 is written only when the local
                // second value is non-null.
                if(isBodyOnlyType(exerciseById)) {
                    jsonWriter.name(F.VALUE_1).value(0);
                    if (set.getValue2() != null) {
                        jsonWriter.name(F.VALUE_2).value(set.getValue1());
                    }
                } else {
                    jsonWriter.name(F.VALUE_1).value(set.getValue1());
                    if (set.getValue2() != null) {
                        // For exercise types with a time measure the second value is divided by
                        // 1000 as a double, e.g. 95500.0 becomes 95.5; other types send it
                        // unchanged.
                        if(hasTimeMeasure(exerciseById))
                            jsonWriter.name(F.VALUE_2).value(toServerTime(set.getValue2()));
                        else
                            jsonWriter.name(F.VALUE_2).value(set.getValue2());
                    }
                }
            }

            jsonWriter.name(F.MODIFY_TIME).value(toServerTime(set.getModifyDate()));
            // The parent link is referenced by training_to_exercises_id when its master id is
            // positive, otherwise by a key built from the link's device id and local id.
            if(tte.getMasterId() != null && tte.getMasterId() > 0){
                jsonWriter.name(F.TRAINING_TO_EXERCISES_ID).value(tte.getMasterId());
            } else{
                if(tte.getDeviceId() == null) Log.e("LOG_TAG", "tte.getDeviceId() == null");
                String device_table_key = tte.getDeviceId();
                device_table_key += "_" + tte.getId();
                jsonWriter.name(F.TRAINING_TO_EXERCISES_ID_KEY).value(device_table_key);
            }
            jsonWriter.endObject();
            if (System.currentTimeMillis() - start > formRequestTime) break;
        }
        jsonWriter.endArray();
    }

    /**
     * Returns true when the exercise referenced by the link has type LONG_DISTANCE, SWIMMING,
     * AEROBICS or BICYCLE, and false for any other type or when no exercise is found. Loading sets
     * uses it to scale the server's second value back to milliseconds.
     */
    private static boolean hasTimeMeasure(DbReader reader, SQLiteDatabase db, TrainingToExercise trainingToExercisesById) {
        boolean result = false;
        Exercise exerciseById = reader.getExerciseById(db, trainingToExercisesById.getExerciseId());
        if(exerciseById!=null) {
            ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());
            if(exTypeNameMapping == ExTypeNameMapping.LONG_DISTANCE
                    || exTypeNameMapping == ExTypeNameMapping.SWIMMING
                    || exTypeNameMapping == ExTypeNameMapping.AEROBICS
                    || exTypeNameMapping == ExTypeNameMapping.BICYCLE){
                result = true;
            }
        }
        return result;
    }

    /**
     * Same type test as the overload above, on an exercise already loaded; a null exercise gives
     * false. writeTrainingSets uses it to decide whether the second value is converted to seconds.
     */
    private static boolean hasTimeMeasure(Exercise exerciseById) {
        boolean result = false;
        if(exerciseById!=null) {
            ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());
            if(exTypeNameMapping == ExTypeNameMapping.LONG_DISTANCE
                    || exTypeNameMapping == ExTypeNameMapping.SWIMMING
                    || exTypeNameMapping == ExTypeNameMapping.AEROBICS
                    || exTypeNameMapping == ExTypeNameMapping.BICYCLE){
                result = true;
            }
        }
        return result;
    }


    private static boolean isBodyOnlyType(DBHelper dbHelper, TrainingToExercise trainingToExercisesById) {
        Exercise exerciseById = dbHelper.READ.getExerciseById(trainingToExercisesById.getExerciseId());
        ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());
        return exTypeNameMapping == ExTypeNameMapping.QUANTITY;
    }

    /**
     * Returns true only when the link's exercise exists and its type maps to QUANTITY;
     * loadTrainingsSetsTable uses it to move the server's value_2 back into value_1.
     */
    private static boolean isBodyOnlyType(DbReader reader, SQLiteDatabase db, TrainingToExercise trainingToExercisesById) {
        boolean result = false;
        Exercise exerciseById = reader.getExerciseById(db, trainingToExercisesById.getExerciseId());
        if(exerciseById!=null) {
            ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());
            if(exTypeNameMapping == ExTypeNameMapping.QUANTITY){
                result = true;
            }
        }
        return result;
    }

    /**
     * QUANTITY test on an exercise already loaded, false for null; writeTrainingSets uses it to
     * move the first value into value_2.
     */
    private static boolean isBodyOnlyType(Exercise exerciseById) {
        boolean result = false;
        if(exerciseById!=null) {
            ExTypeNameMapping exTypeNameMapping = ExTypeNameMapping.valueOf(exerciseById.getType().getPresetUID());
            if(exTypeNameMapping == ExTypeNameMapping.QUANTITY){
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds an error report with optional token, comment and base64 image, the language master id
     * for the code lang, the REPORT action and the list of mistakes. The mistakes list must be
     * non-null because writeMistakes iterates it; an empty list gives an empty array. An
     * IOException is only logged and the text written so far is returned.
     */
    public static String formErrorReport(String token, String imageBase64, List<String> mistakes, String comment, String lang){
        StringWriter outputWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(outputWriter);
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        Long lang_m_id = dbHelper.READ.getLangMasterIdByCode(lang);
        try {
            jsonWriter.beginObject();
            if(token!=null) jsonWriter.name(F.TOKEN).value(token);
            jsonWriter.name(F.LANG_ID).value(lang_m_id);
            jsonWriter.name(F.A).value(V.REPORT);
            writeMistakes(jsonWriter, mistakes);
            if(comment != null) jsonWriter.name(JsonLoader_v12.F.COMMENT).value(comment);
            if(imageBase64!=null) jsonWriter.name(F.IMAGE).value(imageBase64);

            jsonWriter.endObject();
        } catch (IOException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }

        return outputWriter.toString();
    }

    /**
     * Writes the mistake strings as a plain array of JSON strings under the mistakes key, keeping
     * list order.
     */
    private static void writeMistakes(JsonWriter jsonWriter, List<String> mistakes) throws IOException {
        jsonWriter.name(E.MISTAKES);
        jsonWriter.beginArray();
        for(String mistake : mistakes) {
            jsonWriter.value(mistake);
        }
        jsonWriter.endArray();
    }

    /**
     * Writes the body parameter values reported as modified through writeBodyParamValue, checking
     * the budget after each one. A value whose body parameter has no master id writes nothing, so
     * the array can hold fewer objects than the list has rows.
     */
    private static void writeBodyParamValues(JsonWriter jsonWriter, DBHelper dbHelper, String token, String device_id, SQLiteDatabase db, Long formRequestTime, Long start) throws IOException {

        jsonWriter.name(E.BODY_PARAMS_VALUES);
        jsonWriter.beginArray();
        List<BodyParamValue> modifiedBodyParamValues = dbHelper.READ.getModifiedBodyParamValues(db);
        for(BodyParamValue bodyParamValue : modifiedBodyParamValues) {
            writeBodyParamValue(jsonWriter, db, bodyParamValue, dbHelper, token, device_id);
            if(System.currentTimeMillis()-start > formRequestTime) break;
        }
        jsonWriter.endArray();
    }

    /**
     * A value is sent only when its body parameter has a master id, since body_param_id always
     * carries that master id. A value with a positive master id sends master_id and adds
     * is_deleted = 1 only when deleted; otherwise it is identified by device_table_key and no
     * deletion flag is sent. create_time and modify_time go out in seconds.
     */
    private static void writeBodyParamValue(JsonWriter jsonWriter, SQLiteDatabase db, BodyParamValue bodyParamValue, DBHelper dbHelper, String token, String device_id) throws IOException {
        BodyParam bodyParam = dbHelper.READ.getBodyParamById(db, bodyParamValue.getBody_param_id());
        if(bodyParam.getMasterId()!=null){
            if (bodyParamValue.getMaster_id()!=null && bodyParamValue.getMaster_id()>0L) {
                jsonWriter.beginObject();
                jsonWriter.name(JsonLoader_v12.F.BODY_PARAM_ID).value(bodyParam.getMasterId());
                jsonWriter.name(JsonLoader_v12.F.VALUE).value(bodyParamValue.getValue());
                jsonWriter.name(JsonLoader_v12.F.CREATE_TIME).value(toServerTime(bodyParamValue.getCreate_date().getTime()));
                jsonWriter.name(JsonLoader_v12.F.MASTER_ID).value(bodyParamValue.getMaster_id());
                jsonWriter.name(JsonLoader_v12.F.MODIFY_TIME).value(toServerTime(bodyParamValue.getModifyDate()));
                if(bodyParamValue.getIsDeleted()!=null && bodyParamValue.getIsDeleted()) jsonWriter.name(JsonLoader_v12.F.IS_DELETED).value(1L);
                jsonWriter.endObject();
            } else {
                jsonWriter.beginObject();
                String device_table_key;
                if (bodyParamValue.getDeviceId() == null)
                    Log.e("LOG_TAG", "bodyParamValue.getDeviceId() == null");
                device_table_key = bodyParamValue.getDeviceId();
                device_table_key += "_" + bodyParamValue.getId();
                jsonWriter.name(JsonLoader_v12.F.BODY_PARAM_ID).value(bodyParam.getMasterId());
                jsonWriter.name(JsonLoader_v12.F.VALUE).value(bodyParamValue.getValue());
                jsonWriter.name(JsonLoader_v12.F.CREATE_TIME).value(toServerTime(bodyParamValue.getCreate_date().getTime()));
                jsonWriter.name(JsonLoader_v12.F.MODIFY_TIME).value(toServerTime(bodyParamValue.getModifyDate()));
                jsonWriter.name(JsonLoader_v12.F.DEVICE_TABLE_KEY).value(device_table_key);
                jsonWriter.endObject();
            }
        }
    }


    /**
     * Writes one sport food value. Unlike the other writers, its device table key uses the
     * device_id setting passed in, not a device id stored on the row. create_time, the deletion
     * flag, the values and the comment are sent only while the row's update time is null or 0.
     */
    private static void writeSportFoodValue(JsonWriter jsonWriter, SQLiteDatabase db, SportFoodValue sportFoodValue, DBHelper dbHelper, String token, String device_id) throws IOException {

        jsonWriter.beginObject();
        if (sportFoodValue.getMasterId() != null && sportFoodValue.getMasterId() != 0L) {
            jsonWriter.name(F.MASTER_ID).value(sportFoodValue.getMasterId());
        } else {
            String device_table_key;
            device_table_key = device_id;
            device_table_key += "_" + sportFoodValue.getId();
            jsonWriter.name(F.DEVICE_TABLE_KEY).value(device_table_key);
        }

        if (sportFoodValue.getUpdateTime() == null || sportFoodValue.getUpdateTime() == 0L) {

            jsonWriter.name(F.CREATE_TIME).value(toServerTime(sportFoodValue.getCreateDate().getTime()));
            if (sportFoodValue.getIsDeleted() != null)
                jsonWriter.name(F.IS_DELETED).value(sportFoodValue.getIsDeleted());

            // The first two ValueData entries become value_1 and value_2; later entries are
            // ignored, and a list with one entry leaves value_2 out.
            List<ValueData> values = sportFoodValue.getValues();
            for(int i=0; i<values.size(); i++) {
                ValueData valueData = values.get(i);
                switch (i){
                    case 0:
                        jsonWriter.name(F.VALUE_1).value(valueData.getValue());
                        break;
                    case 1:
                        jsonWriter.name(F.VALUE_2).value(valueData.getValue());
                        break;
                }
            }
            jsonWriter.name(F.COMMENT).value(sportFoodValue.getComment());
        }

        jsonWriter.endObject();
    }

    /**
     * Converts milliseconds to whole seconds by integer division, dropping the remainder: 90999
     * becomes 90.
     */
    private static long toServerTime(long time) {
        return time/1000;
    }

    /**
     * The double version keeps the fraction: 90500.0 becomes 90.5. It is used for time-measured
     * set values.
     */
    private static double toServerTime(double time) {
        return (double)time/1000;
    }

    /**
     * Returns the MD5 digest of s as 32 lowercase hex characters, two per digest byte. s.getBytes
     * uses the platform default charset to encode the text. If the MD5 algorithm is unavailable
     * the error is logged and an empty string is returned.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("LOG_TAG", e.getMessage(), e);
        }
        return "";
    }

    /**
     * Reads an authentication response. Only the user object is processed, through loadUser; every
     * other top-level value is skipped. A known server error in that object leaves this method as
     * PortalExchangeException.
     */
    public static void authDB(SQLiteDatabase db, InputStream data) throws IOException, PortalExchangeException {
        JsonReader reader = new JsonReader(new InputStreamReader(data, "UTF-8"));
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if(E.USER.equals(name)){
                loadUser(db, reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Applies a sync response to the database in the order its keys arrive. lang_id is resolved
     * from lang_code before reading and again right after a lang array is loaded, so language rows
     * inserted by that array are used by the tables read after it. Unknown keys are skipped with
     * skipValue, which keeps the reader aligned on the next key.
     */
    public static void syncDB(SyncUtils.SyncType type, SQLiteDatabase db, InputStream data, String lang_code) throws JSONException, IOException, PortalExchangeException
    {
        Log.i("LOG_TAG", "syncDB.lang_code: " + lang_code);
        JsonReader reader = new JsonReader(new InputStreamReader(data, "UTF-8"));
        Long lang_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLangIdByCode(db, lang_code);



        // update_date stays null until update_time is read, so exercises receive the new update
        // time only when update_time comes before exercises in the response.
        Long update_date = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if(E.LANG.equals(name)){
                loadLangTable(db, reader);
                lang_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLangIdByCode(db, lang_code);
            } else if(F.UPDATE_TIME.equals(name)){
                // setUploadTime also stores the value, under a setting chosen by the sync type.
                update_date = setUploadTime(db, reader, type);
            } else if(E.USER.equals(name)){
                loadUser(db, reader);
            } else if(E.MECHANICS.equals(name)){
                loadMechanicsTable(db, reader, lang_id);
            } else if(E.EQUIPMENT.equals(name)){
                loadEquipmentTable(db, reader, lang_id);
            } else if(E.LEVEL.equals(name)){
                loadLevelTable(db, reader, lang_id);
            } else if(E.TYPES.equals(name)){
                loadTypesTable(db, reader, lang_id);
            } else if(E.MUSCLES.equals(name)){
                loadMusclesTable(db, reader, lang_id);
            } else if(E.CATALOGS.equals(name)){
                loadCatalogsTable(db, reader, lang_id);
            } else if(E.EXERCISES.equals(name)){
                loadExercisesTable(db, reader, lang_id, update_date);
            } else if(E.PROGRAMS.equals(name)){
                loadProgramTable(db, reader, lang_id);
            } else if(E.PROGRAMS_DAYS.equals(name)){
                loadProgramDaysTable(db, reader, lang_id);
            } else if(E.TRAININGS.equals(name)){
                loadTrainingsTable(db, reader, lang_id);
            } else if(E.TRAININGS_TO_EXERCISES.equals(name)){
                loadTrainingsToExercisesTable(db, reader, lang_id);
            } else if(E.PROGRAMS_TO_EXERCISES.equals(name)){
                loadProgramsToExercisesTable(db, reader, lang_id);
            } else if(E.TRAININGS_SETS.equals(name)){
                loadTrainingsSetsTable(db, reader, lang_id);
            } else if(E.BODY_PARAMS.equals(name)){
                loadBodyParamsTable(db, reader, lang_id);
            } else if(E.BODY_PARAMS_VALUES.equals(name)) {
                loadBodyParamValuesTable(db, reader, lang_id);
            } else if(E.SPORT_FOOD_VALUES.equals(name)) {
                loadSportFoodValuesTable(db, reader, lang_id);
            } else {
                reader.skipValue();
            }

        }
        reader.endObject();
    }

    /**
     * Upserts program-to-exercise links. The local id comes from the row with the same master id
     * or, failing that, from a device table key made on this device, and otherwise stays null when
     * passed to replaceExerciseInProgram. Day and exercise references arrive as master ids and are
     * translated to local ids first; tranining_id is filled with the local program day id.
     */
    private static void loadProgramsToExercisesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadProgramsToExercisesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {

            Long master_id = null,
                    tranining_id = null,
                    ex_id = null,
                    sort_id = null;

            Long day_master_id = null;
            Long exercise_master_id = null;
            Long update_date = null;
            Long is_deleted = null;
            String comment = null;

            String device_table_key = null;
            reader.beginObject();
            while (reader.hasNext()) {


                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_date = reader.nextLong();
                } else if(F.DAY_ID.equals(name)) {
                    day_master_id = reader.nextLong();
                } else if(F.SORT_ID.equals(name)){
                    sort_id = reader.nextLong();
                } else if(F.EXERCISE_ID.equals(name)){
                    exercise_master_id = reader.nextLong();
                } else if(F.IS_DELETED.equals(name)){
                    is_deleted = reader.nextLong();
                } else if(F.DEVICE_TABLE_KEY.equals(name)){
                    device_table_key = reader.nextString();
                } else if (F.COMMENT.equals(name)) {
                    comment = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Long id = read.getProgramToExerciseIdByMasterId(db, master_id);
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            ex_id = read.getExerciseIdByMasterId(db, exercise_master_id);
            tranining_id = read.getProgramDayIdByMasterId(db, day_master_id);

            writer.replaceExerciseInProgram(db, id, tranining_id, ex_id, sort_id, master_id, update_date, is_deleted, comment);
        }
        reader.endArray();
    }

    /**
     * Upserts training sets. The parent link arrives as a master id and is mapped to its local id,
     * then the link row is read so the exercise type can decide how the values are decoded.
     * by_program, update time and deletion flag are passed through unchanged.
     */
    private static void loadTrainingsSetsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTrainingsSetsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;

        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {

            Long  master_id = null,
                    update_date = null,
                    training_to_exercises_master_id = null;

            Long  by_program = null;
            Double  value_1 = null;
            Double value_2 = null;
            Long is_deleted = null;
            String device_table_key = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_date = reader.nextLong();
                } else if (F.TRAINING_TO_EXERCISES_ID.equals(name)){
                    training_to_exercises_master_id = reader.nextLong();
                } else if(F.BY_PROGRAM.equals(name)){
                    by_program = reader.nextLong();
                } else if(F.VALUE_1.equals(name)){
                    value_1 = reader.nextDouble();
                } else if (F.VALUE_2.equals(name)) {
                    value_2 = reader.nextDouble();
                } else if (F.IS_DELETED.equals(name)) {
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Long id = read.getTrainingExSetIdByMasterId(db, master_id);

            // The same two-step id lookup as the other loaders: master id first, then this
            // device's table key.
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            Long training_to_exercises_id = read.getTrainingToExerciseIdByMasterId(db, training_to_exercises_master_id);

            TrainingToExercise trainingToExercisesById = read.getTrainingToExercisesById(db, training_to_exercises_id);

            // Reverses the QUANTITY encoding of writeTrainingSets: the count arrives in value_2
            // and moves to value_1, with value_2 set to 0, so value_1 0 and value_2 12 become 12
            // and 0.
            if(isBodyOnlyType(read, db, trainingToExercisesById)) {
                value_1 = value_2;
                value_2 = 0d;
            }

            // Time-measured types get the second value back in milliseconds: 95.5 becomes 95500.0.
            if(hasTimeMeasure(read, db, trainingToExercisesById)){
                value_2 = toClientTime(value_2);
            }

            writer.replaceTrainingExSet(db, id, master_id, training_to_exercises_id, value_1, value_2, by_program, update_date, is_deleted);

        }
        reader.endArray();
    }

    /**
     * Upserts training-to-exercise links. The local id is resolved by master id, then by this
     * device's table key, and the exercise and training master ids are translated to local ids
     * before replaceTrainingToExercise stores the row with its sort id, comment, flags and update
     * time.
     */
    private static void loadTrainingsToExercisesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTrainingsToExercisesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {

            Long master_id = null,
                    update_time = null,
                    training_master_id = null,
                    exercise_master_id = null;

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

            Long id = read.getTrainingToExerciseIdByMasterId(db, master_id);
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            Long ex_id = read.getExerciseIdByMasterId(db, exercise_master_id);
            Long tranining_id = read.getTrainingIdByMasterId(db, training_master_id);

            writer.replaceTrainingToExercise(db, id, master_id, tranining_id, ex_id, sort_id, by_program, comment, update_time, is_deleted);
        }
        reader.endArray();
    }

    /**
     * Upserts trainings. The values are converted for local storage before writing: create time
     * from seconds to milliseconds, is_deleted 1 to true and any other value to false, and an
     * empty day name to null.
     */
    private static void loadTrainingsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTrainingsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {

            Long  master_id = null,
                    update_time = null,
                    create_time = null,
                    program_master_id = null,
                    is_deleted = null;

            String device_table_key = null,
                    day_name=null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.DAY_NAME.equals(name)){
                    day_name = reader.nextString();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_time = reader.nextLong();
                } else if(F.CREATE_TIME.equals(name)){
                    create_time = reader.nextLong();
                } else if (F.PROGRAM_ID.equals(name)){
                    program_master_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)){
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Long id = read.getTrainingIdByMasterId(db, master_id);
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            // the program day link is not taken from the server
            Long program_id = null;
            if(program_master_id != 0) program_id = null;
            if(day_name.isEmpty()) day_name = null;
            // is_final is 1 only for a training not yet present locally under the resolved id; for
            // an existing row it is passed as null.
            Training trainingById = read.getTrainingById(db, id);
            Long is_final = null;
            if(trainingById==null) is_final = 1L;
            writer.replaceTraining(db, id, program_id, day_name, toClientTime(create_time), (is_deleted==1L)?true:false, master_id, update_time, is_final);

        }
        reader.endArray();
    }

    /**
     * Upserts program days with their name, parent program (master id translated to local id),
     * deletion flag, master id and update time; the other replaceProgramDay arguments are passed
     * as null. is_deleted 1 gives true and any other value false.
     */
    private static void loadProgramDaysTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadProgramDaysTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);
        reader.beginArray();
        while (reader.hasNext()) {

            Long  master_id = null,
                    update_time = null,
                    program_master_id = null,
                    is_deleted = null;
            String device_table_key = null;
            String p_name=null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.NAME.equals(name)){
                    p_name = reader.nextString();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_time = reader.nextLong();
                } else if (F.PROGRAM_ID.equals(name)){
                    program_master_id = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)){
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            Long id = read.getProgramDayIdByMasterId(db, master_id);
            // A day created on this device and echoed back with its device table key resolves to
            // its existing local row.
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            Long program_id = read.getProgramIdByMasterId(db, program_master_id);
            writer.replaceProgramDay(db, id, program_id, p_name, null, null, is_deleted == 1L, master_id, null, update_time);

        }
        reader.endArray();

    }

    /**
     * Upserts programs: the local id is found by master id, then by this device's table key, and
     * the name, deletion flag, master id and update time go to replaceProgram with the remaining
     * arguments null.
     */
    private static void loadProgramTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadProgramTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);
        reader.beginArray();
        while (reader.hasNext()) {

            Long  master_id = null,
                    update_time = null,
                    is_deleted = null;
            String device_table_key = null;
            String p_name=null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.NAME.equals(name)){
                    p_name = reader.nextString();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_time = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)){
                    is_deleted = reader.nextLong();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Long id = read.getProgramIdByMasterId(db, master_id);
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            writer.replaceProgram(db, id, p_name, null, is_deleted == 1L, null, master_id, update_time);
        }
        reader.endArray();
    }

    /**
     * Reads the user object. Fields whose value is JSON null are consumed and ignored, so they
     * never overwrite stored settings. A recognised error string throws the matching
     * PortalExchangeException before anything is stored; an empty or unrecognised error string
     * lets the other fields be saved.
     */
    private static void loadUser(SQLiteDatabase db, JsonReader reader) throws IOException, PortalExchangeException {
        Log.d("LOG_TAG", "loadUser");
        ConfigManager cfg = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG;

        Long  user_id = null;
        String login = null;
        String error = null;
        String token = null;
        String device_id = null;
        String password = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            // This check must come before the typed reads below, because nextLong or nextString
            // would throw on a NULL token.
            if(reader.peek().compareTo(JsonToken.NULL) == 0){
                reader.nextNull();
                continue;
            }

            if(F.ID.equals(name))
            {
                user_id = reader.nextLong();
            } else if (F.LOGIN.equals(name)){
                login = reader.nextString();
            } else if (F.PASSWORD.equals(name)){
                password = reader.nextString();
            } else if (F.ERROR.equals(name)) {
                error = reader.nextString();
            } else if (F.TOKEN.equals(name)){
                token = reader.nextString();
            } else if (F.DEVICE_ID.equals(name)) {
                device_id = reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        if(error!=null && !error.isEmpty()){
            // Only the four ERROR strings throw; they are compared in order and the first match
            // decides the exception code.
            if (error.equals(ERROR.EMPTY_TOKEN)) throw new PortalExchangeException(PortalExchangeException.CODE.EMPTY_TOKEN);
            else if (error.equals(ERROR.USER_BLOCKED)) throw new PortalExchangeException(PortalExchangeException.CODE.USER_BLOCKED);
            else if (error.equals(ERROR.USER_NOT_FOUND)) throw new PortalExchangeException(PortalExchangeException.CODE.USER_NOT_FOUND);
            else if (error.equals(ERROR.API_VERSION_ERROR)) throw new PortalExchangeException(PortalExchangeException.CODE.API_VERSION_ERROR);
        }

        // Each setting is written only when its field was present and non-null, so missing fields
        // leave earlier values in place.
        if(login!=null) cfg.put(db, SettingName.LOGIN, login);
        if(token!=null) cfg.put(db, SettingName.USER_TOKEN, token);
        if(user_id!=null) cfg.put(db, SettingName.USER_ID, user_id);
        // The device id is written both to settings and to the application's cached copy, so the
        // two hold the same value.
        if(device_id!=null) {
            cfg.put(db, SettingName.DEVICE_ID, device_id);
            AndroidApplication.getInstance().setCacheDeviceId(device_id);
        }

        if(password!=null) cfg.put(db, SettingName.TEMP_PASSWORD, password);


    }

    /**
     * Upserts body parameter values. The parent parameter arrives as a master id and is mapped to
     * its local id; create_time is converted from seconds to milliseconds. After each value,
     * updateBodyParam is called on the parent parameter with 1 as its only argument besides the
     * id.
     */
    private static void loadBodyParamValuesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadBodyParamValuesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long master_id = null,
                    body_param_id = null,
                    post_time = null,
                    update_time = null,
                    is_deleted = null;

            String device_table_key = null;

            Double value = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.BODY_PARAM_ID.equals(name)){
                    body_param_id = reader.nextLong();
                } else if(F.CREATE_TIME.equals(name)){
                    post_time = reader.nextLong();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_time = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)){
                    is_deleted = reader.nextLong();
                } else if (F.VALUE.equals(name)) {
                    value = reader.nextDouble();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            Long id = read.getBodyParamValueIdByMasterId(db, master_id);
            if(id==null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);
            Long body_param_device_id = read.getBodyParamIdByMasterId(db, body_param_id);
            writer.replaceBodyParamValue(db, id, body_param_device_id, toClientTime(post_time), value, update_time, is_deleted, master_id);
            writer.updateBodyParam(db, body_param_device_id, null, null, null, 1, null);

        }
        reader.endArray();
    }

    /**
     * Upserts sport food values by building a SportFoodValue from two ValueData entries holding
     * value_1 and value_2, the comment, the fixed 1L argument and a create date converted from
     * seconds. Deletion flag, master id and update time are set afterwards, then
     * replaceSportFoodValue writes the object.
     */
    private static void loadSportFoodValuesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadSportFoodValuesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);

        reader.beginArray();
        while (reader.hasNext()) {
            Long master_id = null,
                    post_time = null,
                    update_time = null,
                    is_deleted = null;

            Double value1 = null;
            Double value2 = null;

            String device_table_key = null;
            String comment = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.MASTER_ID.equals(name)){
                    master_id = reader.nextLong();
                } else if(F.CREATE_TIME.equals(name)){
                    post_time = reader.nextLong();
                } else if(F.UPDATE_TIME.equals(name)){
                    update_time = reader.nextLong();
                } else if (F.IS_DELETED.equals(name)){
                    is_deleted = reader.nextLong();
                } else if (F.VALUE_1.equals(name)) {
                    value1 = reader.nextDouble();
                } else if (F.VALUE_2.equals(name)) {
                    value2 = reader.nextDouble();
                } else if (F.DEVICE_TABLE_KEY.equals(name)) {
                    device_table_key = reader.nextString();
                } else if (F.COMMENT.equals(name)) {
                    comment = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            Long id = read.getSportFoodValueIdByMasterId(db, master_id);
            if(id == null && device_table_key!=null) id = getIdFromDeviceTableKey(device_id, device_table_key);

            SportFoodValue sportFoodValue = new SportFoodValue(id,
                    Arrays.asList(new ValueData(value1, null, null), new ValueData(value2, null, null)),
                    comment,
                    1L,
                    new Date(toClientTime(post_time)));
            sportFoodValue.setIsDeleted(is_deleted);
            sportFoodValue.setMasterId(master_id);
            sportFoodValue.setUpdateTime(update_time);

            writer.replaceSportFoodValue(db, sportFoodValue);

        }
        reader.endArray();
    }


    /**
     * Converts server seconds to local milliseconds: 90 becomes 90000. Unboxing a null argument
     * throws NullPointerException, so the field must be present in the response.
     */
    private static Long toClientTime(Long post_time) {
        return post_time*1000L;
    }

    /**
     * Double version for time-measured set values: 95.5 becomes 95500.0.
     */
    private static Double toClientTime(Double post_time) {
        return post_time*1000D;
    }

    /**
     * Recovers a local id from a device table key made on this device: with device id d1, d1_42
     * gives 42, while d2_42 or a null key gives null. The id is the text after the last
     * underscore, so a device id containing underscores still parses. A non-numeric tail throws
     * NumberFormatException, which is logged and gives null.
     */
    private static Long getIdFromDeviceTableKey(String device_id, String device_table_key) {
        Long result = null;
        try {
            if (device_table_key != null && device_table_key.startsWith(device_id + "_")) {
                result = Long.valueOf(device_table_key.substring(device_table_key.lastIndexOf("_") + 1));
            }
        }
        catch(Exception e){
            Log.e("LOG_TAG", e.getMessage(), e);
        }

        return result;
    }

    /**
     * Upserts body parameters from the server. Each master id is mapped to an existing local id if
     * there is one; the measure is the local WEIGHT measure when measure_id is 2 and the local
     * SIZE measure for any other value, and the sixth argument is 1 for master ids 1, 2 and 6 and
     * 0 otherwise. The local id returned by replaceBodyParam is then used to store the name for
     * lang_id.
     */
    private static void loadBodyParamsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadBodyParamsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        DbReader read = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        Long measure_weight_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureIdByPresetUID(db, MeasureNameMapping.WEIGHT.name());
        Long measure_size_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureIdByPresetUID(db, MeasureNameMapping.SIZE.name());

        reader.beginArray();
        while (reader.hasNext()) {
            Long  id = null,
                    measure_id = null;

            String f_name=null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
                    f_name = reader.nextString();
                } else if(F.MEASURE_ID.equals(name)){
                    measure_id = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            Log.d("loadBodyParamsTable", "id: "+id+" measure_id: "+measure_id+" f_name: "+f_name);
            Long body_param_device_id = read.getBodyParamIdByMasterId(db, id);
            Long body_param_id = writer.replaceBodyParam(db, body_param_device_id, null, (measure_id == 2)?measure_weight_id:measure_size_id, 0L, (id==1 || id==6 || id==2)?1:0, id);
            Log.d("loadBodyParamsTable", "body_param_id: "+body_param_id+" f_name: "+f_name+" measure_id: "+measure_id);
            Log.d("loadBodyParamsTable", "READ.getBodyParamById(db, body_param_id): "+read.getBodyParamById(db, body_param_id));
            writer.replaceBodyParamLang(db, body_param_id, lang_id, f_name);

        }
        reader.endArray();
    }


    /**
     * Upserts exercises. Maps from server ids to local ids for catalogs, types, equipment, general
     * types, levels, mechanics, muscles and exercises are built once before the array, then each
     * row is translated through them. The update_date from syncDB is passed to every row.
     */
    private static void loadExercisesTable(SQLiteDatabase db, JsonReader reader, Long lang_id, Long update_date) throws IOException {
        Log.d("LOG_TAG", "loadExercisesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(db, SettingName.DEVICE_ID);
        Map<Long, Long> catalogMap = getCatalogMasterIdMap(db);
        Map<Long, Long> typeMap = getTypeMasterIdMap(db);
        Map<Long, Long> equipmentMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "EQUIPMENT");
        Map<Long, Long> generalTypeMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "TYPE");
        Map<Long, Long> levelMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "LEVEL");
        Map<Long, Long> mechanicsMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "MECHANICS");
        Map<Long, Long> muscleMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "MUSCLE");
        Map<Long, Long> exerciseMasterMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping(db, "EXERCISE");

        // The fixed server ids added here resolve to the local preset exercises, so server rows
        // with those ids update the preset rows.
        exerciseMasterMap = addOldPresetExercises(db, exerciseMasterMap);


        reader.beginArray();
        while (reader.hasNext()) {

            Map<Long, Boolean> exToMuscleMap = new HashMap<>();

            Long  id = null,
                    catalog_id = null,
                    is_striked = null,
                    general_type_id = null,
                    mechanics_id = null,
                    level_id = null,
                    equipment_id = null,
                    photo_1 = null,
                    photo_2 = null,
                    photo_3 = null,
                    photo_4 = null,
                    measure_1_id = null, measure_2_id = null,
                    is_deleted = null;
            String name=null, device_table_key = null, description=null;




            reader.beginObject();
            while (reader.hasNext()) {
                String json_name = reader.nextName();
                if (F.ID.equals(json_name))
                {
                    id = reader.nextLong();
                } else if(F.CATALOG_ID.equals(json_name)){
                    catalog_id = reader.nextLong();
                } else if(F.IS_STRIKED.equals(json_name)){
                    is_striked = reader.nextLong();
                } else if(F.TYPE_ID.equals(json_name)){
                    general_type_id = reader.nextLong();
                } else if(F.MECHANICS_ID.equals(json_name)){
                    mechanics_id = reader.nextLong();
                } else if(F.LEVEL_ID.equals(json_name)){
                    level_id = reader.nextLong();
                } else if(F.EQUIPMENT_ID.equals(json_name)){
                    equipment_id = reader.nextLong();
                } else if(F.PHOTO_1.equals(json_name)){
                    photo_1 = reader.nextLong();
                } else if(F.PHOTO_2.equals(json_name)){
                    photo_2 = reader.nextLong();
                } else if(F.PHOTO_3.equals(json_name)){
                    photo_3 = reader.nextLong();
                } else if(F.PHOTO_4.equals(json_name)){
                    photo_4 = reader.nextLong();
                } else if(F.MEASURE_1_ID.equals(json_name)){
                    measure_1_id = reader.nextLong();
                } else if(F.MEASURE_2_ID.equals(json_name)){
                    measure_2_id = reader.nextLong();
                } else if(F.IS_DELETED.equals(json_name)){
                    is_deleted = reader.nextLong();
                } else if(F.NAME.equals(json_name)){
                    name = reader.nextString();
                } else if (F.DEVICE_TABLE_KEY.equals(json_name)) {
                    device_table_key = reader.nextString();
                } else if(F.DESCRIPTION.equals(json_name)){
                    description = reader.nextString();
                } else if(E.MUSCLES.equals(json_name)){
                    exToMuscleMap = getExToMuscleMap(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // The local type is chosen by the equipment master id; when that map has no entry it
            // is derived from the measure pair, and it stays null when neither matches.
            Long typeId = typeMap.get(equipment_id);
            if(typeId==null) typeId = getTypeByMeasures(db, measure_1_id, measure_2_id);

            Long ex_id = exerciseMasterMap.get(id);
            // Without a mapped master id, the local id comes from a device table key made on this
            // device or stays null.
            if(ex_id == null) ex_id = getIdFromDeviceTableKey(device_id, device_table_key);

            String user_name = null;
            // The name is passed as the user's own name only when is_striked is 0; for any other
            // or missing value null is passed, though the name still reaches replaceExerciseLang
            // below.
            if(is_striked!=null &&  is_striked==0L) user_name = name;
            ex_id = writer.replaceExercise_v12(db, ex_id,
                    user_name,
                    typeId,
                    is_deleted,
                    catalogMap.get(catalog_id),
                    equipmentMap.get(equipment_id),
                    generalTypeMap.get(general_type_id),
                    levelMap.get(level_id),
                    mechanicsMap.get(mechanics_id),
                    photo_1 == null ? null : String.valueOf(photo_1), photo_2 == null ? null : String.valueOf(photo_2),
                    photo_3 == null ? null : String.valueOf(photo_3), photo_4 == null ? null : String.valueOf(photo_4),
                    id, is_striked, update_date);

            if(ex_id == null) Log.d("BUG_EX_SYNC", "ex_id: " + ex_id + " lang: " + lang_id + " user_name: " + user_name + " name: " + name);
            // The language row is written only when the exercise id, language and description are
            // all known; without a description no language row is written, even when a name was
            // sent.
            if(ex_id != null && lang_id != null && description != null) {
                writer.replaceExerciseLang(db, ex_id, lang_id, description, name);
            }

            // Muscle links use the local muscle id; a muscle master id absent from muscleMap is
            // passed as null.
            for(Long muscle_id : exToMuscleMap.keySet()){
                Boolean primary = exToMuscleMap.get(muscle_id);
                writer.replaceExerciseToMuscle(db, ex_id, muscleMap.get(muscle_id), primary);
            }
        }
        reader.endArray();
    }

    /**
     * Derives a local exercise type from the two measure master ids: REPEAT alone gives QUANTITY,
     * WEIGHT with REPEAT in either order gives BARBELL, and DISTANCE_SHORT with TIME in either
     * order gives LONG_DISTANCE. Any other combination returns null. Example: measure_1 equal to
     * REPEAT's master id and no measure_2 picks QUANTITY.
     */
    private static Long getTypeByMeasures(SQLiteDatabase db, Long measure_1_id, Long measure_2_id) {
        Long type_id = null;
        if((measure_1_id!=null && measure_1_id==MeasureNameMapping.REPEAT.getMasterId()) && measure_2_id==null){
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.QUANTITY.name()).getId();
        }
        if((measure_1_id!=null && measure_2_id!=null) && (measure_1_id==MeasureNameMapping.WEIGHT.getMasterId() && measure_2_id==MeasureNameMapping.REPEAT.getMasterId())){
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId();
        }
        if((measure_1_id!=null && measure_2_id!=null) && (measure_2_id==MeasureNameMapping.WEIGHT.getMasterId() && measure_1_id==MeasureNameMapping.REPEAT.getMasterId())){
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId();
        }
        if((measure_1_id!=null && measure_2_id!=null) && (measure_1_id==MeasureNameMapping.DISTANCE_SHORT.getMasterId() && measure_2_id==MeasureNameMapping.TIME.getMasterId())){
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.LONG_DISTANCE.name()).getId();
        }
        if((measure_1_id!=null && measure_2_id!=null) && (measure_2_id==MeasureNameMapping.DISTANCE_SHORT.getMasterId() && measure_1_id==MeasureNameMapping.TIME.getMasterId())){
            type_id = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.LONG_DISTANCE.name()).getId();
        }

        return type_id ;
    }

    /**
     * Adds fixed server exercise ids for eight preset exercises, each keyed to the local id found
     * by preset name. A preset missing locally adds nothing, and an existing entry under one of
     * those ids is overwritten. A null map is replaced by a new one.
     */
    private static Map<Long, Long> addOldPresetExercises(SQLiteDatabase db, Map<Long, Long> exerciseMasterMap) {
        if(exerciseMasterMap==null) exerciseMasterMap = new HashMap<>();

        Long bench_press = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.BENCH_PRESS.name());
        Long squats_with_weights = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.SQUATS_WITH_WEIGHTS.name());
        Long deadlift = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.DEADLIFT.name());
        Long dumbbell_lateral_raises = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.DUMBBELL_LATERAL_RAISES.name());
        Long french_press = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.FRENCH_PRESS.name());
        Long pullups = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.PULLUPS.name());
        Long pushups = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.PUSHUPS.name());
        Long standed_barbell_curls = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdByPresetName(db, ExerciseNameMapping.STANDED_BARBELL_CURLS.name());

        if(bench_press!=null) exerciseMasterMap.put(32L, bench_press);
        if(squats_with_weights!=null) exerciseMasterMap.put(54L, squats_with_weights);
        if(deadlift!=null) exerciseMasterMap.put(162L, deadlift);
        if(dumbbell_lateral_raises!=null) exerciseMasterMap.put(88L, dumbbell_lateral_raises);
        if(french_press!=null) exerciseMasterMap.put(192L, french_press);
        if(pullups!=null) exerciseMasterMap.put(157L, pullups);
        if(pushups!=null) exerciseMasterMap.put(37L, pushups);
        if(standed_barbell_curls!=null) exerciseMasterMap.put(21L, standed_barbell_curls);


        return exerciseMasterMap;
    }

    /**
     * Reads an exercise's muscles array into a map from muscle master id to whether it is primary:
     * is_primary 1 gives true, any other number false, and a missing field null. A muscle id
     * listed twice keeps the later entry.
     */
    private static Map<Long, Boolean> getExToMuscleMap(JsonReader reader) throws IOException {
        Map<Long, Boolean> map = new HashMap<>();

        reader.beginArray();
        while (reader.hasNext()) {
            Long id = null;
            Boolean is_primary = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String json_name = reader.nextName();
                if (F.ID.equals(json_name))
                {
                    id = reader.nextLong();
                } else if(F.IS_PRIMARY.equals(json_name)){
                    is_primary = reader.nextLong() == 1L;
                } else {
                    reader.skipValue();
                }
            }
            map.put(id, is_primary);
            reader.endObject();
        }
        reader.endArray();

        return map;
    }

    /**
     * Maps equipment master ids to local exercise type ids: first one entry for each
     * ExTypeNameMapping constant, keyed by its equipment master id, then five fixed keys whose
     * puts overwrite any earlier entry under the same key.
     */
    private static Map<Long, Long> getTypeMasterIdMap(SQLiteDatabase db) {
        Map<Long,Long> map = new HashMap<>();
        for(ExTypeNameMapping mapping : ExTypeNameMapping.values()){
            map.put(mapping.getEquipMasterId(),  DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, mapping.name()).getId());
        }
        map.put(2L, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.QUANTITY.name()).getId());
        map.put(4L, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.MACHINE.name()).getId());
        map.put(5L, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId());
        map.put(6L, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.QUANTITY.name()).getId());
        map.put(7L, DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseTypeByPresetUID(db, ExTypeNameMapping.BARBELL.name()).getId());

        return map;
    }

    private static Long getExTypeId(List<ExerciseType> list, ExTypeNameMapping barbell) {
        Long id = null;
        for(ExerciseType type : list){
            if(barbell.name().equals(type.getPresetUID())) {
                id = type.getId();
                break;
            }
        }

        return id;
    }

    /**
     * Maps each stored catalog's master id to its local id; if two catalogs share a master id, the
     * later one in the list wins.
     */
    private static Map<Long, Long> getCatalogMasterIdMap(SQLiteDatabase db) {
        Map<Long, Long> map = new HashMap<>();
        List<Catalog> catalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllCatalogs(db);
        for(Catalog catalog : catalogs) {
            map.put(catalog.getMasterId(), catalog.getId());
        }
        return map;
    }


    /**
     * Upserts catalogs with the display position from getCategoryPosMap; an id not listed there
     * gets a null position.
     */
    private static void loadCatalogsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadCatalogsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
        Map<Long, Long> categoryPosMap = getCategoryPosMap();

        reader.beginArray();
        while (reader.hasNext()) {

            Long    id = null;
            String f_name=null;


            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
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

    // catalog master id -> display position
    private static Map<Long, Long> getCategoryPosMap() {
        Map<Long, Long> categoryPosMap = new HashMap<>();
        categoryPosMap.put(347L, 1L);
        categoryPosMap.put(329L, 2L);
        categoryPosMap.put(330L, 3L);
        categoryPosMap.put(321L, 4L);
        categoryPosMap.put(328L, 5L);
        categoryPosMap.put(327L, 6L);
        categoryPosMap.put(332L, 7L);
        categoryPosMap.put(331L, 8L);
        categoryPosMap.put(326L, 9L);
        categoryPosMap.put(382L, 10L);
        return categoryPosMap;
    }

    /**
     * Upserts muscle names for lang_id keyed by server id; the type, level, equipment and
     * mechanics loaders below follow the same id-and-name pattern with their own writer methods.
     */
    private static void loadMusclesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadMusclesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long
                    id = null;

            String
                    f_name=null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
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
     * Stores general exercise types by server id with their name in lang_id.
     */
    private static void loadTypesTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadTypesTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long
                    id = null;

            String
                    f_name=null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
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
     * Stores levels by server id with their name in lang_id.
     */
    private static void loadLevelTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadLevelTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long
                    id = null;

            String
                    f_name=null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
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
     * Stores equipment by server id with its name in lang_id.
     */
    private static void loadEquipmentTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException {
        Log.d("LOG_TAG", "loadEquipmentTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long
                    id = null;

            String
                    f_name=null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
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
     * Stores mechanics by server id with their name in lang_id.
     */
    private static void loadMechanicsTable(SQLiteDatabase db, JsonReader reader, Long lang_id) throws IOException{
        Log.d("LOG_TAG", "loadMechanicsTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long
                    id = null;

            String
                    f_name=null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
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
     * Reads the update time and stores it as UPDATE_DATE for SYSTEM syncs and as USER_UPDATE_TIME
     * for any other type; these are the settings the request builders send back as update times.
     * The value is returned so syncDB can pass it to loadExercisesTable.
     */
    private static Long setUploadTime(SQLiteDatabase db, JsonReader reader, SyncUtils.SyncType type) throws IOException {
        Log.d("LOG_TAG", "setUploadTime");
        ConfigManager cfg = ConfigManager.getInstance();
        Long date = reader.nextLong();
        if(type == SyncUtils.SyncType.SYSTEM) cfg.put(db, SettingName.UPDATE_DATE, date);
        else cfg.put(db, SettingName.USER_UPDATE_TIME, date);
        return date;
    }

    /**
     * Upserts languages by server id with their name and code.
     */
    private static void loadLangTable(SQLiteDatabase db, JsonReader reader) throws IOException {
        Log.d("LOG_TAG", "loadLangTable");
        DbWriter writer = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;

        reader.beginArray();
        while (reader.hasNext()) {
            Long
                    id = null;
            String
                    f_name=null,
                    code = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (F.ID.equals(name))
                {
                    id = reader.nextLong();
                } else if(F.NAME.equals(name)){
                    f_name = reader.nextString();
                } else if (F.CODE.equals(name)){
                    code = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // For languages named en or ru the name is stored as the code too; every other
            // language uses the code field from the response.
            if("en".equals(f_name) || "ru".equals(f_name)) writer.replaceLang(db, id, f_name, f_name);
            else writer.replaceLang(db, id, f_name, code);
        }
        reader.endArray();
    }


}
