/*
 * Moves program data between the database and the wizard's ProgramPreview.
 * restoreTrainingPreviewById loads a saved program into a preview for editing and writes its
 * stored photo to a temporary JPEG, so the wizard works with a file path. createProgram goes the
 * other way: it reads the photo from photoPath, shrinks it, and stores it together with the name
 * and tags. isProgramExistsAndNoEditMode is the duplicate-name check that runs before saving.
 */
package ru.sollenix.gymapplib.program.wizard.data;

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

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.DbReader;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;
import ru.sollenix.gymapplib.utils.Log;

public class ProgramHelper {

    public static ProgramPreview restoreTrainingPreviewById(Context context, Long id) {
        Program program = DBHelper.getInstance().READ.getProgramById(id);
        if (program == null) {
            // An unknown id gives a blank preview with editMode false, so the wizard falls back to
            // creating a new program.
            return new ProgramPreview();
        }

        TagTable tagTable = program.getTagTable();
        if (tagTable == null) {
            // A program without tags gets a default TagTable instead of null, so the getters below
            // can still be called.
            tagTable = new TagTable();
        }

        ProgramPreview programPreview = new ProgramPreview();
        programPreview.program = program;
        programPreview.programId = program.getId();
        programPreview.programName = program.getLocalisedName();
        programPreview.daysPerWeek = tagTable.getDaysPerWeek();
        programPreview.goalTag = tagTable.getMainGoalTag();
        programPreview.targetGender = tagTable.getTargetGender();
        programPreview.trainingLevel = tagTable.getTrainingLevel();
        programPreview.workoutType = tagTable.getWorkoutType();

        programPreview.editMode = true;
        if (program.isPhotoBytesAvailable()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(program.getPhotoBytes(), 0, program.getPhotoBytes().length);

                // The temp file goes in the cache directory. The activity deletes it through
                // photoPath after a successful save or when the user leaves.
                Uri outputFile = getOutputUri(context);
                AddExerciseWizardActivity.writeBitmapToUri(context, bitmap, outputFile, Bitmap.CompressFormat.JPEG, 100);

                programPreview.photoUri = outputFile.toString();
                programPreview.photoPath = outputFile.getPath();
                if (bitmap != null) {
                    // The bitmap is recycled after writing, and the preview keeps only the file's
                    // URI and path.
                    bitmap.recycle();
                }
            } catch (FileNotFoundException fnfe) {
                // If writing fails, the photo fields stay null and the rest of the preview is
                // still returned.
                Log.e("LOG_TAG", "Error while adding or editing exercise", fnfe);
            }

        }

        return programPreview;
    }

    private static Uri getOutputUri(Context context) {
        try {
            return Uri.fromFile(File.createTempFile("restored", ".jpg", context.getCacheDir()));
        } catch (IOException ioe) {
            Log.e("LOG_TAG", "Error while adding or editing exercise", ioe);
            // Each call makes a new, uniquely named file. An IOException becomes an unchecked
            // exception, so the restore fails instead of returning a preview without a file.
            throw new RuntimeException("Failed to create temp file for output image", ioe);
        }
    }

    /**
     * Returns true when replaceProgram finishes without an SQLException; the id it returns is not
     * used. programId is passed only in edit mode, and null is passed otherwise.
     */
    public static boolean createProgram(ProgramPreview programPreview) {
        TagTable tagTable = new TagTable(programPreview.daysPerWeek, programPreview.goalTag, programPreview.targetGender, programPreview.trainingLevel, programPreview.workoutType);

        SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
        boolean successful;
        try {
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgram(db, programPreview.editMode ? programPreview.programId : null,
                    programPreview.programName, null, false, false, null, 0L,
                    getByteArrayFromImgPath(programPreview.photoPath), tagTable).longValue();
            successful = true;
        } catch (SQLException e) {
            successful = false;
            Log.e("LOG_TAG", "Error while adding or editing exercise", e);
        } finally {
            // The database is closed on every path, whether the save succeeds or fails.
            DBHelper.getInstance(AndroidApplication.getAppContext()).closeDatabase();
        }
        return successful;
    }

    private static byte[] getByteArrayFromImgPath(String imgPath) {
        byte[] photoArray = null;
        if (imgPath == null) {
            // No photo path means no photo bytes are stored for the program.
            photoArray = null;
        } else {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            photoArray = getBitmapAsByteArray(bitmap);
        }
        return photoArray;
    }

    private static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Bitmap properlySizedBitmap = bitmap;
        // Only images wider than 400 px are considered for shrinking, and they are fitted into
        // 600x450 with their proportions kept. For example, 800x600 gives scale min(0.75, 0.75) =
        // 0.75, so the result is 600x450. 500x1000 gives min(1.2, 0.45) = 0.45, so the result is
        // 225x450.
        if (bitmap.getWidth() > 400) {
            float scale = Math.min(600f / bitmap.getWidth(), 450f / bitmap.getHeight());
            // A scale of 1 or more would enlarge the image, so the original is kept. For example,
            // 450x300 gives min(1.33, 1.5) and stays 450x300.
            if (scale < 1f) {
                // Math.max keeps each side at least 1 px for very thin images.
                properlySizedBitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), false);
            }
        }
        // PNG is lossless, so the quality value 92 has no effect.
        properlySizedBitmap.compress(Bitmap.CompressFormat.PNG, 92, outputStream);
        return outputStream.toByteArray();
    }

    public static boolean isProgramExistsAndNoEditMode(ProgramPreview programPreview) {
        SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
        DbReader dbReader = DBHelper.getInstance(AndroidApplication.getAppContext()).READ;
        // True only for a new program whose name is already stored. In edit mode a match on the
        // program's own name is expected and ignored.
        return dbReader.getProgramByName(db, programPreview.programName) != null && !programPreview.editMode;
    }

}
