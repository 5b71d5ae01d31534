/*
 * Stand-in for ActivityCompat of the support library (com.android.support:support-compat), which no registry here serves.
 * Only requestPermissions, handed on to the activity's own requestPermissions.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * This always calls the activity directly, unlike the library, which below API 23 answers
     * through onRequestPermissionsResult instead.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
