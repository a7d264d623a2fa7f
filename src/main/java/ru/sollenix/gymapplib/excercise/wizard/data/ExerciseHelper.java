/*
 * Converts between the wizard's ExercisePreview and stored exercises. Restoring reads an exercise
 * from the database, turns its type and mechanics values back into ids, and writes each stored
 * technique image to a temporary JPEG in the cache so the preview can refer to it by path. Saving
 * does the reverse: it reads those paths back into scaled PNG bytes, inserts or replaces the
 * exercise row, and then rewrites its muscle links.
 */
package ru.sollenix.gymapplib.excercise.wizard.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.DbReader;
import ru.sollenix.gymapplib.db.DbWriter;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;
import ru.sollenix.gymapplib.excercise.wizard.ui.ExerciseInfoFragment;
import ru.sollenix.gymapplib.utils.Log;

public class ExerciseHelper {

    public static ExercisePreview restoreExercisePreviewById(Context context, Long id) {

        // Both maps run from id to value. getIdByObjectValue is given the exercise's stored value
        // to recover the matching id for the preview.
        HashMap<Long, String> mechanicsMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllMechanics();
        HashMap<Long, String> exerciseTypeMap = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllExercisTypes();

        Exercise exercise = DBHelper.getInstance().READ.getExerciseById(id);

        ExercisePreview exercisePreview = new ExercisePreview();
        exercisePreview.exercise = exercise;
        exercisePreview.exerciseId = exercise.getId();
        exercisePreview.exerciseName = exercise.getName();
        exercisePreview.exerciseDescription = exercise.getDescription();
        exercisePreview.exercisePrimaryMuscle = exercise.getPrimary_muscle();
        exercisePreview.exerciseSecondaryMuscles = exercise.getSecondary_muscles();
        exercisePreview.typeId = ExerciseInfoFragment.getIdByObjectValue(exerciseTypeMap, exercise.getGeneral_type());
        exercisePreview.mechanicId = ExerciseInfoFragment.getIdByObjectValue(mechanicsMap, exercise.getMechanics());
        exercisePreview.equipment = exercise.getType();
        // Edit mode makes saving replace this row instead of inserting a new one, and makes the
        // name check ignore the exercise itself.
        exercisePreview.editMode = true;
        Uri uri;
        Bitmap bitmap;
        // Image i fills photo slot i, and the slots number Constants.ADD_PHOTO_AMOUNT, which
        // bounds how many images can be restored.
        for (int i = 0; i < exercise.getAllTechniqueBytes().size(); i++) {
            try {
                bitmap = BitmapFactory.decodeByteArray(exercise.getAllTechniqueBytes().get(i), 0, exercise.getAllTechniqueBytes().get(i).length);

                uri = getOutputUri(context);
                // The restored copy is read back into bytes when saving, and deleted by the
                // activity when the wizard ends.
                AddExerciseWizardActivity.writeBitmapToUri(context, bitmap, uri, Bitmap.CompressFormat.JPEG, 100);
                exercisePreview.photosUri.set(i, uri.toString());
                exercisePreview.photosPath.set(i, uri.getPath());

                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (FileNotFoundException e) {
                // A failed write leaves that slot null, so it is later saved as no image.
                Log.e("LOG_TAG", "Error while adding or editing exercise", e);
            }
        }

        return exercisePreview;
    }

    /**
     * Creates an empty, uniquely named .jpg in the app cache directory and returns its file Uri.
     * It never returns null, because an IOException is rethrown unchecked.
     */
    private static Uri getOutputUri(Context context) {
        Uri outputUri = null;
        try {
            String ext = ".jpg";
            File photoFile = File.createTempFile("restored", ext, context.getCacheDir());
            outputUri = Uri.fromFile(photoFile);
        } catch (IOException e) {
            Log.e("LOG_TAG", "Error while adding or editing exercise", e);
            throw new RuntimeException("Failed to create temp file for output image", e);
        }
        return outputUri;
    }

    /**
     * Maps a muscle id to the catalog id its exercise is filed under, and several muscles share
     * one catalog: ids 8, 11, 12 and 15 all give 330. Any id not listed returns null, which is
     * then passed on as the catalog id when saving.
     */
    public static Long getCatalogIdByMuscle(Muscle muscle) {

        Long muscleId = muscle.getId();
        // equals compares the boxed Long by value, which == would not guarantee for Long objects
        // in general.
        if (muscleId.equals(10L)) {
            return 331L;
        } else if (muscleId.equals(8L) || muscleId.equals(11L) || muscleId.equals(12L) || muscleId.equals(15L)) {
            return 330L;
        } else if (muscleId.equals(1L)) {
            return 327L;
        } else if (muscleId.equals(4L)) {
            return 382L;
        } else if (muscleId.equals(5L)) {
            return 321L;
        } else if (muscleId.equals(9L)) {
            return 332L;
        } else if (muscleId.equals(2L) || muscleId.equals(3L) || muscleId.equals(7L) || muscleId.equals(16L)) {
            return 326L;
        } else if (muscleId.equals(14L)) {
            return 347L;
        } else if (muscleId.equals(6L)) {
            return 329L;
        } else if (muscleId.equals(13L)) {
            return 328L;
        } else {
            return null;
        }
    }

    /**
     * Inserts a new exercise, or in edit mode replaces the one with exerciseId, and returns its
     * id. It returns -1 when the write yields null or throws SQLException. The finally block
     * closes the database in every case.
     */
    public static long createUserExercise(ExercisePreview exercisePreview) {

        SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
        Long ex_id = -1L;
        try {

            DbWriter dbWriter = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE;
            Long catalogId = ExerciseHelper.getCatalogIdByMuscle(exercisePreview.exercisePrimaryMuscle);

            // Outside edit mode the id is passed as null so the writer allocates a new one. The
            // four photo slots go in order, with each empty slot as null bytes.
            ex_id = dbWriter.replaceExercise(db, exercisePreview.editMode ? exercisePreview.exerciseId : null, exercisePreview.exerciseName,
                    exercisePreview.exerciseDescription, exercisePreview.equipment.getId(), null, catalogId,
                    null,
                    exercisePreview.typeId, null, exercisePreview.mechanicId, null,
                    null, null, null, null,
                    null, 0L, 0L,
                    ExerciseHelper.getByteArrayFromImgPath(exercisePreview.photosPath.get(0)),
                    ExerciseHelper.getByteArrayFromImgPath(exercisePreview.photosPath.get(1)),
                    ExerciseHelper.getByteArrayFromImgPath(exercisePreview.photosPath.get(2)),
                    ExerciseHelper.getByteArrayFromImgPath(exercisePreview.photosPath.get(3)),

                    exercisePreview.editMode);

            if (ex_id != null) {

                // Existing muscle links are cleared first so an edit does not keep muscles that
                // were removed.
                dbWriter.deleteExerciseFromMuscle(ex_id);
                // A primary muscle id of -1 skips the primary link.
                if (!exercisePreview.exercisePrimaryMuscle.getId().equals(-1L)) {
                    dbWriter.insertExerciseToMuscle(ex_id, exercisePreview.exercisePrimaryMuscle.getId(), true);
                }

                if (exercisePreview.exerciseSecondaryMuscles.size() > 0) {
                    Long secondaryMusId;
                    for (int i = 0; i < exercisePreview.exerciseSecondaryMuscles.size(); i++) {
                        secondaryMusId = exercisePreview.exerciseSecondaryMuscles.get(i).getId();
                        dbWriter.insertExerciseToMuscle(ex_id, secondaryMusId, false);
                    }
                }


            } else {
                ex_id = -1L;
            }
        } catch (SQLException e) {
            Log.e("LOG_TAG", "Error while adding or editing exercise", e);
        } finally {
            DBHelper.getInstance(AndroidApplication.getAppContext()).closeDatabase();
        }

        return ex_id;

    }


    /**
     * A null path means an empty photo slot and yields null. Otherwise the file is decoded as
     * ARGB_8888 and re-encoded by getBitmapAsByteArray.
     */
    private static byte[] getByteArrayFromImgPath(String imgPath) {

        byte[] bitmap = null;
        if (imgPath == null) {
            bitmap = null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, options);
            bitmap = getBitmapAsByteArray(bitmap1);
        }

        return bitmap;
    }


