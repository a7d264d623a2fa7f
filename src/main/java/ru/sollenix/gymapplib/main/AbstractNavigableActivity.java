/*
 * Sends the user back to StartTrainingActivity when back is pressed on any other screen, and to
 * the device home screen when back is pressed on StartTrainingActivity itself. onBackPressed first
 * runs the parent's direction switching. The parent does not finish these activities, so the next
 * screen is launched explicitly after a short delay.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.Handler;

/**
 * Абстрактный класс, реализующий метод обратной навигации {@link AbstractNavigableActivity#onBackPressed()}
 */
public abstract class AbstractNavigableActivity extends AbstractAnimateTransitionActivity {

    protected void startIntentWithDelay(Class activityClass) {
        // FLAG_ACTIVITY_NO_ANIMATION stops the system from animating the launch itself.
        final Intent intent = new Intent(this, activityClass).addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // A Handler made with no arguments posts to the calling thread's looper, so the start runs
        // on the UI thread after 150 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 150);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!StartTrainingActivity.class.isInstance(this)) {
            // Pausing this screen then uses the left animations while StartTrainingActivity opens.
            setEndDirection(AnimateDirection.LEFT_DIRECTION);
            startIntentWithDelay(StartTrainingActivity.class);
        } else {
            // ACTION_MAIN with CATEGORY_HOME moves the app to the background without finishing the
            // start screen.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }

    }
}
