/*
 * Builds entity objects from the current row of an Android Cursor, with one static method per
 * entity type. Each method looks up its columns by name, reads them, and passes the values to the
 * entity's constructor or setters. Training, program, body and food rows also carry master id,
 * update or sync time, deleted flag, device id and modify date; shop rows do not. The caller
 * positions the cursor and owns it: no method here moves or closes it. getColumnIndex returns -1
 * for a name missing from the query's projection, so every column read must be selected.
 */
package ru.sollenix.gymapplib.db;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;

import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.utils.Log;

public class CursorUtils {
    /**
     * Quotes both identifiers in square brackets, as SQLite accepts, so names that clash with
     * keywords still parse; form("program", "name") gives "[program].[name]". Unlike the readers
     * below, this is an instance method.
     */
    public String form(final String tbName, final String fieldName){
        return "["+tbName+"]."+"["+fieldName+"]";
    }

    /**
     * Reads one exercise-set row; create_time becomes the set's date argument, and VALUE_1 and
     * VALUE_2 keep their order as the first and second values.
     */
    public static TrainingExSet getTrainingExSet(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("id"));
        Long date = c.getLong(c.getColumnIndex("create_time"));
        Long db_training_to_exercises_id = c.getLong(c.getColumnIndex("training_to_exercises_id"));
        Long db_update_time = c.getLong(c.getColumnIndex("update_time"));
        Double db_value_1 = c.getDouble(c.getColumnIndex("VALUE_1"));
        Double db_value_2 = c.getDouble(c.getColumnIndex("VALUE_2"));
        Long db_master_id = c.getLong(c.getColumnIndex("master_id"));
        Long db_is_deleted = c.getLong(c.getColumnIndex("is_deleted"));
        Long modify_date = c.getLong(c.getColumnIndex("modify_date"));
        String device_id = c.getString(c.getColumnIndex("device_id"));

        TrainingExSet trainingExSet = new TrainingExSet(id, db_training_to_exercises_id, date, db_value_1, db_value_2);
        trainingExSet.setUpdateTime(db_update_time);
        trainingExSet.setMasterId(db_master_id);
        // The Long is boxed from a primitive getLong, so the flag is true only when the stored
        // value is exactly 1; 0 or 2 both give false.
        trainingExSet.setIsDeleted((db_is_deleted != null) && (db_is_deleted.longValue() == 1));
        trainingExSet.setDeviceId(device_id);
        trainingExSet.setModifyDate(modify_date);

