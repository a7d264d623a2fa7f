/*
 * Builds, shows and removes the one ongoing workout notification. showNotification creates a
 * low-importance channel on Android O and up. It makes two PendingIntents to ResultActivity that
 * carry the same ids, reads the exercise name from the database for the text, and posts under
 * NOTIFICATION_ID. stopShowNotification cancels that same id. One process-wide instance holds only
 * the application context.
 */
package ru.sollenix.gymapplib.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.result.ResultActivity;

/**
 * The ongoing notification of a running workout. A tap opens the workout screen of the exercise
 * (extra "notificationLaunch"); its finish action opens it with the action "STOP", which asks
 * whether to finish the workout.
 */
public class NotificationHelper {

    /**
     * One shared id, so each notify replaces the shown workout notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "workout";

    private static NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        // The application context is kept so the process-wide instance does not hold on to an
        // activity that called getInstance.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void showNotification(long exId, long prDayId, Boolean isCatalogProgram) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every show; creating a channel whose id already exists does not add a second
            // channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.workout_in_progress), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // later call for another exercise sends the new ids instead of the old ones.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent open = PendingIntent.getActivity(context, 0,
                resultIntent(exId, prDayId, isCatalogProgram, null), flags);
        // Request code 1 and the STOP action keep this PendingIntent separate from the tap one
        // with code 0.
        PendingIntent stop = PendingIntent.getActivity(context, 1,
                resultIntent(exId, prDayId, isCatalogProgram, "STOP"), flags);

        // When no exercise has this id, the notification has no content text.
        Exercise exercise = DBHelper.getInstance(context).READ.getExerciseById(exId);
        // setWhen now with the chronometer makes the shown time count from this call, so each
        // showNotification starts it again from zero.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_launch_barbell)
                .setContentTitle(context.getString(R.string.workout_in_progress))
                .setContentText(exercise != null ? exercise.getLocalisedName() : null)
                .setContentIntent(open)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setUsesChronometer(true)
                .addAction(R.drawable.pause, context.getString(R.string.finish_1), stop);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void stopShowNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * A null action is the plain tap. A null isCatalogProgram is sent as is_mock false. CLEAR_TOP
     * brings an existing ResultActivity to the front instead of stacking another one.
     */
    private Intent resultIntent(long exId, long prDayId, Boolean isCatalogProgram, String action) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ex_id", exId);
        intent.putExtra("tr_id", prDayId);
        intent.putExtra("is_mock", isCatalogProgram != null && isCatalogProgram);
        intent.putExtra("notificationLaunch", true);
        return intent;
    }
}