    /**
     * A bitmap wider than 400 pixels that does not fit in 600 by 450 is shrunk to fit, keeping its
     * aspect ratio, so a 1200 by 1600 photo becomes 338 by 450; smaller bitmaps keep their size.
     * PNG is lossless, so the quality value 92 has no effect.
     */
    private static byte[] getBitmapAsByteArray(Bitmap bitmap) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Bitmap properlySizedBitmap;
        float scale = Math.min(600f / bitmap.getWidth(), 450f / bitmap.getHeight());
        if (bitmap.getWidth() > 400 && scale < 1f) {
            properlySizedBitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), false);
        } else {
            properlySizedBitmap = bitmap;
        }

        properlySizedBitmap.compress(Bitmap.CompressFormat.PNG, 92, outputStream);

        return outputStream.toByteArray();

    }

    /**
     * Returns true when a stored exercise already has this name. In create mode any match counts;
     * in edit mode a match counts only if its id differs from the edited exercise. For example,
     * editing exercise 7 and finding the name on exercise 7 returns false.
     */
    public static boolean isExerciseExistsAndNoEditMode(  ExercisePreview exercisePreview) {
        SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
        DbReader dbReader = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        Exercise exerciseByName = dbReader.getExerciseByName(db, exercisePreview.exerciseName);
        return exerciseByName != null && (!exercisePreview.editMode || exerciseByName.getId().longValue() != exercisePreview.exercise.getId().longValue());
    }


}
