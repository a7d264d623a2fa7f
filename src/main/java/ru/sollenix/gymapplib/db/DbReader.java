/*
 * Read side of the database. Every query goes through list and one, which bind arguments as
 * strings, map each row through a Row and close the cursor. Public methods without a database
 * argument wrap their query in read, which opens the readable database and closes it afterwards.
 * Row mappers build whole object trees with nested queries on the same connection: a training
 * brings its exercise rows and their sets, and a program brings its days, their exercise rows and
 * the exercises. Localised names come from language tables joined on the current language, which
 * is read from SETTINGS with English as the fallback.
 */
package ru.sollenix.gymapplib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.ExerciseTypeIcon;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;
import ru.sollenix.gymapplib.db.entity.old.TrainingSetValue;
import ru.sollenix.gymapplib.db.entity.old.TrainingStamp;
import ru.sollenix.gymapplib.db.entity.old.TrainingStampStatus;
import ru.sollenix.gymapplib.db.entity.old.TrainingStat;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Reads what DbWriter stores. The overloads taking a SQLiteDatabase run inside an open database
 * (creation, upgrade, sync); the others open and close it themselves. Rows marked is_deleted are
 * left out of lists, "ForSync" reads return rows not yet sent (update_time 0 or null) as they are.
 */
public class DbReader {

    /**
     * ifnull counts a row whose is_deleted is NULL as not deleted. Queries append this after "and"
     * or "where".
     */
    private static final String ND = "ifnull(is_deleted, 0) = 0";
    /**
     * A NULL update_time counts as unsent, just like 0.
     */
    private static final String UNSENT = "ifnull(update_time, 0) = 0";
    /**
     * Open trainings; callers append " and ..." or an order by.
     */
    private static final String OPEN = "select * from trainings where ifnull(is_final_status, 0) = 0 and " + ND;
    /** Leaves out the rows of deleted exercises (their statistics go with them). */
    private static final String LIVE_EX = " not in (select ID from EXERCISE where IS_DELETED = 1)";
    /**
     * The exists subquery is left unclosed so callers can add a condition on tte.
     * getAllTrainingsWithExercise appends " and tte.exercise_id = ?)", while
     * getCursorTrainingsWithTrainingSet appends only ")".
     */
    private static final String TRAININGS = "select tr.* from trainings tr where ifnull(tr.is_deleted, 0) = 0 and exists (select 1 from training_to_exercises tte join training_sets s on s.training_to_exercises_id = tte.id where tte.training_id = tr.id and ifnull(tte.is_deleted, 0) = 0 and ifnull(s.is_deleted, 0) = 0 and tte.exercise_id" + LIVE_EX;
    /**
     * Ends in "and " for the caller's condition. A set counts only when both it and its exercise
     * row are live.
     */
    private static final String SETS = "select s.* from training_sets s join training_to_exercises t on t.id = s.training_to_exercises_id where ifnull(s.is_deleted, 0) = 0 and ifnull(t.is_deleted, 0) = 0 and ";
    /**
     * Column order is fixed: measure() reads id, name, preset_uid, master_id, max, step and type
     * by position, 0 to 6.
     */
    private static final String MEASURE = "select m.id, m.name, m.preset_uid, m.master_id, x.max, x.step, x.type from ";
    /**
     * Ends at "ex_type_id = " so callers can append either ? or a subquery that yields the type
     * id.
     */
    private static final String MEASURES = MEASURE + "MeasureExType x join Measure m on m.id = x.measure_id where x.ex_type_id = ";
    /**
     * Bound as language, then exercise id. Callers append 0 for the secondary muscles or 1 for the
     * primary one; a NULL IS_PRIMARY counts as 0.
     */
    private static final String MUSCLES = "select m.ID, m.NAME, m.MASTER_ID from EXERCISETOMUSCLE x join MUSCLE m on m.ID = x.MUSCLE_ID and m.LANG_ID = ? where x.EXERCISE_ID = ? and ifnull(x.IS_PRIMARY, 0) = ";
    /**
     * ?1 is the language, so with() must put it first. The left join keeps params that have no
     * name in that language; their L_NAME is then NULL.
     */
    private static final String BODY_PARAMS = "select p.*, l.NAME L_NAME from BODYPARAMS p left join BODYPARAMLANG l on l.BODY_PARAM_ID = p.ID and l.LANG_ID = ?1 ";
    /** A live exercise by its own or its localised name, any case: language id, name. */
    private static final String EX_BY_NAME = " from EXERCISE e left join EXERCISELANG l on l.EXERCISE_ID = e.ID and l.LANG_ID = ? where ifnull(e.IS_DELETED, 0) = 0 and (e.NAME = ?2 collate nocase or l.NAME = ?2 collate nocase)";
    /**
     * Sorts by the base name, or by the localised one when the base name is NULL or empty (nullif
     * turns '' into NULL).
     */
    private static final String EX_ORDER = " order by coalesce(nullif(e.NAME, ''), l.NAME)";
    // ?1 is the current language; plain ? in the appended clause number on from 2
    private static final String EX = "select e.ID, e.NAME, coalesce(l.NAME, e.NAME) L_NAME, coalesce(l.DESCRIPTION, e.DESCRIPTION) L_DESCRIPTION, e.TYPE_ID, e.IS_DELETED, e.IS_STRIKED, e.MASTER_ID, e.UPDATE_TIME, e.DEVICE_ID, e.MODIFY_DATE, e.TECHNIQUE_1, e.TECHNIQUE_2, e.TECHNIQUE_3, e.TECHNIQUE_4, e.VIDEO, e.USER_PHOTO_1, e.USER_PHOTO_2, e.USER_PHOTO_3, e.USER_PHOTO_4, "
            + "(select NAME from LEVEL where ID = e.LEVEL_ID and LANG_ID = ?1) LEVEL, (select NAME from EQUIPMENT where ID = e.EQUIPMENT_ID and LANG_ID = ?1) EQUIPMENT, "
            + "(select NAME from MECHANICS where ID = e.MECHANICS_ID and LANG_ID = ?1) MECHANICS, (select NAME from TYPE where ID = e.GENERAL_TYPE_ID and LANG_ID = ?1) GENERAL_TYPE "
            + "from EXERCISE e left join EXERCISELANG l on l.EXERCISE_ID = e.ID and l.LANG_ID = ?1 ";

    /**
     * Supplies the connection, closeDatabase, and the Context used for string resources.
     */
    private DBHelper dbHelper;

