/*
 * Owns the app's single SQLite database: it creates the schema and seed data on first open and
 * steps older schemas up to the current version. One process-wide instance holds the reader,
 * writer, entity manager, upgrade helper, config and StorIO wrappers, all bound to this helper.
 * Both database getters count opens through one counter, and closeDatabase closes the connection
 * only once every open has been matched by a close. Callers should therefore pair each get with
 * closeDatabase, as getVersion and truncateUserTables do.
 */
package ru.sollenix.gymapplib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;

import java.util.concurrent.atomic.AtomicInteger;

import ru.sollenix.gymapplib.db.entity.EntityManager;
import ru.sollenix.gymapplib.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper mInstance = null;

    public static final String DATABASE_NAME = "TrainingDiaryDB";
    /**
     * Raising this number needs a matching case in onUpgrade, or installs at the old version will
     * skip the new schema step.
     */
    private static final int DB_VERSION = 27;

    public DbReader READ;
    public DbWriter WRITE;
    public EntityManager EM;
    public UpgradeHelper UPGRADE;
    public ConfigManager CFG;
    public StorIOSQLite STORIO;

    /**
     * Tracks how many get calls are still unmatched by closeDatabase; the connection is closed
     * when it falls back to zero.
     */
    private AtomicInteger wOpenCounter = new AtomicInteger();


    /**
     * Private so instances come only from getInstance or refresh. Each helper is handed this
     * instance, and UPGRADE also receives the reader, writer and entity manager built just before
     * it, so their order matters.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        READ = new DbReader(this);
        WRITE = new DbWriter(this);
        EM = new EntityManager(this);
        UPGRADE = new UpgradeHelper(this, READ, WRITE, EM, context);
        CFG = ConfigManager.getInstance();
        STORIO = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(this)
                .build();
        // CONTEXT is assigned last, so it is still null while the helpers above are being
        // constructed.
        CONTEXT = context;
    }

    /**
     * Stores the application context, not the caller's, so the singleton does not hold an Activity
     * alive; later calls ignore the argument.
     */
    public static synchronized DBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance(Context) or refresh has run once.
     */
    public static synchronized DBHelper getInstance() {
        return mInstance;
    }

    /**
     * Replaces the singleton with a fresh helper that has its own open counter and helpers;
     * references to the old instance stay usable but are no longer returned.
     */
    public static synchronized void refresh(Context ctx){
        mInstance = new DBHelper(ctx.getApplicationContext());
    }

    /**
     * Overrides the default, which throws, so a database written by a newer version opens with no
     * schema change.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,int newVersion) {
        Log.d("LOG_TAG", "onDowngrade. oldVer: " + oldVersion + " newVer: " + newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("SPLASH_PROBLEM", "DBHelper.onCreate");
        try {
            // All creation and seeding run in one transaction; if any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back.
            db.beginTransaction();
            UPGRADE.createSettingTable(db);

            UPGRADE.createExerciseTypeTable(db);
            UPGRADE.createLangTable(db);
            UPGRADE.createCatalogTable(db);
            UPGRADE.createMuscleTable(db);
            UPGRADE.createExerciseTable(db);
            UPGRADE.createEnvExerciseTables(db);
            UPGRADE.createProgramTables(db);

            UPGRADE.createMeasureTable(db);
            UPGRADE.createMeasureExTypeTable(db);

            UPGRADE.createTrainingTables(db);
            UPGRADE.createBodyParamsTables(db);

            // Seed data is inserted only after the tables it fills exist, so these calls must stay
            // below the create calls.
            UPGRADE.createInitialTypes(db);
            UPGRADE.createSettings(db);

            UPGRADE.loadExerciseDbFromJson(db);
            UPGRADE.createInitialProgram(db);

            UPGRADE.createSportFoodTables(db);
            UPGRADE.createInitialSportFoods(db);

            UPGRADE.createShopCatalogTable(db);
            UPGRADE.createShopBrandTable(db);
            UPGRADE.createShopItemsTable(db);
            UPGRADE.createOrderItemsTable(db);
            UPGRADE.createShopOrdersTable(db);

            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.e("LOG_TAG", e.getMessage(), e);
            // Rethrowing makes the failure reach the caller that opened the database instead of
            // leaving a half-built schema.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both getters go through getDatabase, so a read open is counted the same as a write open and
     * must be closed with closeDatabase.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    /**
     * Example: two callers open, counter 2; the first closeDatabase drops it to 1 and keeps the
     * connection, the second drops it to 0 and closes.
     */
    public synchronized SQLiteDatabase getDatabase() {
        wOpenCounter.incrementAndGet();
        return super.getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        int counter = wOpenCounter.decrementAndGet();
        if (counter == 0) {
            close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("LOG_TAG", "onUpgrade. oldVer: " + oldVersion + " newVer: " + newVersion);
        Log.i("SPLASH_PROBLEM", "DBHelper.onUpgrade");
        // Intentional fall-through: each step upgrades one version further
        switch (oldVersion) {
            // Example: oldVersion 24 runs the 24-to-25, 25-to-26 and 26-to-27 steps in turn; a
            // value matching no case runs nothing.
            case 1: UPGRADE.upgradeFrom_1_To_2(db);
            case 2: UPGRADE.upgradeFrom_2_To_3(db);
            case 3: UPGRADE.upgradeFrom_3_To_4(db);
            case 4: UPGRADE.upgradeFrom_4_To_5(db);
            case 5: UPGRADE.upgradeFrom_5_To_6(db);
            case 6: UPGRADE.upgradeFrom_6_To_7(db);
            case 7: UPGRADE.upgradeFrom_7_To_8(db);
            case 8: UPGRADE.upgradeFrom_8_To_9(db);
            case 9: UPGRADE.upgradeFrom_9_To_10(db);
            case 10: UPGRADE.upgradeFrom_10_To_11(db);
            case 11: UPGRADE.upgradeFrom_11_To_12(db);
            case 12: UPGRADE.upgradeFrom_12_To_13(db);
            case 13: UPGRADE.upgradeFrom_13_To_14(db);
            case 14: UPGRADE.upgradeFrom_14_To_15(db);
            case 15: UPGRADE.upgradeFrom_15_To_16(db);
            case 16: UPGRADE.upgradeFrom_16_To_17(db);
            // Versions 17 and 18 share one step that brings the schema straight to 19.
            case 17:
            case 18: UPGRADE.upgradeFrom_17_To_19(db);
            case 19: UPGRADE.upgradeFrom_19_To_20(db);
            case 20: UPGRADE.upgradeFrom_20_To_21(db);
            case 21: UPGRADE.upgradeFrom_21_To_22(db);
            case 22: UPGRADE.upgradeFrom_22_To_23(db);
            case 23: UPGRADE.upgradeFrom_23_To_24(db);
            case 24: UPGRADE.upgradeFrom_24_To_25(db);
            case 25: UPGRADE.upgradeFrom_25_To_26(db);
            case 26: UPGRADE.upgradeFrom_26_To_27(db);
        }
    }

    public int getVersion() {
        // Counts as an open, and the finally block releases it even when getVersion throws.
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.getVersion();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Drops the program, training, body-parameter and sport-food tables first, then recreates
     * empty ones, so user data in them is lost.
     */
    public void truncateUserTables() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            UPGRADE.dropProgramTables(db);
            UPGRADE.dropTrainingTables(db);
            UPGRADE.dropBodyParamsTables(db);
            UPGRADE.dropSportFoodTables(db);
            UPGRADE.createProgramTables(db);
            UPGRADE.createTrainingTables(db);
            UPGRADE.createBodyParamValueTables(db);
            UPGRADE.createSportFoodValueTables(db);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Forces the counter to zero and closes at once, whatever opens are still outstanding.
     */
    public void nullize(){
        wOpenCounter.set(0);
        this.close();
    }

    public Context CONTEXT;
}
