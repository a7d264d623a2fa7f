// Stand-in for android.support.v13.app.ActivityCompat (support-v13): runtime permission helpers that
// delegate to the framework Activity calls.
package android.support.v13.app;

import android.app.Activity;

public class ActivityCompat {
    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