    public DbReader(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // ---------------------------------------------------------------- query helpers

    private interface Row<T> {
        /**
         * Called once per row with the cursor already on it. list moves the cursor itself, so a
         * mapper must not.
         */
        T map(Cursor c);
    }

    /**
     * The database is closed in finally, even when the query throws. Code inside the function uses
     * the database-taking helpers, so the whole read shares this one connection.
     */
    private <T> T read(Function<SQLiteDatabase, T> query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            return query.apply(db);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Each argument goes through String.valueOf, so numbers are bound as text and a null argument
     * as the text "null", not SQL NULL.
     */
    private static <T> List<T> list(SQLiteDatabase db, String sql, Row<T> row, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) selectionArgs[i] = String.valueOf(args[i]);
        List<T> result = new ArrayList<>();
        // The cursor is closed in finally even if a mapper throws; all rows are read before
        // returning.
        Cursor c = db.rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) result.add(row.map(c));
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Appends " limit 1", so sql must not end in a limit of its own. The caller's order by decides
     * which row wins, such as newest first in getLastTrainingExSet.
     */
    private static <T> T one(SQLiteDatabase db, String sql, Row<T> row, Object... args) {
        List<T> result = list(db, sql + " limit 1", row, args);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * First column of the first row, or null when there is no row or the value is NULL. count(*)
     * always yields a row, so counts are never null.
     */
    private static Long oneLong(SQLiteDatabase db, String sql, Object... args) {
        return one(db, sql, c -> l(c, 0), args);
    }

    /**
     * Local id of the row that has the given portal master id. The table name is pasted into the
     * SQL, so only names written in this class belong here.
     */
    private static Long byMaster(SQLiteDatabase db, String table, Long masterId) {
        return oneLong(db, "select id from " + table + " where master_id = ?", masterId);
    }

    /**
     * Puts first in front of rest, which binds the language id as ?1 ahead of a clause's own
     * arguments: with(7, 3, 5) gives {7, 3, 5}.
     */
    private static Object[] with(Object first, Object... rest) {
        Object[] args = new Object[rest.length + 1];
        args[0] = first;
        System.arraycopy(rest, 0, args, 1, rest.length);
        return args;
    }

    /**
     * One placeholder per value: in(3) gives "(?, ?, ?)". in(0) gives "()", which SQLite treats as
     * an empty list that matches no row.
     */
    private static String in(int count) {
        return "(" + String.join(", ", Collections.nCopies(count, "?")) + ")";
    }

    private static Long l(Cursor c, int i) {
        return c.isNull(i) ? null : c.getLong(i);
    }

    /**
     * Looks the column up by name; getColumnIndexOrThrow throws IllegalArgumentException when the
     * query has no such column.
     */
    private static Long l(Cursor c, String column) {
        return l(c, c.getColumnIndexOrThrow(column));
    }

    private static Double d(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getDouble(i);
    }

    private static String s(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Stored as epoch milliseconds; NULL stays null.
     */
    private static Date date(Cursor c, String column) {
        Long value = l(c, column);
        return value == null ? null : new Date(value);
    }

    /**
     * Takes the language code from the CURRENT_LANG setting, or "en" when it is unset.
     * getLangIdByCodeNew then falls back to English for a code that has no LANG row.
     */
    private Long langId(SQLiteDatabase db) {
        String code = getStringSetting(db, SettingName.CURRENT_LANG.getName());
        return getLangIdByCodeNew(db, code == null ? "en" : code);
    }

    // ---------------------------------------------------------------- row mappers

    private static Measure measure(Cursor c) {
        // Positions follow MEASURE: max at 4, step at 5, and the type at 6 is null when no
        // MeasureExType row was joined.
        Measure m = new Measure(l(c, 0), c.getString(1), c.getString(2), c.getInt(4), c.getDouble(5),
                c.isNull(6) ? null : MeasureType.getByCode(c.getInt(6)));
        m.setMasterId(l(c, 3));
        return m;
    }

    /**
     * Maps a stored icon resource name to the constant whose name it ends with. The first such
     * constant in declaration order wins, and null or no match gives null.
     */
    private static ExerciseTypeIcon icon(String iconRes) {
        for (ExerciseTypeIcon icon : ExerciseTypeIcon.values()) {
            if (iconRes != null && iconRes.endsWith(icon.name())) return icon;
        }
        return null;
    }

    /**
     * Columns are read by their lower-case names. A second query adds the type's measures in
     * position order.
     */
    private ExerciseType exerciseType(SQLiteDatabase db, Cursor c) {
        ExerciseType type = new ExerciseType(l(c, "id"), icon(s(c, "icon_res")), s(c, "name"), s(c, "preset_uid"));
        type.getMeasures().addAll(getMeasuresInExerciseType(db, type.getId()));
        return type;
    }

    private ExerciseType getExerciseTypeById(SQLiteDatabase db, Long id) {
        return one(db, "select * from ExerciseType where id = ?", c -> exerciseType(db, c), id);
    }

    private static Muscle muscle(Cursor c) {
        return new Muscle(c.getLong(0), c.getString(1), c.getLong(2));
    }

    /**
     * types caches each ExerciseType by TYPE_ID for the rows of one query, so a type shared by
     * many exercises is loaded once.
     */
    private Exercise toExercise(SQLiteDatabase db, Cursor c, boolean full, Long lang, Map<Long, ExerciseType> types) {
        Long id = l(c, "ID");
        Long typeId = l(c, "TYPE_ID");
        // Uses containsKey rather than a null check, so a type id that finds nothing is also
        // cached, as null, and not queried again.
        if (!types.containsKey(typeId)) types.put(typeId, getExerciseTypeById(db, typeId));
        // A full row costs two more queries: the secondary muscles, and the one primary muscle
        // (null when there is none). A lite row gets an empty list and null. IS_STRIKED is true
        // only for exactly 1, so NULL reads as false.
        Exercise e = new Exercise(id, types.get(typeId), s(c, "L_NAME"), s(c, "L_DESCRIPTION"), s(c, "NAME"), s(c, "LEVEL"),
                s(c, "TECHNIQUE_1"), s(c, "TECHNIQUE_2"), s(c, "TECHNIQUE_3"), s(c, "TECHNIQUE_4"), s(c, "VIDEO"),
                s(c, "EQUIPMENT"), s(c, "MECHANICS"), s(c, "GENERAL_TYPE"),
                full ? list(db, MUSCLES + 0, DbReader::muscle, lang, id) : new ArrayList<Muscle>(),
                full ? one(db, MUSCLES + 1, DbReader::muscle, lang, id) : null,
                Long.valueOf(1).equals(l(c, "IS_STRIKED")),
                c.getBlob(c.getColumnIndexOrThrow("USER_PHOTO_1")), c.getBlob(c.getColumnIndexOrThrow("USER_PHOTO_2")),
                c.getBlob(c.getColumnIndexOrThrow("USER_PHOTO_3")), c.getBlob(c.getColumnIndexOrThrow("USER_PHOTO_4")));
        e.setIs_deleted(Long.valueOf(1).equals(l(c, "IS_DELETED")));
        e.setMasterId(l(c, "MASTER_ID"));
        e.setUpdateTime(l(c, "UPDATE_TIME"));
        e.setDeviceId(s(c, "DEVICE_ID"));
        e.setModifyDate(l(c, "MODIFY_DATE"));
        return e;
    }

    /** Exercises with localised names; full ones also carry their muscles. */
    private List<Exercise> exercises(SQLiteDatabase db, String clause, boolean full, Object... args) {
        // The language and the type cache are made once per call and shared by all rows.
        Long lang = langId(db);
        Map<Long, ExerciseType> types = new HashMap<>();
        // with() makes the language ?1, so the clause's plain ? placeholders are numbered from 2
        // in the order of args.
        return list(db, EX + clause, c -> toExercise(db, c, full, lang, types), with(lang, args));
    }

    private Exercise exercise(SQLiteDatabase db, String clause, boolean full, Object... args) {
        // The limit is added to the clause, after any order by the clause carries.
        List<Exercise> result = exercises(db, clause + " limit 1", full, args);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Exercise rows are ordered by sort_id, leaving out deleted ones and those of deleted
     * exercises. Each row brings its live sets.
     */
    private Training training(SQLiteDatabase db, Cursor c) {
        Training training = CursorUtils.getTraining(c);
        training.setTrainingToExerciseList(list(db, "select * from training_to_exercises where training_id = ? and " + ND + " and exercise_id" + LIVE_EX + " order by sort_id",
                x -> trainingToExercise(db, x), training.getId()));
        return training;
    }

    private static TrainingToExercise trainingToExercise(SQLiteDatabase db, Cursor c) {
        TrainingToExercise tte = CursorUtils.getTrainingToExercise(c);
        // Sets come in the order they were made, with id breaking ties of equal create_time.
        tte.setTrainingSets(list(db, "select * from training_sets where training_to_exercises_id = ? and " + ND + " order by create_time, id",
                CursorUtils::getTrainingExSet, tte.getId()));
        return tte;
    }

    private Program program(SQLiteDatabase db, Cursor c) {
        // Brings the program's live days in sort order, each with its exercises.
        Program program = CursorUtils.getProgram(c);
        program.setDays(list(db, "select * from program_days where program_id = ? and " + ND + " order by sort_id", x -> programDay(db, x), program.getId()));
        return program;
    }

    private ProgramDay programDay(SQLiteDatabase db, Cursor c) {
        ProgramDay day = CursorUtils.getProgramDay(c);
        day.setProgramToExerciseList(list(db, "select * from program_to_exercises where day_id = ? and " + ND + " order by sort_id",
                x -> programToExercise(db, x, true), day.getId()));
        // Exercises are collected from the rows in sort order. A row whose exercise id finds no
        // EXERCISE row stays in the row list but adds nothing here.
        for (ProgramToExercise pte : day.getProgramToExerciseList()) {
            if (pte.getExercise() != null) day.getExercises().add(pte.getExercise());
        }
        return day;
    }

    private ProgramToExercise programToExercise(SQLiteDatabase db, Cursor c, boolean full) {
        ProgramToExercise pte = CursorUtils.getProgramToExercise(c);
        // EX itself filters nothing, so this finds the exercise whether or not it is marked
        // deleted.
        pte.setExercise(exercise(db, "where e.ID = ?", full, pte.getExerciseId()));
        return pte;
    }

    private BodyParam bodyParam(SQLiteDatabase db, Cursor c) {
        // The measure is looked up once per param and carries the wheel data of getMeasureById.
        BodyParam param = new BodyParam(l(c, "ID"), getMeasureById(db, l(c, "MEASURE_ID")), s(c, "L_NAME"), s(c, "USER_NAME"), l(c, "MASTER_ID"));
        param.setPosition(l(c, "POSITION"));
        return param;
    }

    private List<BodyParam> bodyParams(SQLiteDatabase db, String clause, Object... args) {
        // The language goes first so that BODY_PARAMS's ?1 is bound; the clause's arguments follow
        // it.
        return list(db, BODY_PARAMS + clause, c -> bodyParam(db, c), with(langId(db), args));
    }

    private static SportFood sportFood(Cursor c) {
        return new SportFood(l(c, "ID"), l(c, "MASTER_ID"), l(c, "FIRST_VALUE_MEASURE_ID"), l(c, "SECOND_VALUE_MEASURE_ID"),
                d(c, "FIRST_VALUE_DAILY_RATE"), d(c, "SECOND_VALUE_DAILY_RATE"), s(c, "FIRST_VALUE_PRESET_NAME"), s(c, "SECOND_VALUE_PRESET_NAME"),
                c.getInt(c.getColumnIndexOrThrow("FIRST_VALUE_MAX_WHEEL_VALUE")), c.getInt(c.getColumnIndexOrThrow("SECOND_VALUE_MAX_WHEEL_VALUE")),
                d(c, "FIRST_VALUE_WHEEL_STEP"), d(c, "SECOND_VALUE_WHEEL_STEP"));
    }

    /** Values with their preset kinds and measures, as the screens show them. */
    private List<SportFoodValue> sportFoodValues(SQLiteDatabase db, String clause, Object... args) {
        // Caches each SportFood by id within one call. computeIfAbsent stores nothing for a null
        // result, so an id with no SPORTFOOD row is looked up again for each of its values.
        Map<Long, SportFood> foods = new HashMap<>();
        // The clause is appended right after ND, so it must begin with " and" or " order by".
        return list(db, "select * from SPORTFOODVALUE where " + ND + clause, c -> {
            SportFoodValue value = CursorUtils.getSportFoodValue(c);
            SportFood food = foods.computeIfAbsent(value.getSportFoodId(), id -> one(db, "select * from SPORTFOOD where ID = ?", DbReader::sportFood, id));
            if (food != null) {
                // The two raw values that CursorUtils put at index 0 and 1 are replaced by
                // ValueData carrying the preset kind and measure. Without a SportFood they stay as
                // read.
                value.setValues(getSportFoodValueDataList(db, value.getValues().get(0).getValue(), value.getValues().get(1).getValue(), food));
            }
            return value;
        }, args);
    }

    private ValueData valueData(SQLiteDatabase db, double value, String presetName, Long measureId, Double step, Integer max) {
        // The measure's type is forced to Numeric, and its step and max are overridden by the
        // food's wheel settings.
        Measure measure = getMeasureById(db, measureId);
        if (measure != null) {
            measure.setType(MeasureType.Numeric);
            measure.setStep(step);
            measure.setMax(max);
        }
        // presetName must be the name of a SportFoodMapping constant; valueOf throws for any other
        // value.
        return new ValueData(value, SportFoodMapping.valueOf(presetName), measure);
    }

    private static OrderItem orderItem(SQLiteDatabase db, Cursor c) {
        OrderItem item = CursorUtils.getOrderItem(c);
        // One query per item; the shop item is null when its id finds nothing.
        item.setShopItem(one(db, "select * from SHOP_ITEM where ID = ?", CursorUtils::getShopItem, item.getItemId()));
        return item;
    }

    private static ShopOrder shopOrder(SQLiteDatabase db, Cursor c) {
        ShopOrder order = CursorUtils.getShopOrder(c);
        // Order items come in the table's order, each with its shop item.
        order.setOrderItems(list(db, "select * from ORDER_ITEM where SHOP_ORDER_ID = ?", x -> orderItem(db, x), order.getId()));
        return order;
    }

    private TrainingSet oldTrainingSet(SQLiteDatabase db, Cursor c) {
        Long id = l(c, "id");
        // Old-schema set, with its values read in position order.
        return new TrainingSet(id, date(c, "date"), l(c, "training_stamp_id"), l(c, "exercise_id"), l(c, "training_id"),
                getTrainingSetValuesWithMeasure(db, id));
    }

    /** id -> lower-cased name in the current language, as the exercise wizard compares them */
    private HashMap<Long, String> names(String table) {
        return read(db -> {
            HashMap<Long, String> map = new HashMap<>();
            // The language id is read on this same connection before the list is built.
            for (Pair<Long, String> p : list(db, "select ID, NAME from " + table + " where LANG_ID = ?", c -> new Pair<>(c.getLong(0), c.getString(1)), langId(db))) {
                // Names are lower-cased with the default locale, and NAME must not be NULL here.
                // For a repeated id, the row read later wins.
                map.put(p.first, p.second.toLowerCase());
            }
            return map;
        });
    }

    // ---------------------------------------------------------------- settings and languages

    public String getStringSetting(String name) {
        return read(db -> getStringSetting(db, name));
    }

    public String getStringSetting(SQLiteDatabase db, String name) {
        // null when no setting of that name exists or its value is NULL.
        return one(db, "select STRING_VALUE from SETTINGS where NAME_KEY = ?", c -> c.getString(0), name);
    }

    public Long getLongSetting(String name) {
        return read(db -> getLongSetting(db, name));
    }

    public Long getLongSetting(SQLiteDatabase db, String name) {
        return oneLong(db, "select LONG_VALUE from SETTINGS where NAME_KEY = ?", name);
    }

    public Long getLangIdByCode(SQLiteDatabase db, String code) {
        return oneLong(db, "select ID from LANG where CODE = ?", code);
    }

    /** Like getLangIdByCode, falling back to English for a language the database has no data in. */
    public Long getLangIdByCodeNew(SQLiteDatabase db, String code) {
        Long id = getLangIdByCode(db, code);
        // Tries the given code, then "en"; the result is null only when neither has a LANG row.
        return id != null ? id : getLangIdByCode(db, "en");
    }

    public Long getLangMasterIdByCode(String code) {
        return read(db -> getLangMasterIdByCode(db, code));
    }

    public Long getLangMasterIdByCode(SQLiteDatabase db, String code) {
        return oneLong(db, "select MASTER_ID from LANG where CODE = ?", code);
    }

    public Map<Long, Long> getMasterIdMapping(String table) {
        return read(db -> getMasterIdMapping(db, table));
    }

    /** master id -> local id of the rows of a table */
    public Map<Long, Long> getMasterIdMapping(SQLiteDatabase db, String table) {
        // A master id that appears twice keeps the id of the row read last. Rows without a master
        // id are left out.
        Map<Long, Long> map = new HashMap<>();
        for (Pair<Long, Long> p : list(db, "select MASTER_ID, ID from " + table + " where MASTER_ID is not null", c -> new Pair<>(c.getLong(0), c.getLong(1)))) {
            map.put(p.first, p.second);
        }
        return map;
    }

    public void test(SQLiteDatabase db) {
        // Writes each table's row count to the log under the tag "DbReader".
        for (String table : list(db, "select name from sqlite_master where type = 'table'", c -> c.getString(0))) {
            Log.d("DbReader", table + ": " + oneLong(db, "select count(*) from " + table));
        }
    }

    // ---------------------------------------------------------------- exercises, types, measures

    public Exercise getExerciseById(Long id) {
        return read(db -> getExerciseById(db, id));
    }

    public Exercise getExerciseById(SQLiteDatabase db, Long id) {
        // Full read, with muscles. There is no is_deleted filter, so a deleted exercise is found
        // too.
        return exercise(db, "where e.ID = ?", true, id);
    }

    /** Without muscles */
    public Exercise getExerciseByIdLite(SQLiteDatabase db, Long id) {
        return exercise(db, "where e.ID = ?", false, id);
    }

    public Exercise getExerciseFromCatalogByMasterId(Long masterId) {
        // Also a full read, and also without an is_deleted filter.
        return read(db -> exercise(db, "where e.MASTER_ID = ?", true, masterId));
    }

    public String getExerciseNameById(Long id) {
        // null when the id finds no exercise; otherwise the localised name, which EX falls back to
        // the base name for.
        Exercise exercise = read(db -> getExerciseByIdLite(db, id));
        return exercise == null ? null : exercise.getLocalisedName();
    }

    public List<Exercise> getAllExercises() {
        // Live exercises only, ordered by EX_ORDER, without muscles.
        return read(db -> exercises(db, "where ifnull(e.IS_DELETED, 0) = 0" + EX_ORDER, false));
    }

    /** Exercises of the given type preset ids that have sets in the diary */
    public List<Exercise> getAffectedExercises(ArrayList<String> exTypePresetUIDs) {
        // The language is bound as ?1 and the preset ids follow as 2 to n + 1. An empty list gives
        // "in ()" and so no exercises.
        return read(db -> exercises(db, "join ExerciseType t on t.id = e.TYPE_ID where ifnull(e.IS_DELETED, 0) = 0 and t.preset_uid in " + in(exTypePresetUIDs.size())
                + " and exists (select 1 from training_to_exercises tte join training_sets s on s.training_to_exercises_id = tte.id where tte.exercise_id = e.ID and ifnull(tte.is_deleted, 0) = 0 and ifnull(s.is_deleted, 0) = 0)"
                + EX_ORDER, false, exTypePresetUIDs.toArray()));
    }

    public List<Exercise> getExercisesForSync(SQLiteDatabase db) {
        // Unsent exercises, deleted ones included, read without muscles.
        return exercises(db, "where ifnull(e.UPDATE_TIME, 0) = 0", false);
    }

    /** The weight and size exercises of old versions, which became body params (upgrade to 13) */
    public List<Exercise> getExercisesOldBodyParams(SQLiteDatabase db) {
        // Reads only four columns, in the order the Exercise constructor takes them: id, then the
        // type found by TYPE_ID, then name and preset id.
        return list(db, "select e.ID, e.NAME, e.PRESET_UID, e.TYPE_ID from EXERCISE e join ExerciseType t on t.id = e.TYPE_ID where t.preset_uid in ('WEIGHT', 'SIZE') and ifnull(e.IS_DELETED, 0) = 0",
                c -> new Exercise(l(c, 0), getExerciseTypeById(db, l(c, 3)), c.getString(1), c.getString(2)));
    }

    public Exercise getExerciseByName(SQLiteDatabase db, String name) {
        // Case-insensitive match on the base or localised name of a live exercise. The result
        // carries only id and base name, with no type.
        return one(db, "select e.ID, e.NAME" + EX_BY_NAME, c -> new Exercise(l(c, 0), null, c.getString(1)), langId(db), name);
    }

    public boolean isExerciseInDB(SQLiteDatabase db, String name) {
        // Unlike the overload below, this is an exact, case-sensitive match on the base name only,
        // and deleted exercises are included.
        return oneLong(db, "select ID from EXERCISE where NAME = ?", name) != null;
    }

    public boolean isExerciseInDB(String name) {
        // Matches live exercises by base or localised name, ignoring case.
        return read(db -> oneLong(db, "select e.ID" + EX_BY_NAME, langId(db), name) != null);
    }

    public Long getExerciseIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "EXERCISE", masterId);
    }

    public Long getExerciseMasterIdById(SQLiteDatabase db, Long id) {
        return oneLong(db, "select MASTER_ID from EXERCISE where ID = ?", id);
    }

    public Long getExerciseIdByPresetName(SQLiteDatabase db, String presetName) {
        return oneLong(db, "select ID from EXERCISE where PRESET_UID = ?", presetName);
    }

    public long getExerciseCount(SQLiteDatabase db) {
        // Counts every row, deleted ones included.
        return oneLong(db, "select count(*) from EXERCISE");
    }

    public long getExerciseTypeCount(SQLiteDatabase db) {
        return oneLong(db, "select count(*) from ExerciseType");
    }

    public Long getExerciseTypeIdByIconRes(SQLiteDatabase db, String iconRes) {
        return oneLong(db, "select id from ExerciseType where icon_res = ?", iconRes);
    }

    public ExerciseType getExerciseTypeByName(SQLiteDatabase db, String name) {
        // The first type with exactly that name, measures included; null when there is none.
        return one(db, "select * from ExerciseType where name = ?", c -> exerciseType(db, c), name);
    }

    public ExerciseType getExerciseTypeByPresetUID(SQLiteDatabase db, String presetUID) {
        return one(db, "select * from ExerciseType where preset_uid = ?", c -> exerciseType(db, c), presetUID);
    }

    /**
     * Unknown preset ids are skipped; the rest keep the order of the arguments.
     */
    public List<ExerciseType> getExerciseTypesByPresetUID(String... presetUIDs) {
        return read(db -> {
            List<ExerciseType> types = new ArrayList<>();
            for (String presetUID : presetUIDs) {
                ExerciseType type = getExerciseTypeByPresetUID(db, presetUID);
                if (type != null) types.add(type);
            }
            return types;
        });
    }

    /** Date of each training with the preset id of the type of each exercise in it (sets or not: a day's history shows both) */
    public List<Pair<Date, String>> getExerciseTypeInInterval(Long from, Long to) {
        // distinct collapses repeats of the same training time and type preset. BETWEEN includes
        // both ends.
        return read(db -> list(db, "select distinct tr.create_time, t.preset_uid from trainings tr join training_to_exercises tte on tte.training_id = tr.id "
                + "join EXERCISE e on e.ID = tte.exercise_id join ExerciseType t on t.id = e.TYPE_ID "
                + "where ifnull(tr.is_deleted, 0) = 0 and ifnull(tte.is_deleted, 0) = 0 and ifnull(e.IS_DELETED, 0) = 0 and t.preset_uid is not null and tr.create_time between ? and ?",
                c -> new Pair<>(new Date(c.getLong(0)), c.getString(1)), from, to));
    }

    public Long getMeasureIdByPresetUID(SQLiteDatabase db, String presetUID) {
        return oneLong(db, "select id from Measure where preset_uid = ?", presetUID);
    }

    public List<Measure> getMeasuresInExerciseType(SQLiteDatabase db, Long exTypeId) {
        // A type's measures in their position order, with max, step and kind taken from
        // MeasureExType.
        return list(db, MEASURES + "? order by x.position", DbReader::measure, exTypeId);
    }

    public List<Measure> getMeasuresInExercise(Long exerciseId) {
        // The type id comes from a subquery on the exercise, so an unknown exercise gives an empty
        // list.
        return read(db -> list(db, MEASURES + "(select TYPE_ID from EXERCISE where ID = ?) order by x.position", DbReader::measure, exerciseId));
    }

    public Measure getMeasureById(Long id) {
        return read(db -> getMeasureById(db, id));
    }

    /** Wheel max, step and kind come from the body param types (weight, size); others have none */
    private Measure getMeasureById(SQLiteDatabase db, Long id) {
        // A measure linked to both WEIGHT and SIZE joins twice. The limit in one() keeps one of
        // those rows, with no order set.
        return one(db, MEASURE + "Measure m left join MeasureExType x on x.measure_id = m.id and x.ex_type_id in (select id from ExerciseType where preset_uid in ('WEIGHT', 'SIZE')) where m.id = ?",
                DbReader::measure, id);
    }

    // ---------------------------------------------------------------- catalogs, muscles, reference lists

    public List<Catalog> getAllCatalogs(SQLiteDatabase db) {
        // One row per catalog id. For a catalog with rows in several languages, SQLite takes the
        // name from one row of the group.
        return list(db, "select ID, NAME, MASTER_ID from CATALOG group by ID order by POSITION", c -> new Catalog(l(c, 0), c.getString(1), l(c, 2)));
    }

    public Catalog getCatalogById(Long id) {
        // "LANG_ID = ?" is 1 for the current language, so sorting it descending puts that row
        // first. A row in another language serves when that one is missing.
        return read(db -> one(db, "select ID, NAME, MASTER_ID from CATALOG where ID = ? order by LANG_ID = ? desc",
                c -> new Catalog(l(c, 0), c.getString(1), l(c, 2)), id, langId(db)));
    }

    /**
     * The catalogs with their exercises, leaving out those already in the program day (-1: none);
     * the last group holds the exercises of no catalog.
     */
    public List<Catalog> getExerciseCatalogsExceptExInTr(long dayId) {
        return read(db -> {
            // Bound after the language: the day id is ?2 and a catalog id ?3.
            String except = "where ifnull(e.IS_DELETED, 0) = 0 and e.ID not in (select exercise_id from program_to_exercises where day_id = ? and " + ND + ")";
            // Only catalogs that have a row in the current language, in position order.
            List<Catalog> catalogs = list(db, "select ID, NAME, MASTER_ID from CATALOG where LANG_ID = ? order by POSITION", c -> new Catalog(l(c, 0), c.getString(1), l(c, 2)), langId(db));
            for (Catalog catalog : catalogs) {
                // One full query per catalog, muscles included.
                catalog.setExercises(exercises(db, except + " and e.CATALOG_ID = ?" + EX_ORDER, true, dayId, catalog.getId()));
            }
            // The extra group has no id and takes its name from a string resource.
            Catalog other = new Catalog(null, dbHelper.CONTEXT.getString(R.string.exercises), null);
            // Exercises with no catalog, or with a catalog whose row is gone.
            other.setExercises(exercises(db, except + " and (e.CATALOG_ID is null or e.CATALOG_ID not in (select ID from CATALOG))" + EX_ORDER, true, dayId));
            catalogs.add(other);
            return catalogs;
        });
    }

    public List<Long> getAllExerciseIdByCatalogs() {
        List<Long> ids = new ArrayList<>();
        // Ids come in catalog order, in EX_ORDER within each catalog, with the no-catalog group
        // last.
        for (Catalog catalog : getExerciseCatalogsExceptExInTr(-1L)) {
            for (Exercise exercise : catalog.getExercises()) ids.add(exercise.getId());
        }
        return ids;
    }

    public List<Muscle> getAllMuscles() {
        // Muscles in the current language, ordered by name.
        return read(db -> list(db, "select ID, NAME, MASTER_ID from MUSCLE where LANG_ID = ? order by NAME", DbReader::muscle, langId(db)));
    }

    /** id -> name of the mechanics in the current language */
    public HashMap<Long, String> getAllMechanics() {
        return names("MECHANICS");
    }

    /** id -> name of the general exercise types (table TYPE) in the current language */
    public HashMap<Long, String> getAllExercisTypes() {
        return names("TYPE");
    }

    // ---------------------------------------------------------------- programs

    public Long getFirstProgramId() {
        // Lowest id among live programs; null when there are none.
        return read(db -> oneLong(db, "select id from programs where " + ND + " order by id"));
    }

    public List<Program> getProgramList() {
        // Programs only, without their days.
        return read(db -> list(db, "select * from programs where " + ND + " order by id", CursorUtils::getProgram));
    }

    public List<Program> getProgramListForSync(SQLiteDatabase db) {
        return list(db, "select * from programs where " + UNSENT, CursorUtils::getProgram);
    }

    /** With its days, their exercises and program-to-exercise rows; null once deleted */
    public Program getProgramById(Long id) {
        return read(db -> one(db, "select * from programs where id = ? and " + ND, c -> program(db, c), id));
    }

    public Program getProgramByIdForSync(Long id) {
        return read(db -> getProgramByIdForSync(db, id));
    }

    public Program getProgramByIdForSync(SQLiteDatabase db, Long id) {
        // Found whether deleted or not, without days.
        return one(db, "select * from programs where id = ?", CursorUtils::getProgram, id);
    }

    public Program getProgramByName(SQLiteDatabase db, String name) {
        return one(db, "select * from programs where name = ? and " + ND, CursorUtils::getProgram, name);
    }

    public Long getProgramIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "programs", masterId);
    }

