package ru.sollenix.gymapplib.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;

/**
 * Copies the app's database (DBHelper.DATABASE_NAME) to and from the backup folder chosen in the
 * settings ("backup_folder", getDefaultBackupPath() by default), the cache folder (cloud backup)
 * and files downloaded from the cloud.
 */
public class BackupManager {

    private static final String DEFAULT_FOLDER = "TrainingDiary";

    public static String getDefaultBackupPath() {
        return new File(Environment.getExternalStorageDirectory(), DEFAULT_FOLDER).getAbsolutePath();
    }

    /** Saves the database as {@code name} in the backup folder; false when that failed. */
    public static boolean backupToSD(Activity activity, String name) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return backupToSD(activity, db, name);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /** Saves the open database {@code db} as {@code name} in the backup folder. */
    public static boolean backupToSD(Context context, SQLiteDatabase db, String name) {
        try {
            checkpoint(db);
            copy(new File(db.getPath()), new File(getBackupFolder(context), name));
            return true;
        } catch (IOException e) {
            Log.e("BackupManager", "backup to " + name + " failed", e);
            return false;
        }
    }

    /** Copy of the database in the cache folder, named {@code name}. */
    public static File backupToCache(Activity activity, String name) throws IOException {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            checkpoint(db);
            File file = new File(activity.getCacheDir(), name);
            copy(new File(db.getPath()), file);
            return file;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /** Replaces the database with the backup {@code name} of the backup folder. */
    public static void restoreFromSD(Activity activity, String name) throws IOException {
        restore(activity, new File(getBackupFolder(activity), name));
    }

    /** Replaces the database with a database file downloaded from the cloud. */
    public static void restoreFromCloud(Activity activity, File file) throws IOException {
        restore(activity, file);
    }

    /**
     * Replaces the database with the latest backup of the user {@code login} in the backup folder
     * (named "TrainingDiaryDB_" + login + "_..."); BackupException when there is none.
     */
    public static void restoreLastUserDBFromSD(Activity activity, String login) throws BackupException {
        String prefix = DBHelper.DATABASE_NAME + "_" + login + "_";
        File last = null;
        File[] files = getBackupFolder(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".db")
                        && (last == null || file.lastModified() > last.lastModified())) {
                    last = file;
                }
            }
        }
        if (last == null) {
            throw new BackupException("no backup of " + login);
        }
        try {
            restore(activity, last);
        } catch (IOException e) {
            throw new BackupException(e.getMessage());
        }
    }

    private static void restore(Context context, File backup) throws IOException {
        if (!backup.isFile()) {
            throw new IOException("no backup file " + backup);
        }
        DBHelper.getInstance(context).close();
        ConfigManager.getInstance().clearCachedData();
        File dbFile = context.getDatabasePath(DBHelper.DATABASE_NAME);
        for (String suffix : new String[]{"-wal", "-shm", "-journal"}) {
            new File(dbFile.getPath() + suffix).delete();
        }
        copy(backup, dbFile);
    }

    private static File getBackupFolder(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("backup_folder", getDefaultBackupPath());
        if (path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }
        File folder = new File(path);
        folder.mkdirs();
        return folder;
    }

    /** Writes what the write-ahead log holds into the database file, so a copy of it is whole. */
    private static void checkpoint(SQLiteDatabase db) {
        try {
            Cursor c = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
            c.moveToFirst();
            c.close();
        } catch (SQLiteException e) {
            Log.w("BackupManager", e);
        }
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