        return trainingExSet;
    }

    /**
     * by_program becomes a boolean by comparison with 1, and the constructor's last argument is
     * left null.
     */
    public static TrainingToExercise getTrainingToExercise(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("id"));
        String db_comment = c.getString(c.getColumnIndex("comment"));
        Long db_exercise_id = c.getLong(c.getColumnIndex("exercise_id"));
        Long db_training_id = c.getLong(c.getColumnIndex("training_id"));
        Long db_by_program = c.getLong(c.getColumnIndex("by_program"));
        Long db_sort_id = c.getLong(c.getColumnIndex("sort_id"));
        Long db_master_id = c.getLong(c.getColumnIndex("master_id"));
        Long db_update_time = c.getLong(c.getColumnIndex("update_time"));
        Long db_is_deleted = c.getLong(c.getColumnIndex("is_deleted"));
        Long modify_date = c.getLong(c.getColumnIndex("modify_date"));
        String device_id = c.getString(c.getColumnIndex("device_id"));

        TrainingToExercise trainingToExercise = new TrainingToExercise(id, db_exercise_id, db_training_id, db_sort_id, db_by_program == 1, db_comment, null);
        trainingToExercise.setMasterId(db_master_id);
        trainingToExercise.setUpdateTime(db_update_time);
        trainingToExercise.setIsDeleted((db_is_deleted != null) && (db_is_deleted.longValue() == 1));
        trainingToExercise.setDeviceId(device_id);
        trainingToExercise.setModifyDate(modify_date);
        return trainingToExercise;
    }


    /**
     * The three flag columns map to booleans only when they hold exactly 1. Several constructor
     * arguments share the type Long, so swapping two of them still compiles; keep the positional
     * order when editing.
     */
    public static Training getTraining(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("id"));
        String db_day_name = c.getString(c.getColumnIndex("day_name"));
        Long db_day_id = c.getLong(c.getColumnIndex("day_id"));
        Long db_is_final_status = c.getLong(c.getColumnIndex("is_final_status"));
        Long db_create_time = c.getLong(c.getColumnIndex("create_time"));
        Long db_master_id = c.getLong(c.getColumnIndex("master_id"));
        Long db_update_time = c.getLong(c.getColumnIndex("update_time"));
        Long db_is_deleted = c.getLong(c.getColumnIndex("is_deleted"));
        Long db_is_catalog_program = c.getLong(c.getColumnIndex("is_catalog_program"));
        Long db_modify_date = c.getLong(c.getColumnIndex("modify_date"));
        String db_device_id = c.getString(c.getColumnIndex("device_id"));

        Training training =  new Training(
                id,
                db_day_id,
                db_day_name,
                db_create_time,
                db_update_time,
                db_master_id,
                db_is_deleted == 1,
                db_is_catalog_program == 1,
                db_is_final_status == 1,
                db_device_id,
                db_modify_date,
                null
                );
        return training;
    }

    public static Program getProgram(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("id"));
        if (id == 4){
            id = 4L;
        }
        Long masterId = c.getLong(c.getColumnIndex("master_id"));

        Long updateTime = c.getLong(c.getColumnIndex("update_time"));
        Long isDeleted = c.getLong(c.getColumnIndex("is_deleted"));
        String name = c.getString(c.getColumnIndex("name"));
        Long isStriked = c.getLong(c.getColumnIndex("is_striked"));
        String presetName = c.getString(c.getColumnIndex("preset_name"));
        Long db_modify_date = c.getLong(c.getColumnIndex("modify_date"));
        String db_device_id = c.getString(c.getColumnIndex("device_id"));
        String tagTableJson = c.getString(c.getColumnIndex("tag_table"));
        // Gson returns null for a null JSON string, so a NULL tag_table yields a null TagTable;
        // malformed JSON makes fromJson throw instead.
        TagTable tagTable = new Gson().fromJson(tagTableJson, TagTable.class);
        byte[] photoBytes = c.getBlob(c.getColumnIndex("USER_PHOTO"));

        return new Program(
                id,name, presetName, masterId, isDeleted==1, isStriked==1, updateTime, db_device_id, db_modify_date, null, tagTable, photoBytes
        );
    }

    /**
     * Reads one program-day row; the last three constructor arguments are passed as null.
     */
    public static ProgramDay getProgramDay(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("id"));
        Long programId = c.getLong(c.getColumnIndex("program_id"));
        Long masterId = c.getLong(c.getColumnIndex("master_id"));
        Long updateTime = c.getLong(c.getColumnIndex("update_time"));
        Long sortId = c.getLong(c.getColumnIndex("sort_id"));
        Long isDeleted = c.getLong(c.getColumnIndex("is_deleted"));
        String name = c.getString(c.getColumnIndex("name"));
        String description = c.getString(c.getColumnIndex("description"));
        String presetName = c.getString(c.getColumnIndex("preset_name"));
        Long db_modify_date = c.getLong(c.getColumnIndex("modify_date"));
        String db_device_id = c.getString(c.getColumnIndex("device_id"));

        return new ProgramDay(
                id,programId, name, description, presetName, masterId, isDeleted==1, updateTime, sortId, db_device_id, db_modify_date, null, null, null
        );
    }

    /**
     * The constructor takes dayId before exerciseId, the reverse of the order they are read in.
     */
    public static ProgramToExercise getProgramToExercise(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("id"));
        Long exerciseId = c.getLong(c.getColumnIndex("exercise_id"));
        Long dayId = c.getLong(c.getColumnIndex("day_id"));
        Long masterId = c.getLong(c.getColumnIndex("master_id"));
        Long updateTime = c.getLong(c.getColumnIndex("update_time"));
        Long sortId = c.getLong(c.getColumnIndex("sort_id"));
        Long isDeleted = c.getLong(c.getColumnIndex("is_deleted"));
        String comment = c.getString(c.getColumnIndex("comment"));
        Long db_modify_date = c.getLong(c.getColumnIndex("modify_date"));
        String db_device_id = c.getString(c.getColumnIndex("device_id"));

        return new ProgramToExercise(
                id,dayId, exerciseId, sortId, masterId, isDeleted==1, updateTime, db_device_id, db_modify_date, comment, null
        );
    }

    /**
     * Unlike the readers above, this one uses upper-case column names and logs the cursor's column
     * list on every call. Only the seven columns read here are set; every other Exercise field
     * keeps whatever the id-only constructor gives it.
     */
    public static Exercise getExercise(final Cursor c){
        Log.d("CURSOR", "c.getColumnNames(): " + Arrays.asList(c.getColumnNames()));
        Long id = c.getLong(c.getColumnIndex("ID")) ;
        String user_name = c.getString(c.getColumnIndex("NAME"));
        Long masterId = c.getLong(c.getColumnIndex("MASTER_ID"));
        Long updateTime = c.getLong(c.getColumnIndex("UPDATE_TIME"));
        Long isDeleted = c.getLong(c.getColumnIndex("IS_DELETED"));
        Long is_striked = c.getLong(c.getColumnIndex("IS_STRIKED"));
        String technique_1 = c.getString(c.getColumnIndex("TECHNIQUE_1"));

        Exercise exercise = new Exercise(id);
        exercise.setIs_deleted(isDeleted != null && isDeleted == 1);
        exercise.setIs_striked(is_striked != null && is_striked == 1);
        exercise.setUser_name(user_name);
        exercise.setMasterId(masterId);
        exercise.setUpdateTime(updateTime);
        exercise.setTechnique_1(technique_1);

        return exercise;
    }

    /**
     * Wraps the two readings in ValueData objects in column order, so FIRST_VALUE 30.0 and
     * SECOND_VALUE 2.0 give a list whose first entry holds 30.0 and second 2.0. CREATE_DATE is
     * taken as epoch milliseconds for the Date, SYNC_DATE is stored as the update time, and
     * IS_DELETED is passed on as the raw Long rather than a boolean.
     */
    public static SportFoodValue getSportFoodValue(final Cursor c){
        Long id = c.getLong(c.getColumnIndex("ID")) ;
        Long create_date = c.getLong(c.getColumnIndex("CREATE_DATE"));
        Long is_deleted = c.getLong(c.getColumnIndex("IS_DELETED"));
        Long master_id = c.getLong(c.getColumnIndex("MASTER_ID"));
        Long sport_food_id = c.getLong(c.getColumnIndex("SPORT_FOOD_ID"));
        Long sync_date = c.getLong(c.getColumnIndex("SYNC_DATE"));
        Double first_value = c.getDouble(c.getColumnIndex("FIRST_VALUE"));
        Double second_value = c.getDouble(c.getColumnIndex("SECOND_VALUE"));
        String comment = c.getString(c.getColumnIndex("COMMENT"));
        String device_id = c.getString(c.getColumnIndex("DEVICE_ID"));
        Long modify_date = c.getLong(c.getColumnIndex("MODIFY_DATE"));

        SportFoodValue sportFoodValue = new SportFoodValue(
                id,
                Arrays.asList(new ValueData(first_value, null, null), new ValueData(second_value, null, null)),
                comment,
                sport_food_id,
                new Date(create_date)
        );
        sportFoodValue.setIsDeleted(is_deleted);
        sportFoodValue.setMasterId(master_id);
        sportFoodValue.setUpdateTime(sync_date);
        sportFoodValue.setDeviceId(device_id);
        sportFoodValue.setModifyDate(modify_date);
        return sportFoodValue;
    }

    public static BodyParamValue getBodyPramValue(final Cursor c){
        Long bpv_id = c.getLong(c.getColumnIndex("ID") );
        Long bpv_create_date = c.getLong(c.getColumnIndex("CREATE_DATE"));
        Long bpv_master_id = c.getLong(c.getColumnIndex("MASTER_ID"));
        Long bpv_body_param_id = c.getLong(c.getColumnIndex("BODY_PARAM_ID"));
        Long bpv_is_deleted = c.getLong(c.getColumnIndex("IS_DELETED"));
        Long bpv_modify_date = c.getLong(c.getColumnIndex("MODIFY_DATE"));
        String bpv_device_id = c.getString(c.getColumnIndex("DEVICE_ID"));
        Double bpv_value = c.getDouble(c.getColumnIndex("VALUE"));

        // The deleted flag is true only for a stored 1; create date is epoch milliseconds turned
        // into a Date.
        BodyParamValue bodyParamValue = new BodyParamValue(bpv_id, new Date(bpv_create_date),bpv_value, bpv_master_id, bpv_body_param_id, bpv_is_deleted != null && (bpv_is_deleted == 1));
        bodyParamValue.setModifyDate(bpv_modify_date);
        bodyParamValue.setDeviceId(bpv_device_id);

        return bodyParamValue;
    }

    /**
     * Reads only ID and NAME; no sync columns exist for catalog rows.
     */
    public static ShopCatalog getShopCatalogs(final Cursor c){
        long id = c.getLong(c.getColumnIndex("ID"));
        String name = c.getString(c.getColumnIndex("NAME"));
        ShopCatalog ctlg = new ShopCatalog(id, name);

        return ctlg;
    }

    public static ShopBrand getShopBrand(final Cursor c){
        long id = c.getLong(c.getColumnIndex("ID"));
        String name = c.getString(c.getColumnIndex("NAME"));
        String url = c.getString(c.getColumnIndex("PHOTO_URL"));
        ShopBrand brand = new ShopBrand(id, name, url);

        return brand;
    }

    public static ShopItem getShopItem(final Cursor c){
        long id = c.getLong(c.getColumnIndex("ID"));
        String name = c.getString(c.getColumnIndex("NAME"));
        String url = c.getString(c.getColumnIndex("PHOTO_URL"));
        int price = c.getInt(c.getColumnIndex("PRICE"));
        String description = c.getString(c.getColumnIndex("DESCRIPTION"));
        long catalogId = c.getLong(c.getColumnIndex("CATALOG_ID"));
        long brandId = c.getLong(c.getColumnIndex("BRAND_ID"));
        // Any positive integer counts as true, so AVAILABLE 2 gives true and 0 or a negative value
        // gives false; VISIBLE follows the same rule.
        boolean available = c.getInt(c.getColumnIndex("AVAILABLE")) > 0;
        String flavors = c.getString(c.getColumnIndex("FLAVORS"));
        boolean visible = c.getInt(c.getColumnIndex("VISIBLE")) > 0;
        ShopItem item = new ShopItem(id, name, url, price, description, catalogId, brandId, available, visible, flavors);

        return item;
    }

    public static OrderItem getOrderItem(final Cursor c){
        long itemId = c.getLong(c.getColumnIndex("ITEM_ID"));
        String chosenFlavor = c.getString(c.getColumnIndex("FLAVOR"));
        int amount = c.getInt(c.getColumnIndex("AMOUNT"));
        // CREATION_DATE is passed as the item's birthday argument, and SHOP_ORDER_ID links the
        // item to its order.
        long birthday = c.getLong(c.getColumnIndex("CREATION_DATE"));
        long shopOrder = c.getLong(c.getColumnIndex("SHOP_ORDER_ID"));
        return new OrderItem(itemId, chosenFlavor, amount, birthday, shopOrder);
    }

    public static ShopOrder getShopOrder(final Cursor c){
        long id = c.getLong(c.getColumnIndex("ID"));
        int status = c.getInt(c.getColumnIndex("SHOP_ORDER_ID"));
        long birthday = c.getLong(c.getColumnIndex("CREATION_DATE"));
        // The constructor takes the creation time before the status, the reverse of the order they
        // are read in.
        return new ShopOrder(id, birthday, status);
    }
}