    public List<ProgramDay> getProgramDayList(Long programId, boolean withDeleted) {
        // withDeleted drops the is_deleted filter for the days only; each day still loads only its
        // live exercise rows.
        return read(db -> list(db, "select * from program_days where program_id = ?" + (withDeleted ? "" : " and " + ND) + " order by sort_id",
                c -> programDay(db, c), programId));
    }

    public List<ProgramDay> getProgramDayListForSync(SQLiteDatabase db) {
        // The join keeps days whose program row exists; deleted days are included.
        return list(db, "select d.* from program_days d join programs p on p.id = d.program_id where ifnull(d.update_time, 0) = 0", CursorUtils::getProgramDay);
    }

    public ProgramDay getProgramDayById(Long id) {
        return read(db -> one(db, "select * from program_days where id = ? and " + ND, c -> programDay(db, c), id));
    }

    public ProgramDay getProgramDayByIdForSync(Long id) {
        return read(db -> getProgramDayByIdForSync(db, id));
    }

    public ProgramDay getProgramDayByIdForSync(SQLiteDatabase db, Long id) {
        return one(db, "select * from program_days where id = ?", CursorUtils::getProgramDay, id);
    }

    public Long getProgramDayIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "program_days", masterId);
    }

    public long getProgramDayCount(Long programId) {
        return read(db -> oneLong(db, "select count(*) from program_days where program_id = ? and " + ND, programId));
    }

    public boolean isTrainingInDB(String name) {
        // Looks for a live program with that name.
        return read(db -> oneLong(db, "select id from programs where name = ? and " + ND, name) != null);
    }

    public List<Long> getExerciseIdsInTraining(long dayId) {
        return read(db -> list(db, "select exercise_id from program_to_exercises where day_id = ? and " + ND + " order by sort_id", c -> c.getLong(0), dayId));
    }

    public List<Exercise> getExerciseListInProgramDay(Long dayId) {
        // Joined through the day's live exercise rows in sort order, with muscles. The language is
        // ?1 and the day id ?2.
        return read(db -> exercises(db, "join program_to_exercises p on p.exercise_id = e.ID where p.day_id = ? and ifnull(p.is_deleted, 0) = 0 order by p.sort_id", true, dayId));
    }

    public long getExerciseProgramDayCount(SQLiteDatabase db, long dayId) {
        return oneLong(db, "select count(*) from program_to_exercises where day_id = ? and " + ND, dayId);
    }

    public ProgramToExercise getProgramToExerciseById(SQLiteDatabase db, long id) {
        return one(db, "select * from program_to_exercises where id = ?", CursorUtils::getProgramToExercise, id);
    }

    public ProgramToExercise getProgramToExerciseByDayAndExerciseId(Long dayId, Long exerciseId) {
        // The first live row for that day and exercise, with its full exercise.
        return read(db -> one(db, "select * from program_to_exercises where day_id = ? and exercise_id = ? and " + ND,
                c -> programToExercise(db, c, true), dayId, exerciseId));
    }

    public List<ProgramToExercise> getProgramToExerciseListForSync(SQLiteDatabase db) {
        // The joins keep only rows whose day and exercise still exist. Exercises are read without
        // muscles.
        return list(db, "select p.* from program_to_exercises p join program_days d on d.id = p.day_id join EXERCISE e on e.ID = p.exercise_id where ifnull(p.update_time, 0) = 0",
                c -> programToExercise(db, c, false));
    }

    public Long getProgramToExerciseIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "program_to_exercises", masterId);
    }

    // ---------------------------------------------------------------- trainings

    /** With its exercises and their sets */
    public Training getTrainingById(Long id) {
        return read(db -> getTrainingById(db, id));
    }

    public Training getTrainingById(SQLiteDatabase db, Long id) {
        // Finds the training even when it is marked deleted; its nested rows are still filtered.
        return one(db, "select * from trainings where id = ?", c -> training(db, c), id);
    }

    public Training getTrainingByIdForSync(SQLiteDatabase db, Long id) {
        // Only the training row, with no nested lists.
        return one(db, "select * from trainings where id = ?", CursorUtils::getTraining, id);
    }

    public List<Training> getTrainingsForSync(SQLiteDatabase db) {
        return list(db, "select * from trainings where " + UNSENT, CursorUtils::getTraining);
    }

    public Long getTrainingIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "trainings", masterId);
    }

    public Training getOpenTraining() {
        // The newest open training, with its exercises and sets.
        return read(db -> one(db, OPEN + " order by create_time desc", c -> training(db, c)));
    }

    public Training getOpenTrainingForDay(Long dayId) {
        return read(db -> one(db, OPEN + " and day_id = ? order by create_time desc", c -> training(db, c), dayId));
    }

    public List<Training> getOpenTrainingList() {
        // All open trainings, oldest first.
        return read(db -> list(db, OPEN + " order by create_time", c -> training(db, c)));
    }

    public long getClosedTrainingCount() {
        // Closed means is_final_status is exactly 1.
        return read(db -> oneLong(db, "select count(*) from trainings where is_final_status = 1 and " + ND));
    }

    /** Trainings with at least one set, newest first, for Training.fromCursor */
    public Cursor getCursorTrainingsWithTrainingSet(SQLiteDatabase db) {
        // Returns the open cursor, not a list. The caller must close it, and the database is not
        // closed here.
        return db.rawQuery(TRAININGS + ") order by tr.create_time desc", null);
    }

    /** Trainings with at least one exercise (a training added from the history has no sets yet), with their exercises and sets */
    public List<Training> getTrainingStampInIntervalWithTrainingSet(Long from, Long to) {
        // create_time between from and to includes both ends. Results come oldest first, each with
        // its exercises and sets.
        return read(db -> list(db, "select tr.* from trainings tr where ifnull(tr.is_deleted, 0) = 0 and exists (select 1 from training_to_exercises tte "
                + "where tte.training_id = tr.id and ifnull(tte.is_deleted, 0) = 0 and tte.exercise_id" + LIVE_EX + ") and tr.create_time between ? and ? order by tr.create_time", c -> training(db, c), from, to));
    }

    public List<Training> getAllTrainingsWithExercise(Long exerciseId) {
        // Closes TRAININGS's open subquery with the exercise condition. Returns training rows
        // only, without nested lists.
        return read(db -> list(db, TRAININGS + " and tte.exercise_id = ?) order by tr.create_time", CursorUtils::getTraining, exerciseId));
    }

    public TrainingToExercise getTrainingToExercisesById(Long id) {
        return read(db -> getTrainingToExercisesById(db, id));
    }

    /** With its sets */
    public TrainingToExercise getTrainingToExercisesById(SQLiteDatabase db, Long id) {
        return one(db, "select * from training_to_exercises where id = ?", c -> trainingToExercise(db, c), id);
    }

    public TrainingToExercise getTrainingToExercisesByIdForSync(SQLiteDatabase db, Long id) {
        return one(db, "select * from training_to_exercises where id = ?", CursorUtils::getTrainingToExercise, id);
    }

    public TrainingToExercise getTrainingToExercise(Long trainingId, long exerciseId) {
        // When an exercise appears twice in one training, this returns the row with the lowest id.
        return read(db -> one(db, "select * from training_to_exercises where training_id = ? and exercise_id = ? and " + ND + " order by id",
                c -> trainingToExercise(db, c), trainingId, exerciseId));
    }

    public List<TrainingToExercise> getTrainingToExercisesForSync(SQLiteDatabase db) {
        // The join keeps rows whose training exists; deleted rows are included.
        return list(db, "select t.* from training_to_exercises t join trainings tr on tr.id = t.training_id where ifnull(t.update_time, 0) = 0", CursorUtils::getTrainingToExercise);
    }

    /** This exercise in each training it has sets in, newest training first */
    public List<TrainingToExercise> getExerciseHistoryDesc(long exerciseId) {
        // Leaves out deleted rows and rows of deleted trainings.
        return read(db -> list(db, "select t.* from training_to_exercises t join trainings tr on tr.id = t.training_id where t.exercise_id = ? and ifnull(t.is_deleted, 0) = 0 and ifnull(tr.is_deleted, 0) = 0 "
                + "and exists (select 1 from training_sets s where s.training_to_exercises_id = t.id and ifnull(s.is_deleted, 0) = 0) order by tr.create_time desc", c -> trainingToExercise(db, c), exerciseId));
    }

    public Long getTrainingToExerciseIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "training_to_exercises", masterId);
    }

    public Long getTrainingToExerciseCount(Long trainingId) {
        return read(db -> getTrainingToExerciseCount(db, trainingId));
    }

    public Long getTrainingToExerciseCount(SQLiteDatabase db, Long trainingId) {
        return oneLong(db, "select count(*) from training_to_exercises where training_id = ? and " + ND, trainingId);
    }

    public TrainingExSet getTrainingExSetById(Long id) {
        // Read by id whether deleted or not.
        return read(db -> one(db, "select * from training_sets where id = ?", CursorUtils::getTrainingExSet, id));
    }

    public TrainingExSet getLastTrainingExSet(Long trainingToExerciseId) {
        return read(db -> getLastTrainingExSet(db, trainingToExerciseId));
    }

    public TrainingExSet getLastTrainingExSet(SQLiteDatabase db, long trainingToExerciseId) {
        // The newest set by create_time; the higher id wins a tie.
        return one(db, "select * from training_sets where training_to_exercises_id = ? and " + ND + " order by create_time desc, id desc",
                CursorUtils::getTrainingExSet, trainingToExerciseId);
    }

    public TrainingExSet getLastTrainingSetTraining(Long trainingId) {
        // The newest live set across all exercise rows of the training.
        return read(db -> one(db, SETS + "t.training_id = ? order by s.create_time desc, s.id desc", CursorUtils::getTrainingExSet, trainingId));
    }

    public List<TrainingExSet> getTrainingSetListInTrainingByExercise(Long exerciseId, Long trainingId) {
        return read(db -> list(db, SETS + "t.exercise_id = ? and t.training_id = ? order by s.create_time, s.id", CursorUtils::getTrainingExSet, exerciseId, trainingId));
    }

    public List<TrainingExSet> getTrainingExSetsInTrainingToExerciseForSync(SQLiteDatabase db) {
        // The join keeps sets whose exercise row exists; deleted sets are included.
        return list(db, "select s.* from training_sets s join training_to_exercises t on t.id = s.training_to_exercises_id where ifnull(s.update_time, 0) = 0", CursorUtils::getTrainingExSet);
    }

    public Long getTrainingExSetIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "training_sets", masterId);
    }

    // ---------------------------------------------------------------- body params

    public List<BodyParam> getAllBodyParams() {
        // Every param, chosen or not, in position order; values are not loaded.
        return read(db -> bodyParams(db, "order by p.POSITION, p.ID"));
    }

    /** Highest position first (BodyParamsPageFragment numbers them downwards), with their values oldest first */
    public List<BodyParam> getBodyParamsUserChosen(boolean onlyChosen) {
        return read(db -> {
            // With onlyChosen false, every param is listed.
            List<BodyParam> params = bodyParams(db, (onlyChosen ? "where p.IS_CHOSEN = 1 " : "") + "order by p.POSITION desc, p.ID");
            for (BodyParam param : params) {
                // One query per param for its live values.
                param.setValues(list(db, "select * from BODYPARAMSVALUE where BODY_PARAM_ID = ? and " + ND + " order by CREATE_DATE, ID",
                        CursorUtils::getBodyPramValue, param.getId()));
            }
            return params;
        });
    }

    public BodyParam getBodyParamById(Long id) {
        return read(db -> getBodyParamById(db, id));
    }

    public BodyParam getBodyParamById(SQLiteDatabase db, Long id) {
        // No limit is used here; the first of the matched rows is returned.
        List<BodyParam> params = bodyParams(db, "where p.ID = ?", id);
        return params.isEmpty() ? null : params.get(0);
    }

    public Long getBodyParamIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "BODYPARAMS", masterId);
    }

    public BodyParamValue getBodyParamValueById(Long id) {
        return read(db -> getBodyParamValueById(db, id));
    }

    public BodyParamValue getBodyParamValueById(SQLiteDatabase db, Long id) {
        return one(db, "select * from BODYPARAMSVALUE where ID = ?", CursorUtils::getBodyPramValue, id);
    }

    public Long getBodyParamValueIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "BODYPARAMSVALUE", masterId);
    }

    public BodyParamValue getLastBodyParamValue() {
        // The newest live value of any param.
        return read(db -> one(db, "select * from BODYPARAMSVALUE where " + ND + " order by CREATE_DATE desc, ID desc", CursorUtils::getBodyPramValue));
    }

    public BodyParamValue getLastBodyParamValue(Long bodyParamId) {
        return read(db -> one(db, "select * from BODYPARAMSVALUE where BODY_PARAM_ID = ? and " + ND + " order by CREATE_DATE desc, ID desc",
                CursorUtils::getBodyPramValue, bodyParamId));
    }

    /** Values of one body param, oldest first */
    public List<BodyParamValue> getBodyValuesById(Long bodyParamId) {
        return read(db -> list(db, "select * from BODYPARAMSVALUE where BODY_PARAM_ID = ? and " + ND + " order by CREATE_DATE, ID",
                CursorUtils::getBodyPramValue, bodyParamId));
    }

    public List<BodyParamValue> getBodyParamValuesByPeriod(Long from, Long to, boolean withDeleted) {
        // withDeleted drops the is_deleted filter; both ends of the range are included.
        return read(db -> list(db, "select * from BODYPARAMSVALUE where CREATE_DATE between ? and ?" + (withDeleted ? "" : " and " + ND) + " order by CREATE_DATE, ID",
                CursorUtils::getBodyPramValue, from, to));
    }

    public List<Date> getBodyParamDateInInterval(Long from, Long to) {
        // One date per value, so a day with several values repeats.
        return read(db -> list(db, "select CREATE_DATE from BODYPARAMSVALUE where " + ND + " and CREATE_DATE between ? and ?", c -> new Date(c.getLong(0)), from, to));
    }

    /** Values not yet sent to the portal, deleted ones included */
    public List<BodyParamValue> getModifiedBodyParamValues(SQLiteDatabase db) {
        // Unsent means SYNC_DATE is NULL or 0.
        return list(db, "select * from BODYPARAMSVALUE where ifnull(SYNC_DATE, 0) = 0", CursorUtils::getBodyPramValue);
    }

    // ---------------------------------------------------------------- sport food

    public SportFood getSportFoodByMasterId(long masterId) {
        return read(db -> one(db, "select * from SPORTFOOD where MASTER_ID = ?", DbReader::sportFood, masterId));
    }

    public List<ValueData> getSportFoodValueDataList(double firstValue, double secondValue, SportFood sportFood) {
        return read(db -> getSportFoodValueDataList(db, firstValue, secondValue, sportFood));
    }

    private List<ValueData> getSportFoodValueDataList(SQLiteDatabase db, double firstValue, double secondValue, SportFood food) {
        List<ValueData> values = new ArrayList<>();
        // The first value sits at index 0 and the second at 1; sportFoodValues reads the raw
        // values from these indices.
        values.add(valueData(db, firstValue, food.getFirstValuePresetName(), food.getFirstValueMeasureId(), food.getFirstValueWheelStep(), food.getFirstValueMaxWheelValue()));
        values.add(valueData(db, secondValue, food.getSecondValuePresetName(), food.getSecondValueMeasureId(), food.getSecondValueWheelStep(), food.getSecondValueMaxWheelValue()));
        return values;
    }

    /** Newest first */
    public List<SportFoodValue> getAllSportFoodValues() {
        // The clause starts with order by, so no further filter is added.
        return read(db -> sportFoodValues(db, " order by CREATE_DATE desc, ID desc"));
    }

    public List<SportFoodValue> getSportFoodValuesInInterval(Long from, Long to) {
        return read(db -> sportFoodValues(db, " and CREATE_DATE between ? and ? order by CREATE_DATE, ID", from, to));
    }

    public SportFoodValue getLastSportFoodValueBySportFoodId(Long sportFoodId) {
        // The clause carries its own limit 1, so at most one value comes back.
        List<SportFoodValue> values = read(db -> sportFoodValues(db, " and SPORT_FOOD_ID = ? order by CREATE_DATE desc, ID desc limit 1", sportFoodId));
        return values.isEmpty() ? null : values.get(0);
    }

    /** With its preset kinds and measures: DbWriter hands it to the screens that list values */
    public SportFoodValue getSportFoodValueById(SQLiteDatabase db, Long id) {
        List<SportFoodValue> values = sportFoodValues(db, " and ID = ?", id);
        return values.isEmpty() ? null : values.get(0);
    }

    public Long getSportFoodValueIdByMasterId(SQLiteDatabase db, Long masterId) {
        return byMaster(db, "SPORTFOODVALUE", masterId);
    }

    /** Values not yet sent to the portal, deleted ones included */
    public List<SportFoodValue> getModifiedSportFoodValues(SQLiteDatabase db) {
        // Raw rows as CursorUtils reads them, without the ValueData that sportFoodValues adds.
        return list(db, "select * from SPORTFOODVALUE where ifnull(SYNC_DATE, 0) = 0", CursorUtils::getSportFoodValue);
    }

    public List<Date> getSportFoodDateInInterval(Long from, Long to) {
        return read(db -> list(db, "select CREATE_DATE from SPORTFOODVALUE where " + ND + " and CREATE_DATE between ? and ?", c -> new Date(c.getLong(0)), from, to));
    }

    public Double getFirstValueSumByPeriod(Long sportFoodId, Date from, Date to) {
        return sumByPeriod("FIRST_VALUE", sportFoodId, from, to);
    }

    public Double getSecondValueSumByPeriod(Long sportFoodId, Date from, Date to) {
        return sumByPeriod("SECOND_VALUE", sportFoodId, from, to);
    }

    private Double sumByPeriod(String column, Long sportFoodId, Date from, Date to) {
        // total() gives 0.0 rather than NULL when no row matches, so the result is never null. The
        // column name is pasted into the SQL and comes only from the two methods above.
        return read(db -> one(db, "select total(" + column + ") from SPORTFOODVALUE where SPORT_FOOD_ID = ? and " + ND + " and CREATE_DATE between ? and ?",
                c -> c.getDouble(0), sportFoodId, from.getTime(), to.getTime()));
    }

    // ---------------------------------------------------------------- shop

    public List<ShopCatalog> getShopCatalogs() {
        return read(db -> list(db, "select * from SHOP_CATALOG", CursorUtils::getShopCatalogs));
    }

    public List<ShopBrand> getShopBrands() {
        return read(db -> list(db, "select * from SHOP_BRAND", CursorUtils::getShopBrand));
    }

    public List<ShopItem> getShopItems() {
        return read(db -> list(db, "select * from SHOP_ITEM", CursorUtils::getShopItem));
    }

    public List<ShopItem> getShopItemsById(long[] ids) {
        // Boxes the ids into the Object array that list binds; no ids gives "in ()" and an empty
        // list.
        Object[] args = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) args[i] = ids[i];
        return read(db -> list(db, "select * from SHOP_ITEM where ID in " + in(ids.length), CursorUtils::getShopItem, args));
    }

    public Set<Long> getShopItemIds(SQLiteDatabase db) {
        return new HashSet<>(list(db, "select ID from SHOP_ITEM", c -> c.getLong(0)));
    }

    /** The cart: items of no order yet (order id -1), each with its shop item */
    public List<OrderItem> getPendingOrderItems() {
        // Order id -1 marks items that are not yet in an order.
        return read(db -> list(db, "select * from ORDER_ITEM where SHOP_ORDER_ID = -1", c -> orderItem(db, c)));
    }

    /** Units in the cart */
    public int getPendingOrderItemsCount() {
        // total() returns a real number, read here as a long: amounts 2 and 3 give 5.0 and so 5.
        // An empty cart gives 0.
        return read(db -> oneLong(db, "select total(AMOUNT) from ORDER_ITEM where SHOP_ORDER_ID = -1")).intValue();
    }

    public ShopOrder getShopOrder(long id) {
        return read(db -> one(db, "select * from SHOP_ORDER where ID = ?", c -> shopOrder(db, c), id));
    }

    public List<ShopOrder> getShopOrders() {
        return read(db -> list(db, "select * from SHOP_ORDER", c -> shopOrder(db, c)));
    }

    // ---------------------------------------------------------------- tables of old versions (upgrade only)

    public List<TrainingStat> getAllTrainingStat(SQLiteDatabase db) {
        return list(db, "select * from TrainingStat order by training_date, id",
                c -> new TrainingStat(date(c, "date"), date(c, "training_date"), l(c, "exercise_id"), s(c, "value"), l(c, "training_id")));
    }

    public TrainingStamp getTrainingStampById(SQLiteDatabase db, Long id) {
        // A NULL status stays null; any other value must be the name of a TrainingStampStatus
        // constant.
        return one(db, "select * from TrainingStamp where id = ?", c -> new TrainingStamp(l(c, "id"), date(c, "start_date"), date(c, "end_date"), s(c, "comment"),
                s(c, "status") == null ? null : TrainingStampStatus.valueOf(s(c, "status"))), id);
    }

    public TrainingSet getTrainingSet(SQLiteDatabase db, Long id) {
        return one(db, "select * from TrainingSet where id = ?", c -> oldTrainingSet(db, c), id);
    }

    public TrainingSet getTrainingSetWithMaxIdFromTrainingStamp(SQLiteDatabase db, Long trainingStampId) {
        // Highest id first, which gives the stamp's last stored set.
        return one(db, "select * from TrainingSet where training_stamp_id = ? order by id desc", c -> oldTrainingSet(db, c), trainingStampId);
    }

    /** All old sets in the order they were done, each with its values */
    public List<TrainingSet> getAllOldTrainingSetHistory(SQLiteDatabase db) {
        return list(db, "select * from TrainingSet order by training_stamp_id, id", c -> oldTrainingSet(db, c));
    }

    public List<Long> getTrainingSetIdListByExercise(SQLiteDatabase db, Long exerciseId) {
        return list(db, "select id from TrainingSet where exercise_id = ? order by id", c -> c.getLong(0), exerciseId);
    }

    public List<TrainingSetValue> getTrainingSetValuesWithMeasure(SQLiteDatabase db, Long trainingSetId) {
        // Values in position order; each value is a nullable double.
        return list(db, "select * from TrainingSetValue where training_set_id = ? order by position",
                c -> new TrainingSetValue(l(c, "id"), c.getInt(c.getColumnIndexOrThrow("position")), d(c, "value")), trainingSetId);
    }
}
